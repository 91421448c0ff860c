/*
 * Runs the host's ffprobe on a local media file and parses its flat key=value output into an Info
 * holding the duration, audio presence, and the size and rotation of the first video stream.
 * Results are cached per absolute path, modification time and length, so a file that is rewritten
 * is probed again. pathOf turns a data-source or uri string into such a path, and the media
 * shadows in this package call probe with it.
 */
package com.norvavan.irecordscreen.screenshot.hostmedia;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's media framework on this host: what a media file holds, as the host's ffprobe
 * reads it (cached per file version).
 */
public final class HostMedia {

    public static final class Info {
        public int durationMs;
        public boolean hasVideo;
        public boolean hasAudio;
        public int width;
        public int height;
        /** Clockwise degrees, as Android reports them. */
        public int rotation;
    }

    /**
     * A null value records a file that ffprobe rejected, so that file is not probed again.
     */
    private static final Map<String, Info> cache = new HashMap<>();

    private HostMedia() {
    }

    /** The local file that a data source or uri string names (a path or a file:// uri), else null. */
    static String pathOf(String source) {
        if (source == null) return null;
        if (source.startsWith("file://")) return Uri.parse(source).getPath();
        return source.startsWith("/") ? source : null;
    }

    /** What the file holds, or null when it is missing or ffprobe cannot read it as media. */
    public static synchronized Info probe(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) return null;
        String key = file.getAbsolutePath() + "|" + file.lastModified() + "|" + file.length();
        // containsKey is used rather than a null check on get, so a cached null for a non-media
        // file is returned without running ffprobe again.
        if (cache.containsKey(key)) return cache.get(key);
        Map<String, String> values = new HashMap<>();
        try {
            // stderr is merged into stdout, so the single reader below drains both streams.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_type,width,height:stream_tags=rotate:stream_side_data=rotation:format=duration",
                    "-of", "flat", file.getAbsolutePath()).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    int eq = line.indexOf('=');
                    // Lines look like streams.stream.0.codec_type="video"; the quotes are
                    // stripped, and a key that appears again overwrites the earlier value.
                    if (eq > 0) values.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", ""));
                }
            }
            // A nonzero exit is cached as null, while a failure to run ffprobe at all throws and
            // caches nothing.
            if (process.waitFor() != 0) {
                cache.put(key, null);
                return null;
            }
        } catch (Exception e) {
            throw new IllegalStateException("ffprobe failed on " + path, e);
        }
        Info info = new Info();
        String duration = values.get("format.duration");
        if (duration != null && !duration.equals("N/A")) {
            // For example, 12.3456 seconds rounds to 12346 ms; N/A leaves the duration at 0.
            info.durationMs = (int) Math.round(Double.parseDouble(duration) * 1000);
        }
        // The loop stops at the first stream index that has no codec_type.
        for (int i = 0; values.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String prefix = "streams.stream." + i + ".";
            String type = values.get(prefix + "codec_type");
            if (type.equals("audio")) {
                info.hasAudio = true;
            } else if (type.equals("video") && !info.hasVideo) {
                info.hasVideo = true;
                info.width = Integer.parseInt(values.get(prefix + "width"));
                info.height = Integer.parseInt(values.get(prefix + "height"));
                String rotate = values.get(prefix + "tags.rotate");
                String matrixRotation = values.get(prefix + "side_data_list.side_data.0.rotation");
                // A rotate tag wins over the display matrix. From the matrix, 90 becomes (-90 %
                // 360 + 360) % 360 = 270, and -90 becomes 90.
                if (rotate != null) {
                    info.rotation = Integer.parseInt(rotate);
                } else if (matrixRotation != null) {
                    // The display matrix counts counter-clockwise.
                    info.rotation = ((-Integer.parseInt(matrixRotation)) % 360 + 360) % 360;
                }
            }
        }
        cache.put(key, info);
        return info;
    }
}
