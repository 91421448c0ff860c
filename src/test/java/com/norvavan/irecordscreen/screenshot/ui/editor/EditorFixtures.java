package com.norvavan.irecordscreen.screenshot.ui.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host side of the song, background, effect and subtitle tests: media made with ffmpeg, songs and
 * pictures put into the device's MediaStore, and the command lines the app hands to ffmpeg.
 */
public final class EditorFixtures {

    private static File log;

    private EditorFixtures() {
    }

    private static String run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new AssertionError(cmd + ": " + out);
        return out;
    }

    /** Runs the host's ffmpeg with these arguments and the output file last. */
    public static File ffmpeg(File out, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        out.getParentFile().mkdirs();
        run(cmd);
        return out;
    }

    /** A portrait test-pattern picture, as a screenshot would be. */
    public static File picture(File dir, String name) throws Exception {
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "testsrc=size=240x320", "-frames:v", "1");
    }

    /** A test-pattern clip with a tone, as the selection list hands it on. */
    public static VideoInfo video(File dir, String name, int w, int h, int seconds) throws Exception {
        return video(dir, name, "testsrc", w, h, seconds);
    }

    /** A clip of the given lavfi picture source (e.g. "color=c=blue") with a tone. */
    public static VideoInfo video(File dir, String name, String source, int w, int h, int seconds) throws Exception {
        String sep = source.contains("=") ? ":" : "=";
        File file = ffmpeg(new File(dir, name), "-f", "lavfi", "-i", source + sep + "size=" + w + "x" + h + ":rate=10",
                "-f", "lavfi", "-i", "sine", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", "-preset", "ultrafast");
        VideoInfo info = new VideoInfo();
        info.name = name;
        info.path = file.getPath();
        info.width = w;
        info.height = h;
        info.duration = seconds;
        return info;
    }

    /** Sets the recordings root and waits for the fonts that it copies there. */
    public static void root(File dir) throws Exception {
        FileUtils.initDirectories(new File(dir, "iRecorder").getPath());
        File font = new File(FileUtils.getFontDir(), "Arimo-Regular.ttf");
        TestUtil.waitFor(() -> font.length() > 700_000);
    }

    /**
     * Adds a file to MediaStore as an app does (insert, then write the file where the store lists
     * it) and fills in the duration as the media scanner does. Returns the listed path (_data).
     */
    public static String addToMediaStore(Application app, Uri collection, File source, String name, String mime)
            throws Exception {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        Uri item = resolver.insert(collection, values);
        String path;
        try (Cursor cursor = resolver.query(item, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        Files.copy(source.toPath(), new File(path).toPath());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (duration != null) {
            values = new ContentValues();
            values.put(MediaStore.MediaColumns.DURATION, Long.parseLong(duration));
            resolver.update(item, values, null, null);
        }
        return path;
    }

    /** Puts a script in front of the app's ffmpeg binary that logs each command line ("--" ends one). */
    public static void logCommands(Application app) throws Exception {
        File binary = new File(app.getFilesDir(), "ffmpeg");
        TestUtil.waitFor(binary::canExecute);
        log = new File(app.getFilesDir(), "commands.log");
        String to = " >> '" + log.getPath() + "'";
        Files.write(binary.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$@\"" + to + "\necho --" + to
                + "\nexec ffmpeg \"$@\"\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The logged command lines, oldest first. */
    public static List<List<String>> commands() throws Exception {
        List<List<String>> all = new ArrayList<>();
        List<String> current = new ArrayList<>();
        for (String line : log.isFile() ? Files.readAllLines(log.toPath()) : new ArrayList<String>()) {
            if (line.equals("--")) {
                all.add(current);
                current = new ArrayList<>();
            } else {
                current.add(line);
            }
        }
        return all;
    }

    /** The argument after an option. */
    public static String arg(List<String> command, String option) {
        return command.get(command.indexOf(option) + 1);
    }

    /** The RGB bytes of the frame at the given second, through the given filter. */
    public static byte[] frame(File video, String second, String filter) throws Exception {
        File rgb = ffmpeg(new File(video.getParent(), "frame.rgb"), "-ss", second, "-i", video.getPath(), "-vf",
                filter, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24");
        return Files.readAllBytes(rgb.toPath());
    }

    /** ffprobe's "key=value" lines of the given entries, in one string. */
    public static String probe(File file, String entries) throws Exception {
        return run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1",
                file.getPath())).replace('\n', ' ');
    }

    /** Waits until a tool starts the player (other started screens are skipped); returns the file it plays. */
    public static File played(Application app) throws Exception {
        Intent[] player = new Intent[1];
        TestUtil.waitFor(() -> {
            for (Intent next; player[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(VideoPlayerActivity.class.getName())) player[0] = next;
            }
            return player[0] != null;
        });
        return new File(player[0].getStringExtra("video_url"));
    }
}
