package com.norvavan.irecordscreen.screenshot.ui.editor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
 * Media for the editor tests: files made with the host's ffmpeg, songs and pictures put into the
 * device's MediaStore the way an app or the media scanner puts them there, and a log of the
 * command lines that the app hands to ffmpeg.
 */
public final class EditorFixtures {

    private EditorFixtures() {
    }

    /** Runs the host's ffmpeg with these arguments (output last) and returns the output file. */
    public static File ffmpeg(File out, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0 || !out.isFile()) throw new AssertionError("ffmpeg failed: " + output);
        return out;
    }

    /** A test-pattern video with a sine tone. */
    public static File video(File dir, String name, int w, int h, int seconds) throws Exception {
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "testsrc=size=" + w + "x" + h + ":rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-shortest",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac");
    }

    /** The VideoInfo that the editor's selection list hands on. */
    public static VideoInfo info(File file, int w, int h, int seconds) {
        VideoInfo info = new VideoInfo();
        info.name = file.getName();
        info.path = file.getAbsolutePath();
        info.width = w;
        info.height = h;
        info.duration = seconds;
        return info;
    }

    /** The app's recordings root, with the fonts copied there from the assets. */
    public static File root(File dir) throws Exception {
        File root = new File(dir, "iRecorder");
        FileUtils.initDirectories(root.getAbsolutePath());
        final File font = new File(FileUtils.getFontDir(), "Arimo-Regular.ttf");
        TestUtil.waitFor(() -> font.length() > 700_000);
        return root;
    }

    /**
     * Adds a file to MediaStore as an app does (insert, then write the file where the store lists it), and
     * fills the duration as the media scanner does. Returns the path the store lists (_data).
     */
    public static String addToMediaStore(Context context, Uri collection, File source, String displayName,
                                         String mimeType) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri item = resolver.insert(collection, values);
        String path;
        try (Cursor cursor = resolver.query(item, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        // The file goes where the store says it is, as an app with the storage permission writes it.
        new File(path).getParentFile().mkdirs();
        Files.copy(source.toPath(), new File(path).toPath());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (duration != null) {
            ContentValues scanned = new ContentValues();
            scanned.put(MediaStore.MediaColumns.DURATION, Long.parseLong(duration));
            scanned.put(MediaStore.Audio.AudioColumns.ARTIST, "Host");
            resolver.update(item, scanned, null, null);
        }
        return path;
    }

    private static File log;

    /**
     * Puts a wrapper in front of the app's ffmpeg binary that writes each command line (one argument
     * a line, then a line "--") to a log before it hands on to the host's ffmpeg.
     */
    public static void logCommands(Context context) throws Exception {
        final File binary = new File(context.getFilesDir(), "ffmpeg");
        TestUtil.waitFor(() -> binary.canExecute());
        log = new File(context.getFilesDir(), "ffmpeg-commands.log");
        log.delete();
        Files.write(binary.toPath(), ("#!/bin/sh\nfor a in \"$@\"; do printf '%s\\n' \"$a\" >> '"
                + log.getAbsolutePath() + "'; done\necho -- >> '" + log.getAbsolutePath() + "'\nexec ffmpeg \"$@\"\n")
                .getBytes(StandardCharsets.UTF_8));
        binary.setExecutable(true);
    }

    /** The command lines logged since logCommands, oldest first. */
    public static List<List<String>> commands() throws Exception {
        List<List<String>> all = new ArrayList<>();
        List<String> current = new ArrayList<>();
        if (!log.isFile()) return all;
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            if (line.equals("--")) {
                all.add(current);
                current = new ArrayList<>();
            } else {
                current.add(line);
            }
        }
        return all;
    }

    /** The argument after the given option in a command line. */
    public static String arg(List<String> command, String option) {
        return command.get(command.indexOf(option) + 1);
    }

    /** ffprobe's "key=value" lines for the given entries, e.g. "stream=codec_type,width,height". */
    public static List<String> probe(File file, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of",
                "default=nw=1", file.getAbsolutePath()).redirectErrorStream(true).start();
        List<String> lines = Arrays.asList(new String(p.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8).trim().split("\n"));
        p.waitFor();
        return lines;
    }

    /** Waits until the player is started (skipping other started screens); returns the file it plays. */
    public static File played(final android.app.Application app) throws Exception {
        final android.content.Intent[] player = new android.content.Intent[1];
        TestUtil.waitFor(() -> {
            android.content.Intent next;
            while (player[0] == null && (next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(VideoPlayerActivity.class.getName())) player[0] = next;
            }
            return player[0] != null;
        });
        return new File(player[0].getStringExtra("video_url"));
    }
}
