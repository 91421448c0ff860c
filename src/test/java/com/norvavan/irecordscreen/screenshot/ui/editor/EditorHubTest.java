/*
 * Exercises the video picker, the editor hub and the merge screen under Robolectric, using real
 * clips that the host's ffmpeg writes into the recordings root. setUp puts that root inside a
 * temporary folder and wraps the app's ffmpeg so that each command it runs is logged. The merge
 * test then reads the probed output and the last filter argument through EditorToolsTest's
 * helpers. The private helpers make clips with chosen modification times, wait until the list's
 * rows are laid out, find a row by its shown name and tap it.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor;

import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorToolsTest.lastArg;
import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorToolsTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.editor.audio.AudioVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.background.AddBackgroundActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.crop.CropVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.effect.EffectActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.merge.MergeVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.rotate.RotateVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.selection.SelectVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.speed.SpeedVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.subtitle.AddSubActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.trim.TrimVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerFragment;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Picking a video from the recordings, the editor hub's buttons, and merging picked videos. */
@RunWith(RobolectricTestRunner.class)
public class EditorHubTest {

    /**
     * Each test gets its own root, so clips from earlier tests never appear in later lists.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The root as FileUtils reports it after EditorFixtures.root has set it; clips are made
     * directly inside it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        EditorFixtures.root(tmp.getRoot());
        root = new File(FileUtils.getRootDir());
        // From here on, every ffmpeg command the app runs is logged, which lastArg and result
        // read.
        EditorFixtures.logCommands(RuntimeEnvironment.getApplication());
    }

    private VideoInfo video(String name, int w, int h, long modified) throws Exception {
        // Only the clip named small lasts one second and every other clip two, so the four-clip
        // merge runs 1 + 2 + 2 + 2 = 7 s.
        VideoInfo info = EditorFixtures.video(root, name + ".mp4", w, h, name.equals("small") ? 1 : 2);
        // Milliseconds since the epoch; the larger value is the newer clip, and the tests expect
        // the list in that order, newest first.
        new File(info.path).setLastModified(modified);
        return info;
    }

    /** The names on the rows as laid out, once the list holds {@code count} videos. */
    private List<String> rows(Activity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.video_rv);
        List<String> names = new ArrayList<>();
        // Retries until the adapter holds exactly count items and at least count name rows are
        // attached; the names are gathered fresh on each try so a partial layout is not kept.
        TestUtil.waitFor(() -> {
            names.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.video_name_tv);
                // Children without a name view, such as an empty-list row, are skipped.
                if (name != null) names.add(name.getText().toString());
            }
            return names.size() >= count && list.getAdapter().getItemCount() == count;
        });
        return names;
    }

    private View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.video_rv);
        // Only children that are attached are searched, so the row must already be laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.video_name_tv);
            if (name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        // Fails with the missing name when no laid-out row shows it.
        throw new AssertionError(name);
    }

    private void tap(Activity activity, String name) throws Exception {
        // The row's container is the view that takes the click.
        row(activity, name).findViewById(R.id.container).performClick();
        TestUtil.idle();
    }

    @Test
    public void pickerListsTheRecordingsNewestFirstAndATapOpensTheHub() throws Exception {
        video("old", 320, 240, 1_000_000_000_000L);
        VideoInfo newest = video("new", 240, 320, 1_000_000_300_000L);
        video("middle", 320, 240, 1_000_000_100_000L);
        // A file that is not a video, which must not be listed.
        new File(root, "notes.txt").createNewFile();
        ActivityController<SelectVideoActivity> controller =
                Robolectric.buildActivity(SelectVideoActivity.class).setup();
        SelectVideoActivity activity = controller.get();

        // Listed newest first by modification time, not by name or by creation order.
        assertEquals(List.of("new", "middle", "old"), rows(activity, 3));
        // A two-second clip shows as 00:02.
        assertEquals("00:02", ((TextView) row(activity, "old").findViewById(R.id.duration_tv)).getText().toString());
        // The picker's rows show no check mark.
        assertEquals(View.GONE, row(activity, "old").findViewById(R.id.choose_iv).getVisibility());
        // Back on the screen, the list is loaded again, not added to.
        controller.pause().stop().restart().start().resume();
        assertEquals(List.of("new", "middle", "old"), rows(activity, 3));

        tap(activity, "new");
        Intent hub = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), hub.getComponent().getClassName());
        // The hub gets the picked clip's own data: 240 wide, 320 high and 2 seconds long.
        VideoInfo data = hub.getParcelableExtra("data");
        assertEquals(newest.path, data.path);
        assertEquals(240, data.width);
        assertEquals(320, data.height);
        assertEquals(2, data.duration);

        // Without the recordings folder, as before the first recording, the list says there is no video;
        // that goes once the folder is back.
        File away = new File(tmp.getRoot(), "away");
        // The rename must succeed, otherwise the folder would still be there and the check below
        // would be meaningless.
        assertTrue(root.renameTo(away));
        controller.pause().stop().restart().start().resume();
        RecyclerView list = activity.findViewById(R.id.video_rv);
        // Without the folder the adapter holds one item, the row with no_data_tv.
        TestUtil.waitFor(() -> activity.findViewById(R.id.no_data_tv) != null && list.getAdapter().getItemCount() == 1);
        assertTrue(away.renameTo(root));
        controller.pause().stop().restart().start().resume();
        // With the folder back, the same three clips are listed again in the same order.
        assertEquals(List.of("new", "middle", "old"), rows(activity, 3));
    }

    @Test
    public void hubPlaysTheClipAndEachButtonOpensItsToolWithTheVideo() throws Exception {
        VideoInfo clip = video("clip", 240, 320, 1_000_000_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class).putExtra("data", clip);
        VideoEditorActivity activity = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        // The hub plays the clip in a VideoPlayerFragment inside its container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoPlayerFragment);

        int[] buttons = {R.id.btn_trim_video, R.id.btn_rotate_video, R.id.btn_crop_video, R.id.btn_change_speed,
                R.id.btn_add_subtitle, R.id.btn_add_background, R.id.btn_add_audio, R.id.btn_add_effect};
        Class<?>[] tools = {TrimVideoActivity.class, RotateVideoActivity.class, CropVideoActivity.class,
                SpeedVideoActivity.class, AddSubActivity.class, AddBackgroundActivity.class, AudioVideoActivity.class,
                EffectActivity.class};
        // buttons and tools pair by index; each click must start the matching tool with the same
        // clip path in data.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            TestUtil.idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(tools[i].getName(), started.getComponent().getClassName());
            assertEquals(clip.path, ((VideoInfo) started.getParcelableExtra("data")).path);
        }

        // A clip gone when the device hands the player its texture is not played.
        new File(clip.path).delete();
        ((VideoPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 240, 320);
        ImageView play = activity.findViewById(R.id.play_bt);
        play.performClick();
        TestUtil.idle();
        // The play button keeps the play drawable, so playback never started.
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hubRefusesALandscapeVideoABackground() throws Exception {
        // 320x240 is wider than it is tall, so the hub treats it as landscape.
        VideoInfo clip = video("wide", 320, 240, 1_000_000_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class).putExtra("data", clip);
        VideoEditorActivity activity = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_add_background).performClick();

        // No tool is started; only the toast appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Landscape videos are not supported",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void mergeJoinsThePickedVideosScalingEveryOtherSizeToTheWidest() throws Exception {
        // Four clips, oldest to newest: small 160x120 for 1 s, then wide 320x240, flat 320x180 and
        // wide2 320x240, each for 2 s.
        video("small", 160, 120, 1_000_000_000_000L);
        video("wide", 320, 240, 1_000_000_100_000L);
        video("flat", 320, 180, 1_000_000_200_000L);
        video("wide2", 320, 240, 1_000_000_300_000L);
        ActivityController<MergeVideoActivity> controller = Robolectric.buildActivity(MergeVideoActivity.class).setup();
        MergeVideoActivity activity = controller.get();
        rows(activity, 4);
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Merge is disabled while nothing is picked.
        assertFalse(menu.findItem(R.id.action_merge).isEnabled());

        tap(activity, "small");
        assertTrue(row(activity, "small").findViewById(R.id.choose_iv).isSelected());
        // A row bound again keeps its check mark.
        ((RecyclerView) activity.findViewById(R.id.video_rv)).getAdapter().notifyDataSetChanged();
        // Lets the rebound rows lay out before the check mark is read again.
        TestUtil.idle();
        assertTrue(row(activity, "small").findViewById(R.id.choose_iv).isSelected());
        tap(activity, "small");
        // The second tap unpicks small, and with no picks the title has no count.
        assertEquals("Merge", shadowOf(activity).getOptionsMenu().findItem(R.id.action_merge).getTitle().toString());
        // Picks made before leaving the screen go with the rows that a return reloads unpicked.
        tap(activity, "small");
        tap(activity, "wide");
        // Leaving and returning reloads the rows, and the merge item is disabled again, so the
        // earlier picks are dropped.
        controller.pause().stop().restart().start().resume();
        rows(activity, 4);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_merge).isEnabled());
        for (String name : new String[]{"small", "wide", "flat", "wide2"}) {
            tap(activity, name);
        }
        menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_merge).isEnabled());
        // The title counts the picks: Merge(4).
        assertEquals("Merge(4)", menu.findItem(R.id.action_merge).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_merge);

        // The merged file is 320x240 with audio and lasts 7 s, the four clips' 1 + 2 + 2 + 2
        // seconds.
        assertEquals("codec_type=video width=320 height=240 codec_type=audio 7s", result());
        // Inputs 0 and 2 go through unscaled, so they already have the target size 320x240; only
        // wide and wide2 have that size, which makes inputs 1 and 3 flat and small, each scaled to
        // 320:240 with a square pixel aspect before the concat.
        assertEquals("[1:v]scale=320:240,setsar=1/1[v1];[3:v]scale=320:240,setsar=1/1[v3]; "
                        + "[0:v][0:a] [v1][1:a] [2:v][2:a] [v3][3:a] concat=n=4:v=1:a=1 [v][a]",
                lastArg("-filter_complex"));
        // After merging, the merge screen finishes.
        assertTrue(activity.isFinishing());
    }
}
