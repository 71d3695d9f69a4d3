/*
 * Drives a two-page video picker and a one-at-a-time compression run on a single screen. It moves
 * between selection, compressing and result states by toggling layout visibility. An event-bus
 * CompressEvent of type 1 calls startCompression, which resets counters and calls compressNext;
 * each success callback records the item and calls compressNext again until the static
 * VideoCompressFrag.items list is used up. Progress, success and failure callbacks update the
 * shared views, and the cancelled and allDone flags let the stop dialog and late callbacks agree
 * on whether the run is still live.
 */
package com.gd.fdq.modules.videocompress;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.gd.fdq.modules.main.adapter.FragmentAdapter;
import com.gd.fdq.modules.main.base.AbstractBaseActivity;
import com.gd.fdq.modules.main.fragment.NewMainFragment;
import com.gd.fdq.modules.result.NewResultActivity;
import com.gd.fdq.view.DonutProgress;
import com.gd.niuniu.battery.R;
import com.common.EventBusHolder;
import com.common.SizeFormatter;
import com.common.EventLogger;
import com.common.VideoCompressor;
import com.common.CompressRecord;
import com.common.DatabaseHelper;
import com.common.Logger;
import com.common.Toaster;
import com.common.CompressHistory;
import com.common.Notifier;
import com.common.CompressEvent;
import com.common.AlertDialogBuilder;
import com.common.ConfirmDialog;
import com.common.StringDecoder;
import com.common.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View references and run state are public fields; the compression callbacks, dialog listeners and
 * click handlers all read and write these same fields rather than passing values to each other.
 */
public class VideoCompressAct extends AbstractBaseActivity {

    /**
     * Intent extra key read in onCreate to choose the page shown first; a missing extra falls back
     * to page 0.
     */
    public static String extraPosition = StringDecoder.decode("");

    /**
     * Obtained once when the class loads and shared by every instance; compressNext inserts one
     * CompressRecord into it for each video that finishes successfully.
     */
    public static SQLiteDatabase database = DatabaseHelper.getDatabase();

    public ImageView mainBg;
    public ImageView compressingBg;

    public Toolbar toolbar;

    //页面切换控件
    public XTabLayout tabLayout;
    public ViewPager viewPager;
    public LinearLayout selectLayout;

    //压缩中
    public RelativeLayout pressLayout;

    public TextView stopText;
    public RelativeLayout pressTopLayout;

    public ImageView scanImage;
    public Animation scanAnimation;

    //进度指示布局
    public DonutProgress progressView;

    public ImageView previewImage;
    public TextView progressText;

    //进度条和预览
    public ProgressBar progressBar;

    public LinearLayout resultLayout;
    public ImageView resultIcon;
    public TextView resultTip;
    public TextView resultTipTwo;

    //菜单项
    public MenuItem aboutMenuItem;
    public MenuItem sortMenuItem;

    //当前要显示的页面下标
    public int initialPage = 0;
    /**
     * Passed to FragmentAdapter together with the fragments list, so the titles line up with the
     * pages by index.
     */
    public String[] tabTitles = { StringDecoder.decode(""), StringDecoder.decode("") };
    /**
     * Filled by setupPager with the two VideoCompressFrag pages, one per VideoItem category, whose
     * indexes match the positions handled in onPageSelected.
     */
    public List<Fragment> fragments = new ArrayList<>();

    //菜单就绪标志
    public boolean menuReady = false;

    //当前压缩位置
    public int currentIndex = 0;

    //压缩文件总数
    public int totalCount;

    //当前压缩是否已取消
    public boolean cancelled;

    //全部压缩已完成
    public boolean allDone = false;

    //压缩后的总大小
    public long resultSize;

    //压缩任务
    public VideoCompressor.Task compressTask;

