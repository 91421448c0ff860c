/*
 * Robolectric tests of SettingsActivity as a person drives its four tabs. Tab 0 is the video
 * gallery, tab 1 the screenshot gallery, tab 2 the tools and tab 3 the settings. Each test seeds
 * files through EditorFixtures in the app's root or Screenshot folder, then opens the activity
 * with an intent action that picks the starting tab. It taps rows, dialogs and buttons through
 * small helpers that run the main looper after every step. Results are read back from the files on
 * disk, from the intents Robolectric records as started, and from the config that PaperConfigStore
 * stores; row and names poll because the lists load in the background.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mindorks.placeholderview.PlaceHolderView;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.recorder.Resolution;
import com.norvavan.irecordscreen.screenshot.service.controller.ControllerService;
import com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures;
import com.norvavan.irecordscreen.screenshot.ui.player.ImageActivity;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.ui.settings.video.VideoAdapter;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** SettingsActivity as a person uses it: the two galleries, the settings tab, and the rules beneath. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private File root;

    /**
     * Runs before every test. It creates the app's directories under FileUtils.appDir and
     * remembers the root folder the video gallery lists. It also grants the overlay permission, so
     * that resuming the activity starts the bubble service instead of showing the permission
     * dialog.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FileUtils.initDirectories(FileUtils.appDir);
        root = new File(FileUtils.getRootDir());
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Builds the activity and takes it through create, start and resume with the given action.
     * "open_gallery" lands on tab 0 and "open_settings" on tab 3; null sets no action.
     */
    private ActivityController<SettingsActivity> open(String action) {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).setAction(action)).setup();
    }

    /** The row of the list whose name view (nameId) shows name, once the list has loaded. */
    private static View row(final PlaceHolderView list, int nameId, String name) throws Exception {
        // Makes up to 200 passes, idling the main looper between them, and then fails with an
        // AssertionError that names the missing row.
        for (int tries = 0; tries < 200; tries++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(nameId);
                // contentEquals compares against the CharSequence the TextView holds without first
                // turning it into a String.
                if (label != null && name.contentEquals(label.getText())) {
                    return list.getChildAt(i);
                }
            }
            TestUtil.idle();
        }
        throw new AssertionError("no row " + name);
    }

    /** The names the list shows once it has loaded (no progress row left, removal animations over). */
    private static String names(PlaceHolderView list, int nameId) throws Exception {
        StringBuilder s = new StringBuilder();
        // Keeps polling while the text is empty or still has a "?", which marks a row with neither
        // a name nor the empty-state text, such as a progress row. Each pass idles the looper and
        // then advances it one second, so that removal animations can end.
        for (int tries = 0; tries < 200 && (s.length() == 0 || s.indexOf("?") >= 0); tries++) {
            TestUtil.idle();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            s.setLength(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(nameId);
                TextView none = list.getChildAt(i).findViewById(R.id.no_data_tv);
                // Each row adds "name;", and the empty-state row adds its text in brackets, e.g.
                // "[No recorded videos yet];".
                s.append(label != null ? label.getText() : none != null ? "[" + none.getText() + "]" : "?").append(';');
            }
        }
        return s.toString();
    }

    /** A tap; ButterKnife lets the next one through only after the main looper has run. */
    private static void click(View view) throws Exception {
        view.performClick();
        TestUtil.idle();
    }

    /**
     * The dialog most recently shown anywhere in the app, cast to the support AlertDialog that
     * these screens build.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() throws Exception {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
    }

    private static void pick(int which) throws Exception {
        // Clicks the list item at that position in the latest dialog; the position doubles as the
        // item id.
        dialog().getListView().performItemClick(null, which, which);
        TestUtil.idle();
    }

    /**
     * Taps the rename button, types the new name without an extension into the dialog's field, and
     * confirms. The extension is kept: "holiday" becomes holiday.mp4.
     */
    private void rename(View button, String newName) throws Exception {
        click(button);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_et)).setText(newName);
        confirm();
    }

    /**
     * Returns the intent wrapped inside the chooser that the share buttons start. It fails if the
     * next started activity is not a chooser.
     */
    private Intent shared() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void videosTabListsPlaysSharesRenamesAndDeletes() throws Exception {
        // older.mp4 is dated a minute back, so newer.mp4 must come first in the newest-first list.
        File older = new File(EditorFixtures.video(root, "older.mp4", 320, 240, 2).path);
        older.setLastModified(System.currentTimeMillis() - 60_000);
        File newer = new File(EditorFixtures.video(root, "newer.mp4", 320, 240, 3).path);
        SettingsActivity activity = open("open_gallery").get();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        PlaceHolderView list = activity.findViewById(R.id.video_rv);

        View row = row(list, R.id.video_name_tv, "newer.mp4");
        // row has already waited for newer.mp4; names then waits until every row has loaded.
        assertEquals("newer.mp4;older.mp4;", names(list, R.id.video_name_tv));
        // The 3-second fixture shows its length as minutes and seconds.
        assertEquals("00:03", ((TextView) row.findViewById(R.id.video_length_tv)).getText().toString());

        // Tapping the thumbnail starts VideoPlayerActivity with the file's path in "video_url",
        // the extra the player reads.
        click(row.findViewById(R.id.thumb_iv));
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getPath(), play.getStringExtra("video_url"));

        click(row.findViewById(R.id.share_iv));
        Intent share = shared();
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(newer), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The same row view is kept through the rename, and after it that view stands for
        // holiday.mp4.
        rename(row.findViewById(R.id.rename_iv), "holiday");
        assertFalse(newer.exists());
        assertTrue(new File(root, "holiday.mp4").exists());
        assertEquals("holiday.mp4;older.mp4;", names(list, R.id.video_name_tv));

        // The delete button first opens a confirmation dialog, and only confirming removes the
        // file.
        click(row.findViewById(R.id.delete_iv));
        confirm();
        assertFalse(new File(root, "holiday.mp4").exists());
        assertEquals("older.mp4;", names(list, R.id.video_name_tv));
        // The row is looked up again, because the view used so far belonged to the deleted file.
        row(list, R.id.video_name_tv, "older.mp4").findViewById(R.id.delete_iv).performClick();
        confirm();
        // With no videos left, the list shows a single row with the empty-state text.
        assertEquals("[No recorded videos yet];", names(list, R.id.video_name_tv));
    }

    @Test
    public void galleriesLeftWhileTheyLoadAreNotCalledBack() throws Exception {
        FileUtils.initDirectories(new File(root, "empty").getPath());
        // The io scheduler is swapped for a TestScheduler, so the gallery's background load cannot
        // run until triggerActions, which comes after the activity has been destroyed. Any error
        // that RxJava routes to its global handler is collected in errors.
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            open("open_gallery").pause().stop().destroy();
            io.triggerActions();
            TestUtil.idle();
        } finally {
            // Reset in finally, so the swapped scheduler and error handler never carry over into
            // later tests.
            RxJavaPlugins.reset();
        }
        // Comparing the list's text shows any collected errors in the failure message.
        assertEquals("[]", errors.toString());
    }

    @Test
    public void videoAdapterRowsDeleteTheVideoTheyShow() throws Exception {
        // The activity serves only as a context and a window; its content is replaced by a bare
        // list fed straight from the VideoAdapter.
        SettingsActivity activity = open(null).get();
        File dir = new File(root, "adapter");
        List<VideoInfo> videos = new ArrayList<>();
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            videos.add(EditorFixtures.video(dir, name, 320, 240, 1));
        }
        PlaceHolderView list = new PlaceHolderView(activity);
        list.setAdapter(new VideoAdapter(list, videos));
        activity.setContentView(list);
        TestUtil.idle();
        // The c.mp4 row view is held before the deletion of a.mp4 shifts the rows, so the later
        // tap goes to a view whose position in the list has changed.
        View last = row(list, R.id.video_name_tv, "c.mp4");
        click(row(list, R.id.video_name_tv, "a.mp4").findViewById(R.id.delete_iv));
        confirm();
        // the last row, not bound again since, deletes its own video
        click(last.findViewById(R.id.delete_iv));
        confirm();
        assertFalse(new File(dir, "c.mp4").exists());
        // b.mp4 surviving shows that neither deletion hit the wrong file.
        assertTrue(new File(dir, "b.mp4").exists());
        assertEquals("b.mp4;", names(list, R.id.video_name_tv));
    }

    @Test
    public void screenshotsTabListsViewsSharesRenamesAndDeletes() throws Exception {
        // The screenshot tab lists pictures from the Screenshot folder. first.jpg is dated back so
        // second.jpg comes first, and the .mp4 in the root checks that videos stay out of this
        // list.
        File shots = new File(FileUtils.getScreenshotDir());
        File first = EditorFixtures.picture(shots, "first.jpg");
        first.setLastModified(System.currentTimeMillis() - 60_000);
        File second = EditorFixtures.picture(shots, "second.jpg");
        EditorFixtures.video(root, "not-a-picture.mp4", 320, 240, 1);
        SettingsActivity activity = open(null).get();
        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        PlaceHolderView list = activity.findViewById(R.id.image_rv);

        View row = row(list, R.id.image_name_tv, "second.jpg");
        assertEquals("second.jpg;first.jpg;", names(list, R.id.image_name_tv));

        // Tapping the row itself opens ImageActivity with the path in "data", the extra the viewer
        // reads.
        click(row);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(second.getPath(), view.getStringExtra("data"));

        click(row.findViewById(R.id.share_iv));
        Intent share = shared();
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(second), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // a renamed screenshot stays in the Screenshot folder, so in this list after a reload
        rename(row.findViewById(R.id.rename_iv), "sunset");
        File renamed = new File(shots, "sunset.jpg");
        assertTrue(renamed.exists());
        // The row now opens the renamed file, so the path the row holds followed the rename.
        click(row);
        assertEquals(renamed.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("data"));
        click(row.findViewById(R.id.delete_iv));
        confirm();
        assertFalse(renamed.exists());
        assertEquals("first.jpg;", names(list, R.id.image_name_tv));
    }

    @Test
    public void eachSettingIsSavedShownAndKept() throws Exception {
        ActivityController<SettingsActivity> controller = open("open_settings");
        SettingsActivity activity = controller.get();
        // open_settings lands on tab 3.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        // Each of these rows opens a single-choice dialog. Picking item 3 in each stores the
        // values asserted below: 480p, 4 Mbps, 60 fps and a 10 s countdown.
        click(activity.findViewById(R.id.video_resolution_ll));
        pick(3);
        click(activity.findViewById(R.id.video_quality_ll));
        pick(3);
        click(activity.findViewById(R.id.video_fps_ll));
        pick(3);
        click(activity.findViewById(R.id.count_down_view));
        pick(3);
        // Each tap flips a switch: the stored results show audio going off while the timer and
        // shake go on.
        click(activity.findViewById(R.id.audio_view));
        click(activity.findViewById(R.id.control_view));
        click(activity.findViewById(R.id.shake_sc));
        // The folder is created before the chooser opens, so that it appears among the folders the
        // chooser lists.
        File movies = new File(root, "Movies");
        movies.mkdirs();
        click(activity.findViewById(R.id.location_view));
        TestUtil.idle();
        net.rdrei.android.dirchooser.DirectoryChooserFragment chooser = null;
        // The directory chooser is a framework Fragment, not a support one, so it is found by its
        // type in the activity's fragment manager.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof net.rdrei.android.dirchooser.DirectoryChooserFragment) {
                chooser = (net.rdrei.android.dirchooser.DirectoryChooserFragment) f;
            }
        }
        android.widget.ListView dirs = chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.directoryList);
        // Clicking the "Movies" entry and then confirming stores that folder as the output
        // location, which is checked below.
        for (int i = 0; i < dirs.getCount(); i++) {
            if ("Movies".equals(String.valueOf(dirs.getItemAtPosition(i)))) {
                dirs.performItemClick(null, i, i);
            }
        }
        chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        TestUtil.idle();

        // A fresh PaperConfigStore reads what the screen saved, not state that the activity holds.
        RecordConfig config = new PaperConfigStore().getConfig();
        assertEquals(Resolution._480P, config.getResolution());
        assertEquals(4_000_000, config.getBitrate());
        assertEquals(60, config.getFrameRate());
        assertEquals(10, config.getCountdownSeconds());
        assertFalse(config.isAudioEnabled());
        assertTrue(config.isShowTimer());
        assertTrue(config.isShakeEnabled());
        assertEquals(movies.getPath(), config.getOutputName());
        // The next start of the app keeps the chosen location.
        Robolectric.buildService(ControllerService.class).create();
        assertEquals(movies.getPath(), FileUtils.getRootDir());

        // recreate destroys and rebuilds the activity, so the values shown afterwards must come
        // from the stored config.
        controller.recreate();
        activity = controller.get();
        TestUtil.idle();
        assertEquals("480p", text(activity, R.id.resolution_tv));
        assertEquals("4 Mbps", text(activity, R.id.quality_tv));
        assertEquals("60 fps", text(activity, R.id.fps_tv));
        assertEquals("10", text(activity, R.id.count_down_tv));
        assertEquals(movies.getPath(), text(activity, R.id.video_location_tv));
        assertFalse(((SwitchCompat) activity.findViewById(R.id.record_audio_sc)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.show_control_sc)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.shake_sc)).isChecked());
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void toolsTabOpensTransferEditorAndMerge() throws Exception {
        SettingsActivity activity = open(null).get();
        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        TestUtil.idle();
        // Buttons and expected screens pair up by index.
        Class<?>[] screens = {com.norvavan.irecordscreen.screenshot.ui.transfer.WifiTransferActivity.class,
                com.norvavan.irecordscreen.screenshot.ui.editor.selection.SelectVideoActivity.class,
                com.norvavan.irecordscreen.screenshot.ui.editor.merge.MergeVideoActivity.class};
        int[] buttons = {R.id.wifi_transfer_iv, R.id.edit_video_iv, R.id.merge_iv};
        for (int i = 0; i < buttons.length; i++) {
            click(activity.findViewById(buttons[i]));
            // Only the class of the started intent is checked; Robolectric records the start
            // without launching the screen.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void dialogsPreselectTheStoredValueAndParseThePick() throws Exception {
        SettingsActivity activity = open("open_settings").get();
        int[][] cases = {
                // row, item checked for the defaults (720p, auto, 30 fps, 3 s), item picked
                {R.id.video_resolution_ll, 1, 5},
                {R.id.video_quality_ll, 0, 5},
                {R.id.video_fps_ll, 2, 0},
                {R.id.count_down_view, 1, 0},
        };
        for (int[] c : cases) {
            click(activity.findViewById(c[0]));
            assertEquals(c[1], dialog().getListView().getCheckedItemPosition());
            pick(c[2]);
        }
        // Item 5 maps to 240p for resolution and to 12 Mbps for quality. Item 0 maps to 15 fps for
        // frame rate and to no countdown, 0 s.
        RecordConfig config = new PaperConfigStore().getConfig();
        assertEquals(Resolution._240P, config.getResolution());
        assertEquals(12_000_000, config.getBitrate());
        assertEquals(15, config.getFrameRate());
        assertEquals(0, config.getCountdownSeconds());
        // the picks are found again: 12 Mbps (not 1 Mbps), 15 fps, "none" for no countdown
        for (int[] c : new int[][]{{R.id.video_resolution_ll, 5}, {R.id.video_quality_ll, 5}, {R.id.video_fps_ll, 0}, {R.id.count_down_view, 0}}) {
            click(activity.findViewById(c[0]));
            assertEquals(c[1], dialog().getListView().getCheckedItemPosition());
            // dismiss closes the dialog without a pick, so the stored values stay as they are from
            // one row to the next.
            dialog().dismiss();
            TestUtil.idle();
        }
    }

    @Test
    public void renameRefusesEmptyNamesAndForbiddenCharacters() throws Exception {
        File clip = new File(EditorFixtures.video(root, "clip.mp4", 320, 240, 1).path);
        // The dialog is built directly from the file's path and its folder, outside of any list
        // row.
        RenameDialog dialog = new RenameDialog(open(null).get(), clip.getPath(), root.getPath());
        dialog.show();
        EditText input = dialog.findViewById(R.id.rename_et);
        // The field starts out with the name minus its extension.
        assertEquals("clip", input.getText().toString());

        // Text holding a space or a slash is refused as a whole: the field keeps "clip" and shows
        // an error. The allowed "_2" then goes through.
        input.getText().insert(input.length(), "a b/c");
        assertEquals("clip", input.getText().toString());
        assertNotNull(input.getError());
        input.getText().insert(input.length(), "_2");
        assertEquals("clip_2", input.getText().toString());

        input.setText("");
        // Confirming an empty name keeps the dialog open with the invalid_file error and leaves
        // the file where it was.
        confirm();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.invalid_file), input.getError().toString());
        assertTrue(clip.exists());

        // A 43-character name is cut to the length given by the file_name_length integer resource.
        input.setText("0123456789012345678901234567890123456789xyz");
        assertEquals(app.getResources().getInteger(R.integer.file_name_length), input.length());
    }

    @Test
    public void actionsSelectTabsAndTheOverlayPermissionIsAskedFor() throws Exception {
        ActivityController<SettingsActivity> controller = open("open_settings");
        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        // While the screen is open, "open_gallery" switches to tab 0. An unknown action leaves the
        // current tab alone, here tab 2.
        controller.newIntent(new Intent("open_gallery"));
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        controller.newIntent(new Intent("something_else"));
        assertEquals(2, pager.getCurrentItem());
        // The TabLayout's first child is the strip holding one view per tab, four in all.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());

        // with the permission: the bubble service is started on resume
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("start", start.getAction());

        // without it: the dialog sends the person to the system's overlay screen
        ShadowSettings.setCanDrawOverlays(false);
        // Pausing and resuming runs the permission check again, this time with the permission
        // denied.
        controller.pause().resume();
        assertEquals(app.getString(R.string.draw_overlay_permission_warning),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // The data URI names this app's package, so the system opens the overlay setting for this
        // app.
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
    }
}
