/*
 * Shows one page of videos. The first category scans external storage for video files not yet
 * recorded as compressed outputs, and lets the user check some and start compression. The other
 * category lists the recorded outputs, newest first. Both read the compress_record table through
 * the activity's shared database. Pages talk to the rest of the screen through EventBus: pressing
 * compress fills the static items list and posts event 1, while events 11, 12 and 13 reload or
 * re-sort every registered page.
 */
package com.gd.fdq.modules.videocompress;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.common.CompressEvent;
import com.common.DatabaseHelper;
import com.common.EventBusHolder;
import com.common.VideoItem;
import com.gd.niuniu.battery.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class VideoCompressFrag extends Fragment {

    private static final String ARG_CATEGORY = "category";

    //选中待压缩的视频
    public static List<VideoItem> items = new ArrayList<>();

    //压缩模式: 1 最强, 2, 3 最轻
    public static int mode = 2;

    public static boolean doneFlag;

    /**
     * Backs the adapter directly, so it must be changed in place and followed by
     * notifyDataSetChanged, which show does.
     */
    public final List<VideoItem> videos = new ArrayList<>();
    public ArrayAdapter<VideoItem> adapter;
    public ListView listView;

    /**
     * The category is a VideoItem.Category ordinal, so 0 makes the first, scanning page.
     */
    public static VideoCompressFrag newInstance(int category) {
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        VideoCompressFrag fragment = new VideoCompressFrag();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sums the sizes saved when each VideoItem was built, not the current file lengths; for
     * example, items of 2 MB and 3 MB give 5 MB.
     */
    public static long getResultSize() {
        long size = 0;
        for (VideoItem item : items) {
            size += item.getSize();
        }
        return size;
    }

    /**
     * Needs the arguments set by newInstance. A fragment built any other way has none, and this
     * throws.
     */
    private boolean isFirst() {
        return getArguments().getInt(ARG_CATEGORY) == VideoItem.Category.FIRST.ordinal();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime and matched by unregister in onDestroy.
        // Both pages receive every event.
        EventBusHolder.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        EventBusHolder.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_video_compress, container, false);
        listView = view.findViewById(R.id.lv_videos);
        adapter = new ArrayAdapter<>(getContext(), R.layout.item_video, videos);
        listView.setAdapter(adapter);
        // Only the first page gets the mode choice and the compress button; the other hides that
        // bar and turns off checking.
        if (isFirst()) {
            RadioGroup modeGroup = view.findViewById(R.id.rg_mode);
            // Radio buttons map to modes by child position, with child 0 as mode 1, so the default
            // mode 2 checks the second child.
            modeGroup.check(modeGroup.getChildAt(mode - 1).getId());
            // Writes the static mode, so the choice outlives this view and applies to later
            // compressions in the process.
            modeGroup.setOnCheckedChangeListener((group, checkedId) ->
                    mode = group.indexOfChild(group.findViewById(checkedId)) + 1);
            view.findViewById(R.id.btn_compress).setOnClickListener(v -> compressChecked());
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            view.findViewById(R.id.ll_compress_bar).setVisibility(View.GONE);
        }
        // Runs after the adapter and list exist, because load and show use both.
        load();
        return view;
    }

    /**
     * Rebuilds the shared items list from the checked positions. With nothing checked, items is
     * left empty and no event is posted.
     */
    public void compressChecked() {
        items.clear();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < videos.size(); i++) {
            // Positions never checked read as false.
            if (checked.get(i)) {
                items.add(videos.get(i));
            }
        }
        if (!items.isEmpty()) {
            EventBusHolder.getInstance().post(new CompressEvent(1));
        }
    }

    public void load() {
        // A LinkedHashSet keeps the time DESC order and drops repeats, so an output recorded twice
        // appears once, at its newest place.
        Set<String> compressed = new LinkedHashSet<>();
        // VideoCompressAct.database must already be open before any page loads.
        Cursor cursor = VideoCompressAct.database.query(DatabaseHelper.TABLE, new String[]{"output"},
                null, null, null, null, "time DESC");
        while (cursor.moveToNext()) {
            compressed.add(cursor.getString(0));
        }
        cursor.close();
        videos.clear();
        if (isFirst()) {
            // Files whose path is recorded as an output are skipped here, so they are listed only
            // on the second page.
            scan(Environment.getExternalStorageDirectory(), compressed);
            ((VideoCompressAct) getActivity()).setPendingCount(videos.size());
        } else {
            for (String path : compressed) {
                // Each VideoItem reads the file now; a recorded output that no longer exists gets
                // length 0 and time 0.
                videos.add(new VideoItem(new File(path)));
            }
        }
        show();
    }

    private void show() {
        // Clearing choices first keeps checks from staying on positions whose item changed after a
        // reload or sort.
        listView.clearChoices();
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks depth-first through every subdirectory. listFiles returns null for a missing or
     * unreadable directory, which ends that branch.
     */
    private void scan(File dir, Set<String> compressed) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Directories are walked; other files are kept when their lowercased name matches.
            // CLIP.MOV passes, but a bare .mp4 fails because .+ needs a character before the dot.
            if (file.isDirectory()) {
                scan(file, compressed);
            } else if (file.getName().toLowerCase().matches(".+\\.(mp4|m4v|mov|3gp)")
                    && !compressed.contains(file.getPath())) {
                videos.add(new VideoItem(file));
            }
        }
    }

    /**
     * Delivered on the main thread. 11 reloads from disk and the database; 12 and 13 sort the
     * current list in place, newest or largest first. Any other type, such as 1, is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompressEvent(CompressEvent event) {
        switch (event.getType()) {
            case 11:
                load();
                break;
            case 12:
                // The reversed comparator puts the largest time first. Equal times keep their
                // order, because Collections.sort is stable.
                Collections.sort(videos, Comparator.comparingLong(VideoItem::getTime).reversed());
                show();
                break;
            case 13:
                Collections.sort(videos, Comparator.comparingLong(VideoItem::getSize).reversed());
                show();
                break;
            default:
                break;
        }
    }
}