    //待压缩的视频数
    public int pendingCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress);
        //获取要显示的页面数据
        initialPage = getIntent().getIntExtra(extraPosition, 0);
        // Registration is guarded so the same subscriber is not registered twice; onDestroy does
        // the matching unregister behind the same check.
        if (!EventBusHolder.getInstance().isRegistered(this)) {
            EventBusHolder.getInstance().register(this);
        }
        // Order matters here: bindViews must fill the view fields before setupListeners and
        // initPages use toolbar, stopText, viewPager and tabLayout, and loadScanAnimation must run
        // before showCompressing starts scanAnimation.
        bindViews();
        setupListeners();
        loadScanAnimation();
        initPages();
        showSelectState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //加载menu文件到布局
        getMenuInflater().inflate(R.menu.menu_video_compress, menu);

        //菜单就绪
        aboutMenuItem = menu.findItem(R.id.menu_item_about);
        sortMenuItem = menu.findItem(R.id.menu_item_paixu);
        // showSelectState runs from onCreate before the menu exists, so it touches the two menu
        // items only once this flag is set.
        menuReady = true;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_about:
                EventLogger.record(StringDecoder.decode(""));
                Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                //跳转到关于页面
                Intent aboutIntent = new Intent(VideoCompressAct.this, VideoPressAboutAct.class);
                startActivity(aboutIntent);
                break;

            case R.id.menu_item_paixu:
                EventLogger.record(StringDecoder.decode(""));
                Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                break;

            //二级菜单
            case R.id.menu_paixu_by_size:
                EventLogger.record(StringDecoder.decode(""));
                Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                // Sorting is not done in this class; the by-size item posts CompressEvent type 13
                // and the by-time item type 12 for other subscribers, and onCompressEvent here
                // ignores both types.
                EventBusHolder.getInstance().post(new CompressEvent(13));
                break;

            case R.id.menu_paixu_by_time:
                EventLogger.record(StringDecoder.decode(""));
                Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                EventBusHolder.getInstance().post(new CompressEvent(12));
                break;

            default:
                break;
        }
        // Returning true for every id, unknown ones included, marks each selection as consumed.
        return true;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * 压缩事件订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompressEvent(CompressEvent event) {
        // Only type 1 leads to work; every other type, including the 11, 12 and 13 this class
        // posts itself, falls through to the default branch.
        if (event == null) {
            return;
        }
        Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + event.getType());
        switch (event.getType()) {
            case 1:
                Notifier.send(StringDecoder.decode(""));
                startCompression();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (EventBusHolder.getInstance().isRegistered(this)) {
            EventBusHolder.getInstance().unregister(this);
        }
        // The item list is static on VideoCompressFrag, so it outlives this activity; it is
        // emptied here so the selection does not carry over into the next instance of the screen.
        if (VideoCompressFrag.items != null && VideoCompressFrag.items.size() > 0) {
            VideoCompressFrag.items.clear();
        }
        // Detaching the listener after cancelling stops callbacks from reaching the views of a
        // destroyed activity, and nulling the field leaves no stale task behind.
        if (compressTask != null) {
            compressTask.cancel(false);
            compressTask.setListener(null);
            compressTask = null;
        }
        super.onDestroy();
    }

    /**
     * Looks up every view once; both progress indicators are zeroed and the toolbar title blanked
     * before setSupportActionBar installs it.
     */
    public final void bindViews() {
        //工具条部分动态设置
        mainBg = findViewById(R.id.iv_compress_bg_main);
        compressingBg = findViewById(R.id.iv_compress_bg_compressing);
        toolbar = findViewById(R.id.toolBar);

        selectLayout = findViewById(R.id.ll_video_select);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.view_pager);

        pressLayout = findViewById(R.id.rl_video_press);

        progressBar = findViewById(R.id.progress_video_press);
        stopText = findViewById(R.id.tv_stop_press);

        //头部布局
        pressTopLayout = findViewById(R.id.ly_video_press_top_1);

        //动画布局
        scanImage = findViewById(R.id.iv_bg_video_compressing);
        progressView = findViewById(R.id.cpv_progress);

        previewImage = findViewById(R.id.iv_video_pre);
        progressText = findViewById(R.id.tv_press_progress);

        resultLayout = findViewById(R.id.ll_video_press_result);
        resultIcon = findViewById(R.id.iv_video_press_result_icon);
        resultTip = findViewById(R.id.tv_video_press_result_tip_1);
        resultTipTwo = findViewById(R.id.tv_video_press_result_tip_2);

        //进度清零
        progressView.setProgress(0);
        progressBar.setProgress(0);

        //抹去默认标题
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    /**
     * 选择页面和压缩页面切换, 压缩按钮显示和隐藏，用于未压缩状态
     */
    public final void showSelectState() {
        //设置菜单可见
        if (menuReady) {
            aboutMenuItem.setVisible(true);
            sortMenuItem.setVisible(true);
        }
        //背景设置
        mainBg.setVisibility(View.VISIBLE);
        compressingBg.setVisibility(View.GONE);
        //清除动画
        scanImage.clearAnimation();
        //页面显示和隐藏，未压缩, 未压缩完成
        selectLayout.setVisibility(View.VISIBLE);
        pressLayout.setVisibility(View.GONE);
        pressTopLayout.setVisibility(View.GONE);

        //对应状态隐藏
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * 设置列表对应的页面
     */
    public final void initPages() {
        setupPager();
    }

    /**
     * Builds the two pages, links the tab strip to the pager and then selects initialPage without
     * a scroll animation.
     */
    public final void setupPager() {
        //添加要显示的页面
        fragments.add(VideoCompressFrag.newInstance(VideoItem.Category.FIRST.ordinal()));
        fragments.add(VideoCompressFrag.newInstance(VideoItem.Category.SECOND.ordinal()));
        //设置适配器
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);

        //默认进入第一个界面, 手动记录一次
        EventLogger.record(StringDecoder.decode(""));
        //页面切换设置
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        EventLogger.record(StringDecoder.decode(""));
                        break;

                    case 1:
                        EventLogger.record(StringDecoder.decode(""));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //和ViewPager关联
        tabLayout.setupWithViewPager(viewPager);
        //设置当前显示的位置
        viewPager.setCurrentItem(initialPage, false);
        // The extra log entry is written only when the screen opens on the first page.
        if (initialPage == 0) {
            Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        //页面设置
        showSelectState();
    }

    public final void setupListeners() {
        //工具栏返回事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        //停止、完成动作实现
        stopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen from the button's current label, which showCompressing,
                // showSuccess and showFailure each overwrite, so the label records which state the
                // screen is in.
                String pressText = stopText.getText().toString();
                if (StringDecoder.decode("").equals(pressText)) {
                    //压缩点击
                    EventLogger.record(StringDecoder.decode(""));
                    showStopDialog();
                } else if (StringDecoder.decode("").equals(pressText)) {
                    //压缩失败后点击, 仅提示
                    Toaster.show(StringDecoder.decode(""));
                } else if (StringDecoder.decode("").equals(pressText)) {
                    //点击完成按钮，进入结果界面
                    EventLogger.record(StringDecoder.decode(""));
                    //设置状态
                    if (viewPager != null) {
                        // Both exit branches return to the selection state on page 1 and post
                        // CompressEvent type 11; this one also opens NewResultActivity carrying a
                        // formatted size.
                        showSelectState();
                        viewPager.setCurrentItem(1);
                        EventBusHolder.getInstance().post(new CompressEvent(11));
                        Intent intent = new Intent(VideoCompressAct.this, NewResultActivity.class);
                        intent.putExtra(StringDecoder.decode(""), 12);
                        intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                        // The size reuses resultSize stored by showSuccess, scaled by a fixed
                        // factor per mode: 0.92 for mode 3, 0.724 for mode 2, 0.464 for mode 1.
                        // For example, a resultSize of 1,000,000 in mode 2 gives about 724,000
                        // after the float product is truncated to long. Any other mode leaves this
                        // extra unset.
                        int mode = VideoCompressFrag.mode;
                        if (mode == 3) {
                            long newSize = (long) (resultSize * 0.92F);
                            intent.putExtra(StringDecoder.decode(""), SizeFormatter.format(newSize));
                        } else if (mode == 2) {
                            long newSize = (long) (resultSize * 0.724F);
                            intent.putExtra(StringDecoder.decode(""), SizeFormatter.format(newSize));
                        } else if (mode == 1) {
                            long newSize = (long) (resultSize * 0.464F);
                            intent.putExtra(StringDecoder.decode(""), SizeFormatter.format(newSize));
                        }
                        startActivity(intent);
                    }
                } else if (StringDecoder.decode("").equals(pressText)) {
                    //点击后返回列表
                    EventLogger.record(StringDecoder.decode(""));
                    //设置状态
                    if (viewPager != null) {
                        showSelectState();
                        viewPager.setCurrentItem(1);
                        EventBusHolder.getInstance().post(new CompressEvent(11));
                    }
                }
            }
        });
    }

    /**
     * Builds a two-button dialog; the positive button ends the run, while the negative button only
     * logs and lets the run continue.
     */
    public final void showStopDialog() {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
        builder.setTitle(StringDecoder.decode(""));
        builder.setNegativeText(StringDecoder.decode(""));
        builder.setPositiveText(StringDecoder.decode(""));
        builder.setMessage(Html.fromHtml(StringDecoder.decode("")));
        builder.setPositiveListener(new AlertDialogBuilder.PositiveListener() {
            @Override
            public void onClick(View view) {
                //点击了取消压缩
                EventLogger.record(StringDecoder.decode(""));
                // A run that finished while the dialog was open stays a success instead of being
                // turned into a cancellation.
                if (allDone) {
                    //压缩已经完成,直接中断对话框
                    return;
                }
                // Setting the flag first makes onSuccess, onProgress and showSuccess ignore any
                // callback that still arrives for this run.
                cancelled = true;
                if (compressTask != null) {
                    compressTask.cancel(false);
                    compressTask.setListener(null);
                    compressTask = null;
                }
                // Passing 0 selects the user-cancel wording in showFailure instead of the error
                // wording.
                showFailure(0);
            }
        });
        builder.setNegativeListener(new AlertDialogBuilder.NegativeListener() {
            @Override
            public void onClick(View view) {
                //点击了我要继续
                EventLogger.record(StringDecoder.decode(""));
            }
        });
        builder.create().show();
    }

    /**
     * Chooses the back action from whichever layout is visible, checked in this order: selection,
     * compressing header, result; if none of the three is visible the key does nothing.
     */
    public final void handleBack() {
        if (selectLayout.getVisibility() == View.VISIBLE) {
            // pendingCount is set only through setPendingCount. When it is positive the user is
            // asked first: the dialog's cancel button closes the screen, while its confirm button
            // keeps it open.
            if (pendingCount > 0) {
                ConfirmDialog.show(VideoCompressAct.this, R.drawable.back_compress_icon,
                        StringDecoder.decode("") + pendingCount + StringDecoder.decode(""), new ConfirmDialog.OnSureListener() {
                            @Override
                            public void onClick() {
                                //啥地方也不去
                            }
                        }, new ConfirmDialog.OnCancelListener() {
                            @Override
                            public void onClick() {
                                //直接退出
                                finish();
                            }
                        });
            } else {
                finish();
            }
        } else if (pressTopLayout.getVisibility() == View.VISIBLE) {
            //弹出对话框，当前为压缩界面
            showStopDialog();
            EventLogger.record(StringDecoder.decode(""));
        } else if (resultLayout.getVisibility() == View.VISIBLE) {//在压缩结果显示界面中，返回键退回到列表
            //压缩按钮名称处理
            String pressText = stopText.getText().toString();
            if (StringDecoder.decode("").equals(pressText)) {
                EventLogger.record(StringDecoder.decode(""));
            } else if (StringDecoder.decode("").equals(pressText)) {
                EventLogger.record(StringDecoder.decode(""));
            }
            //设置状态
            if (viewPager != null) {
                // These are the same return-to-list steps as the button handler: selection state,
                // page 1, then CompressEvent type 11.
                showSelectState();
                viewPager.setCurrentItem(1);
                EventBusHolder.getInstance().post(new CompressEvent(11));
            }
        }
    }

    /**
     * 加载动画效果
     */
    public final void loadScanAnimation() {
        // Setting the interpolator here overrides whatever the animation resource declares, so the
        // scan rotation runs at a constant rate.
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_scan_virus);
        scanAnimation.setInterpolator(new LinearInterpolator());
    }

    //压缩中页面显示设置
    public final void showCompressing() {
        //关闭菜单显示编辑
        aboutMenuItem.setVisible(false);
        sortMenuItem.setVisible(false);
        //图片相关
        mainBg.setVisibility(View.GONE);
        compressingBg.setVisibility(View.VISIBLE);
        //页面显示和隐藏，压缩中
        selectLayout.setVisibility(View.GONE);
        pressLayout.setVisibility(View.VISIBLE);
        pressTopLayout.setVisibility(View.VISIBLE);

        resultLayout.setVisibility(View.GONE);
        //动画
        scanImage.clearAnimation();
        scanImage.startAnimation(scanAnimation);

        // The stop/done click handler later compares against this label to recognise a run in
        // progress.
        stopText.setText(StringDecoder.decode(""));
    }

    /**
     * 压缩成功时的页面显示设置
     */
    public final void showSuccess() {
        // A run cancelled from the dialog already shows the failure layout, so a success arriving
        // later must not overwrite it.
        if (cancelled) {
            return;
        }
        mainBg.setVisibility(View.GONE);
        compressingBg.setVisibility(View.VISIBLE);
        progressView.setProgress(100);
        progressBar.setProgress(100);
        //清除动画
        scanImage.clearAnimation();
        //页面显示和隐藏，压缩完成
        selectLayout.setVisibility(View.GONE);
        pressLayout.setVisibility(View.VISIBLE);

        pressTopLayout.setVisibility(View.GONE);

        resultLayout.setVisibility(View.VISIBLE);
        //结果显示
        resultIcon.setImageResource(R.drawable.ic_video_press_success);
        stopText.setText(StringDecoder.decode(""));
        EventLogger.record(StringDecoder.decode(""));

        //显示压缩大小
        resultTip.setText(StringDecoder.decode(""));
        // The value is kept in the field so the done button can reuse it when it builds the result
        // intent.
        resultSize = VideoCompressFrag.getResultSize();
        int mode = VideoCompressFrag.mode;
        //三种模式对应不同的压缩比例
        if (mode == 3) {

            // These are the same per-mode factors as the done button; for example, 500,000 in mode
            // 1 gives about 232,000. For a mode outside 1 to 3 the tip keeps the text set just
            // above.
            long newSize = (long) (resultSize * 0.92F);
            resultTip.setText(StringDecoder.decode("") + SizeFormatter.format(newSize));
        } else if (mode == 2) {
            long newSize = (long) (resultSize * 0.724F);
            resultTip.setText(StringDecoder.decode("") + SizeFormatter.format(newSize));
        } else if (mode == 1) {
            long newSize = (long) (resultSize * 0.464F);
            resultTip.setText(StringDecoder.decode("") + SizeFormatter.format(newSize));
        }
        resultTipTwo.setText(StringDecoder.decode(""));
        //通过事件总线发送事件
        EventBusHolder.getInstance().post(StringDecoder.decode(""));
    }

    /**
     * 压缩失败时的页面显示设置
     *
     * @param hasError 0: 用户取消压缩, 1: 压缩失败
     */
    public final void showFailure(int hasError) {
        // Unlike showSuccess this has no cancelled check, because the dialog calls it right after
        // setting that flag. The progress indicators are left at their last values.
        mainBg.setVisibility(View.GONE);
        compressingBg.setVisibility(View.VISIBLE);
        //清除动画
        scanImage.clearAnimation();
        //页面显示和隐藏，压缩失败
        selectLayout.setVisibility(View.GONE);
        //中间设置为压缩中, 失败表现方式
        pressLayout.setVisibility(View.VISIBLE);
        pressTopLayout.setVisibility(View.GONE);
        //下方显示失败结果
        resultLayout.setVisibility(View.VISIBLE);

        progressText.setText(StringDecoder.decode(""));
        //结果显示
        resultIcon.setImageResource(R.drawable.ic_video_press_fail);
        stopText.setText(StringDecoder.decode(""));
        resultTip.setText(StringDecoder.decode(""));
        // Only 0 gets the user-cancel text; 1 and any other value get the error text.
        if (hasError == 0) {
            //从stop按钮进来
            resultTipTwo.setText(StringDecoder.decode(""));
        } else {
            //压缩错误
            resultTipTwo.setText(StringDecoder.decode(""));
        }
    }

    /**
     * 开始压缩
     */
    public void startCompression() {
        // Nothing happens for a null or empty list, which keeps totalCount positive whenever a
        // task's progress reaches updateProgress and divides by it.
        currentIndex = 0;
        if (VideoCompressFrag.items != null && VideoCompressFrag.items.size() > 0) {
            totalCount = VideoCompressFrag.items.size();
            //进度清零
            progressView.setProgress(0);
            progressBar.setProgress(0);
            // Both flags are reset so a previous cancelled or finished run cannot block this one;
            // compressNext does nothing while cancelled is true.
            allDone = false;
            cancelled = false;
            //切换页面
            showCompressing();

            // Only the first item is started here; each later item is chained from onSuccess
            // rather than queued up front.
            compressNext();
        }
    }

    /**
     * 压缩下一个
     */
    public final void compressNext() {
        // The list size is read fresh on every call. A null entry ends the chain: no task is
        // started, nothing calls compressNext again, and no success or failure state is shown.
        if (currentIndex < VideoCompressFrag.items.size() && !cancelled) {
            final VideoItem item = VideoCompressFrag.items.get(currentIndex);
            if (item != null) {
                final String path = item.getPath();
                // The output path is derived from the input path and the current mode.
                final String outputName = formatOutputName(path, VideoCompressFrag.mode);
                Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + outputName);
                compressTask = VideoCompressor.compress(VideoCompressFrag.mode, path, outputName, new VideoCompressor.Listener() {
                    @Override
                    public void onStart() {
                        Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + currentIndex + StringDecoder.decode("") + path);
                        loadPreview(path);
                    }

                    @Override
                    public void onSuccess() {
                        Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + currentIndex + StringDecoder.decode("") + outputName);
                        // A success arriving after cancellation is dropped without a record, so
                        // the database and CompressHistory hold only items finished before the
                        // user stopped.
                        if (cancelled) {
                            return;
                        }
                        DatabaseHelper.insert(database, new CompressRecord(path, outputName, VideoCompressFrag.mode));
                        CompressHistory.records.add(item);
                        // Incrementing before the check makes currentIndex equal the number of
                        // finished items, which updateProgress treats as the completed share.
                        currentIndex++;
                        if (currentIndex < VideoCompressFrag.items.size()) {
                            compressNext();
                        } else {
                            //全部压缩完成
                            allDone = true;
                            // allDone is set before showSuccess so a stop dialog still open
                            // afterwards sees the run as finished.
                            showSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                    }

                    @Override
                    public void onProgress(float progress) {
                        //记录进度
                        if (cancelled) {
                            return;
                        }
                        updateProgress(progress);
                    }

                    @Override
                    public void onFailure() {
                        Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + path);
                        // A failure ends the chain: no later item is started, and the failure
                        // layout with the error wording replaces the compressing view.
                        showFailure(1);
                    }
                });
            }
        }
    }

    /**
     * Only a positive count makes handleBack ask for confirmation before leaving the selection
     * state.
     */
    public void setPendingCount(int num) {
        this.pendingCount = num;
    }

    //压缩前预览
    public final void loadPreview(String path) {
        // Glide loads the file at this path into previewImage, giving a preview of the item now
        // being compressed.
        Glide.with(VideoCompressAct.this).load(path).into(previewImage);
    }

    /**
     * 加载压缩进度
     */
    public final void updateProgress(float progress) {
        // Overall percent is (finished items × 100 + current progress) / totalCount. With 4 items,
        // currentIndex 1 and progress 50, that is 150 / 4 = 37.5: the donut gets 37.5, while the
        // bar and text get the truncated 37. The flag copy below happens only when the truncated
        // value is exactly 99.
        progressView.setProgress((currentIndex * 100 + progress) / totalCount);
        progressBar.setProgress((int) ((currentIndex * 100 + progress) / totalCount));
        progressText.setText(StringDecoder.decode("") + (int) ((currentIndex * 100 + progress) / totalCount) + StringDecoder.decode(""));
        //设置压缩界面标志位
        if ((int) ((currentIndex * 100 + progress) / totalCount) == 99) {
            //根据当前进行的压缩进行更新
            NewMainFragment.doneFlag = VideoCompressFrag.doneFlag;
        }
    }

    /**
     * 根据压缩模式生成输出文件路径
     */
    public static String formatOutputName(String path, int mode) {
        // Inserts a mode-specific piece of text into a copy of the path, choosing the insertion
        // point by whether the path contains the first search string. For a mode other than 1, 2
        // or 3 nothing is inserted and the returned string equals the input path.
        if (path.contains(StringDecoder.decode(""))) {
            StringBuffer buffer = new StringBuffer(path);
            // In this branch the text goes in just before the last match.
            int indexPosition = path.lastIndexOf(StringDecoder.decode(""));
            //按模式插入
            if (mode == 3) {
                buffer.insert(indexPosition, StringDecoder.decode(""));
            } else if (mode == 2) {
                buffer.insert(indexPosition, StringDecoder.decode(""));
            } else if (mode == 1) {
                buffer.insert(indexPosition, StringDecoder.decode(""));
            }
            return buffer.toString();

        } else {
            StringBuffer buffer = new StringBuffer(path);
            // Here the text goes in just after the last match; with no match lastIndexOf gives -1,
            // so the insertion lands at position 0.
            int indexPosition = path.lastIndexOf(StringDecoder.decode(""));
            //按模式插入
            if (mode == 3) {
                buffer.insert(indexPosition + 1, StringDecoder.decode(""));
            } else if (mode == 2) {
                buffer.insert(indexPosition + 1, StringDecoder.decode(""));
            } else if (mode == 1) {
                buffer.insert(indexPosition + 1, StringDecoder.decode(""));
            }
            return buffer.toString();
        }
    }
}
