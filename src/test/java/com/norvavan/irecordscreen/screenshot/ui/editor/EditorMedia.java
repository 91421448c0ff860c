package com.norvavan.irecordscreen.screenshot.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part in the editor tests: clips made with ffmpeg, ffprobe's view of a result, and the
 * command line each ffmpeg run got (the app's ffmpeg binary in its files dir is swapped for a
 * script that writes its arguments down, one a line, and then runs the host's ffmpeg).
 */
final class EditorMedia {
    private EditorMedia() {
    }

    static VideoInfo makeVideo(File dir, String name, int w, int h, int seconds, boolean audio) throws Exception {
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=" + w + "x" + h + ":rate=10"));
        if (audio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine", "-shortest"));
        }
        cmd.addAll(Arrays.asList("-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", out.getPath()));
        run(cmd);
        VideoInfo info = new VideoInfo();
        info.name = name;
        info.path = out.getPath();
        info.width = w;
        info.height = h;
        info.duration = seconds;
        return info;
    }

    /** "width=.. height=.. audio=yes|no duration=.." of a file, from ffprobe. */
    static String probe(String path) throws Exception {
        String out = run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height:format=duration", "-of", "default=nw=1", path));
        StringBuilder sb = new StringBuilder();
        boolean audio = false;
        for (String line : out.split("\n")) {
            if (line.startsWith("width=") || line.startsWith("height=")) {
                sb.append(line).append(' ');
            } else if (line.equals("codec_type=audio")) {
                audio = true;
            }
        }
        return sb.append("audio=").append(audio ? "yes" : "no").toString();
    }

    static double duration(String path) throws Exception {
        return Double.parseDouble(run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "default=nw=1:nk=1", path)).trim());
    }

    /** Swaps the app's ffmpeg for the recording script once FFmpegAndroid has put its binary in place. */
    static File spyOnFfmpeg(File log) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final File binary = new File(app.getFilesDir(), "ffmpeg");
        TestUtil.waitFor(() -> binary.canExecute());
        TestUtil.idle();
        try (FileWriter w = new FileWriter(binary)) {
            w.write("#!/bin/sh\nprintf '%s\\n' \"$@\" > '" + log.getPath() + "'\nexec ffmpeg \"$@\"\n");
        }
        binary.setExecutable(true);
        return log;
    }

    static List<String> command(File log) throws Exception {
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
    }

    /** Waits for the player that a tool opens on its result and returns the result's path. */
    static String awaitPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        TestUtil.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(VideoPlayerActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        String path = started[0].getStringExtra("video_url");
        assertEquals(true, new File(path).getName().endsWith("_edited.mp4"));
        return path;
    }

    private static String run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new AssertionError(cmd + ": " + out);
        }
        return out;
    }
}
