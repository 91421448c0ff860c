/*
 * Tests adding a song to a video. setUp makes an 8 s 880 Hz MP3 with the host's ffmpeg and starts
 * the command log. The first test goes through the whole screen flow: it lists MediaStore songs in
 * AddAudioActivity, returns the pick to AudioVideoActivity, sets the volume, and checks the filter
 * graph of the mix. The second test calls AudioEditPresenter directly through a stub view to check
 * one-pass, looped and offset mixes. The log grows across saves within a test, so
 * commands().get(i) counts every earlier command.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.audio;

import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures.arg;
import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures.commands;
import static com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.model.AudioClip;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddSongTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * The 8 s tone: longer than the 6 s clip in the first test, and shorter than the 10 s
     * remainders in the second.
     */
    private File song;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EditorFixtures.root(tmp.getRoot());
        EditorFixtures.logCommands(app);
        song = ffmpeg(tmp.newFile("tune.mp3"), "-f", "lavfi", "-i", "sine=frequency=880", "-t", "8",
                "-c:a", "libmp3lame");
    }

    @Test
    public void songPickedFromTheDeviceIsMixedIntoTheVideo() throws Exception {
        EditorFixtures.addToMediaStore(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, "Tune.mp3", "audio/mpeg");
        // A 3 s song, which should be left out of the list.
        File beep = ffmpeg(tmp.newFile("beep.mp3"), "-f", "lavfi", "-i", "sine", "-t", "3", "-c:a", "libmp3lame");
        EditorFixtures.addToMediaStore(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, beep, "Beep.mp3", "audio/mpeg");
        // A song listed without a file path, as newer platforms list them.
        ContentValues noPath = new ContentValues();
        noPath.put(MediaStore.MediaColumns.DISPLAY_NAME, "Cloud.mp3");
        Uri cloud = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noPath);
        // DATA is cleared by a later update, so this row has a name but no file path.
        noPath.putNull(MediaStore.MediaColumns.DATA);
        app.getContentResolver().update(cloud, noPath, null, null);
        Intent start = new Intent(app, AudioVideoActivity.class)
                .putExtra("data", EditorFixtures.video(tmp.getRoot(), "clip.mp4", 160, 120, 6));
        AudioVideoActivity editor = Robolectric.buildActivity(AudioVideoActivity.class, start).setup().get();
        editor.findViewById(R.id.txt_music_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The editor opens the chooser for a result with request code 100.
        assertEquals(100, pick.requestCode);

        // Started with the editor's own intent, so it sees whatever extras the editor sent.
        AddAudioActivity chooser = Robolectric.buildActivity(AddAudioActivity.class, pick.intent).setup().get();
        RecyclerView list = chooser.findViewById(R.id.rcv_list_audio);
        // The 3 s song and the one without a path are not listed; the blank row closes the list.
        assertEquals(2, list.getAdapter().getItemCount());
        // The blank row's holder, bound again to a song of 65 min: it can be added, its length is not wrapped.
        AudioListAdapter adapter = new AudioListAdapter(chooser, new ArrayList<>(Arrays.asList(
                new AudioClip("Long", "Host", 3_900_000, Uri.parse(song.getPath()), 0), new AudioClip())), chooser);
        AudioListAdapter.AudioViewHolder holder = adapter.createAudioViewHolder(list, 0);
        adapter.bindItem(holder, 1);
        adapter.bindItem(holder, 0);
        assertEquals(View.VISIBLE, holder.addButtonContainer.getVisibility());
        assertEquals("65:00", holder.endTimeText.getText().toString());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Tune", ((TextView) row.findViewById(R.id.txt_song_name)).getText().toString());
        row.findViewById(R.id.txt_song_name).performClick();
        TestUtil.idle();
        // Looked up again after idling, because the tap can rebind the row to another view.
        row = list.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lin_play_music).getVisibility());
        row.findViewById(R.id.lin_container_add).performClick();
        assertTrue(chooser.isFinishing());
        // Result code 21 carries the chosen range. Its right end is about the song's 8000 ms,
        // within 100.
        assertEquals(21, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(8000, result.getIntExtra("right progress", 0), 100);
        shadowOf(editor).receiveResult(pick.intent, 21, result);
        assertEquals("Tune", ((TextView) editor.findViewById(R.id.txt_song_selected)).getText().toString());

        // Volume bars: 50 is 1.0; the song's bar at 75 is 1.5 once the drag ends.
        SeekBar songVolume = editor.findViewById(R.id.sb_volume_audio);
        TextView songLabel = editor.findViewById(R.id.txt_audio_progress);
        // The second half maps progress to twice its value in percent. The table ends at 75, so
        // 150% is the setting when the drag ends.
        int[][] mapping = {{0, 0}, {25, 75}, {50, 100}, {51, 102}, {100, 200}, {75, 150}};
        for (int[] step : mapping) {
            songVolume.setProgress(step[0]);
            assertEquals(step[1] + "%", songLabel.getText().toString());
        }
        // setProgress does not fire the end of tracking, so the editor is called directly, as the
        // seek bar would do on release.
        editor.onStopTrackingTouch(songVolume);

        shadowOf(editor).clickMenuItem(R.id.btn_save);
        File out = EditorFixtures.played(app);
        assertTrue(out.getName().endsWith("_edited.mp4"));
        assertTrue(EditorFixtures.probe(out, "stream=codec_type").contains("codec_type=audio"));
        // The song is longer than the video: cut to the video's 6 s, the mix ends with the video.
        assertEquals("[1]atrim=0:6,volume=1.5[a1];[0:a]volume=1.0[v0];[v0][a1]amix=inputs=2:duration=first[a]",
                arg(commands().get(0), "-filter_complex"));
    }

    /** A presenter run as the screen drives it: song range, loop, where in the video it starts. */
    private void save(VideoInfo video, int startAt, boolean loop, int songEnd) throws Exception {
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] saved = new String[2];
        // The stub ignores every marker and range update and keeps only the two paths from
        // onSaveComplete.
        AudioEditPresenter presenter = new AudioEditPresenter(new AudioEditView() {
            public Context getContext() { return screen; }
            public void updateLeftMarker(int position, String start, String selection) { }
            public void updateRightMarker(int position, String end, String selection) { }
            public void setTimeRange(String start, String selection, String end, long total) { }
            public void onSaveComplete(String videoPath, String audioPath) {
                saved[0] = videoPath;
                saved[1] = audioPath;
            }
        }, video);
        presenter.onChangeAudioVolume(1.0f);
        presenter.onChangeVideoVolume(1.0f);
        presenter.onLeftChange(startAt, true);
        presenter.onChangeAudioVolume(1.0f);
        presenter.onRangeSelected(new AudioClip("Tune", "Host", 8000, Uri.parse(song.getPath()), 0), 0, songEnd, loop);
        presenter.onChangeAudioVolume(1.0f);
        presenter.onChangeVideoVolume(1.0f);
        presenter.onSave();
        // The save ends away from the test's own flow, so the test waits until onSaveComplete has
        // filled in the video path.
        TestUtil.waitFor(() -> saved[0] != null);
        assertTrue(EditorFixtures.probe(new File(saved[0]), "stream=codec_type").contains("codec_type=audio"));
    }

    @Test
    public void shortSongPlaysOnceOrLoopsFromWhereItStarts() throws Exception {
        VideoInfo video = EditorFixtures.video(tmp.getRoot(), "long.mp4", 160, 120, 12);

        // Song (8 s) shorter than the part from 2 s to the end (10 s): one pass, no cut to the video.
        save(video, 2, false, 8000);
        // The song is cut to 8 s and delayed 2000 ms on both channels. With no duration=first, the
        // mix runs to the end of the longer input, the video.
        assertEquals("[1]atrim=0:8,adelay=2000|2000,volume=1.0[a1];[0:a]volume=1.0[v0];[v0][a1]amix=inputs=2[a]",
                arg(commands().get(0), "-filter_complex"));

        // Looped: the song's part is cut into a file first, then played twice over the 10 s.
        Thread.sleep(1000);
        save(video, 2, true, 8000);
        // The second command cuts the song's 8 s part into a file, given as its last argument.
        List<String> cut = commands().get(1);
        assertEquals("8", arg(cut, "-t"));
        String part = cut.get(cut.size() - 1);
        List<String> mix = commands().get(2);
        // 10 s of video after the start point needs two 8 s copies, so the part is inputs 1 and 2.
        // Their concat is then trimmed to 10 s.
        assertEquals(part, mix.get(3));
        assertEquals(part, mix.get(5));
        assertEquals("[1:a][2:a]concat=n=2:v=0:a=1[a2];[a2]atrim=0:10,adelay=2000|2000,volume=1.0[a];"
                + "[0:a]volume=1.0[v0];[v0][a]amix=inputs=2[v1]", arg(mix, "-filter_complex"));

        // Looped, the song's part exactly as long as the rest from 4 s (8 s): one pass, no loop.
        Thread.sleep(1000);
        // 12 s - 4 s = 8 s, exactly the song part, so a single pass is used and the mix ends with
        // the video.
        save(video, 4, true, 8000);
        assertEquals("[1]atrim=0:8,adelay=4000|4000,volume=1.0[a1];[0:a]volume=1.0[v0];[v0][a1]amix=inputs=2:duration=first[a]",
                arg(commands().get(3), "-filter_complex"));

        // Looped, a song part under one second (0 to 0.8 s): cut as one second, played ten times over the 10 s.
        Thread.sleep(1000);
        // The 0.8 s part is cut as 1 s, and 10 s / 1 s gives ten copies. Input 0 is the video, so
        // the last copy is [10:a].
        save(video, 2, true, 800);
        assertEquals("1", arg(commands().get(4), "-t"));
        assertTrue(arg(commands().get(5), "-filter_complex").contains("[10:a]concat=n=10:"));
    }
}
