/*
 * Drives VideoCompressAct under Robolectric with real JCodec encodes. Each test writes small noise
 * MP4s into the emulated external storage and launches the activity on a page. It then checks
 * compression results, the stop and back dialogs, sorting, the about screen and the result screen.
 * Compression runs on a background thread, so tests poll while idling the main looper, which
 * delivers the posted callbacks. Each test opens a fresh database handle first and destroys the
 * activity afterwards.
 */
package com.gd.fdq.modules.videocompress;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.common.DatabaseHelper;
import com.gd.fdq.modules.result.NewResultActivity;
import com.gd.niuniu.battery.R;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressActTest {

    /**
     * The emulated external storage that the first page's scan walks, so every file written here
     * becomes a listed video.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    private ActivityController<VideoCompressAct> controller;
    private VideoCompressAct activity;

    /**
     * Runs before each test. The activity's static database must exist before the first page
     * loads, and the storage directory must exist before videos are written.
     */
    @Before
    public void openDatabase() {
        VideoCompressAct.database = DatabaseHelper.getDatabase();
        storage.mkdirs();
    }

    @After
    public void close() {
        // controller stays null when a test never starts the activity, as in
        // resultScreenShowsSavedSize.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** An H.264 MP4 of noise, as a camera might give, made with JCodec's SequenceEncoder. */
    static File video(File file, int frames) throws Exception {
        // Encodes at 25 frames per second. The Random is seeded with the frame count, so a given
        // length always produces the same noise and the same file.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
        Random random = new Random(frames);
        for (int i = 0; i < frames; i++) {
            // A 64 by 48 RGB picture whose single interleaved plane is filled with random bytes.
            Picture picture = Picture.create(64, 48, ColorSpace.RGB);
            random.nextBytes(picture.getPlaneData(0));
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        return file;
    }

    private void start(int page) {
        // Uses the launch intent of the app's own package, adding the requested page as the
        // position extra.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(VideoCompressAct.class, launch.putExtra(VideoCompressAct.extraPosition, page));
        // setup takes the activity through create, start and resume. Idling then runs anything
        // posted during setup.
        activity = controller.setup().get();
        idle();
    }

    private void idle() {
        // Runs the main-thread work queued so far, including Handler posts from
        // VideoCompressor.Task.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the compression to end and returns the result icon's resource. */
    private int waitForResult() throws InterruptedException {
        // Polls up to 1200 times at 50 ms, about a minute in all, idling each time so posted
        // callbacks run. On timeout it still returns whatever icon is set.
        for (int i = 0; i < 1200 && activity.resultLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        // getCreatedFromResId tells which drawable resource the result icon was loaded from,
        // success or fail.
        return shadowOf(activity.resultIcon.getDrawable()).getCreatedFromResId();
    }

    private VideoCompressFrag page(int index) {
        // Index 0 is the scanning page and index 1 the compressed list.
        return (VideoCompressFrag) activity.fragments.get(index);
    }

    /** Checks the listed videos at these positions, picks the mode and presses compress. */
    private void compress(int mode, int... positions) {
        VideoCompressFrag first = page(0);
        for (int position : positions) {
            // Sets the same checked positions that compressChecked later reads.
            first.listView.setItemChecked(position, true);
        }
        // Picks the radio button for the mode. Mode 1 clicks rb_mode_1, and the fragment's
        // listener turns that back into mode 1.
        first.getView().findViewById(new int[]{R.id.rb_mode_1, R.id.rb_mode_2, R.id.rb_mode_3}[mode - 1]).performClick();
        first.getView().findViewById(R.id.btn_compress).performClick();
    }

    @Test
    public void launchShowsTabsPagesAndMenu() {
        start(1);
        // Page 1 was requested, so the pager starts on the compressed list. The toolbar has two
        // items, one of them a sort submenu with two entries.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(2, activity.tabLayout.getChildCount());
        assertEquals(View.VISIBLE, activity.selectLayout.getVisibility());
        assertEquals(2, activity.toolbar.getMenu().size());
        assertEquals(2, activity.toolbar.getMenu().findItem(R.id.menu_item_paixu).getSubMenu().size());
    }

    @Test
    public void compressesCheckedVideosAndListsThemAsCompressed() throws Exception {
        File one = video(new File(storage, "one.mp4"), 12);
        File two = video(new File(storage, "two.mp4"), 8);
        long sizeOne = one.length(), sizeTwo = two.length();
        start(0);
        assertEquals(2, page(0).videos.size());
        // Mode 1 uses quantizer 40 on both listed videos.
        compress(1, 0, 1);
        assertEquals(View.VISIBLE, activity.pressTopLayout.getVisibility());
        assertEquals(R.drawable.ic_video_press_success, waitForResult());
        assertEquals(100, activity.progressBar.getProgress());
        // Both source files are now smaller than before.
        assertTrue(one.length() < sizeOne && two.length() < sizeTwo);
        // Frame 11 is the last of 12, so every frame survived the re-encode.
        assertNotNull(FrameGrab.getFrameFromFile(one, 11));
        // resultSize matches the two original sizes, not the compressed ones.
        assertEquals(sizeOne + sizeTwo, activity.resultSize);

        // Back after a finished compression switches to the compressed page. That page now lists
        // both files, and the first page lists none.
        activity.onBackPressed();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(0, page(0).videos.size());
        assertEquals(2, page(1).videos.size());
    }

    @Test
    public void notAVideoEndsInFailureWithTheSourceKept() throws Exception {
        File file = new File(storage, "broken.mp4");
        // Three bytes with a video extension: the scan lists the file, but it is not a valid MP4
        // to decode.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        start(0);
        compress(2, 0);
        assertEquals(R.drawable.ic_video_press_fail, waitForResult());
        // The source keeps its three bytes, and the temporary file is gone.
        assertEquals(3, file.length());
        assertFalse(new File(storage, "broken.mp4.tmp").exists());
    }

    @Test
    public void lowerModeGivesSmallerFile() throws Exception {
        File strong = video(new File(storage, "strong.mp4"), 6);
        File light = video(new File(storage, "light.mp4"), 6);
        start(0);
        // Compresses position 1 at mode 1, quantizer 40. After back, the remaining file is at
        // position 0 and gets mode 3, quantizer 28.
        compress(1, 1);
        assertEquals(R.drawable.ic_video_press_success, waitForResult());
        activity.onBackPressed();
        compress(3, 0);
        assertEquals(R.drawable.ic_video_press_success, waitForResult());
        // Both sources come from the same six-frame noise, so the sizes are comparable, and the
        // higher quantizer must give the smaller file.
        assertTrue(strong.length() < light.length());
    }

    @Test
    public void sortMenuReordersBySizeAndTime() throws Exception {
        File small = video(new File(storage, "small.mp4"), 2);
        File large = video(new File(storage, "large.mp4"), 9);
        // Size and time run in opposite directions, so each sort puts a different file first.
        small.setLastModified(3000);
        large.setLastModified(1000);
        start(0);
        // Sorting by size puts the nine-frame file first; sorting by time then puts small first,
        // since it was modified at 3000.
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_paixu_by_size, 0);
        assertEquals(large.getPath(), page(0).videos.get(0).getPath());
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_paixu_by_time, 0);
        assertEquals(small.getPath(), page(0).videos.get(0).getPath());
    }

    @Test
    public void stopDialogGoesOnOrCancels() throws Exception {
        // 100-frame videos keep compression running long enough to press stop partway through.
        video(new File(storage, "a.mp4"), 100);
        video(new File(storage, "b.mp4"), 100);
        start(0);
        compress(2, 0);
        activity.stopText.performClick();
        // The negative button dismisses the stop dialog, and compression carries on to success.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        assertEquals(R.drawable.ic_video_press_success, waitForResult());

        activity.onBackPressed();
        // One file is left on the scanning page. Its size is saved to show that a cancelled run
        // leaves it untouched.
        File left = new File(page(0).videos.get(0).getPath());
        long size = left.length();
        compress(2, 0);
        // Back while compressing raises the stop dialog, and its positive button cancels.
        activity.onBackPressed();
        Dialog stop = ShadowDialog.getLatestDialog();
        stop.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(stop.isShowing());
        assertEquals(R.drawable.ic_video_press_fail, waitForResult());
        // Waits one more second so that a worker still finishing its current frame has ended
        // before the file is checked.
        Thread.sleep(1000);
        assertEquals(size, left.length());
        assertFalse(new File(left.getPath() + ".tmp").exists());
    }

    @Test
    public void backAsksWhileVideosAreListed() throws Exception {
        video(new File(storage, "left.mp4"), 2);
        start(0);
        // With a video listed, back asks first: the positive button stays, the negative button
        // finishes.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFinishesWithNoVideos() {
        start(0);
        // With storage empty, back finishes at once, with no dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutMenuOpensAboutScreen() {
        start(0);
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_item_about, 0);
        Intent about = shadowOf(activity).getNextStartedActivity();
        VideoPressAboutAct screen = Robolectric.buildActivity(VideoPressAboutAct.class, about).setup().get();
        // The about screen shows the label and versionName read through the package manager.
        assertEquals("Video Compress", ((TextView) screen.findViewById(R.id.tv_about_name)).getText().toString());
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.tv_about_version)).getText().toString());
    }

    @Test
    public void resultScreenShowsSavedSize() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewResultActivity.class)
                .putExtra("", 12).putExtra("", "").putExtra("", "1.50MB");
        NewResultActivity screen = Robolectric.buildActivity(NewResultActivity.class, intent).setup().get();
        assertEquals("1.50MB", ((TextView) screen.findViewById(R.id.tv_result_size)).getText().toString());
    }
}
