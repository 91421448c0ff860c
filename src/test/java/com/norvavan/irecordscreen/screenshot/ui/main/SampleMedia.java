package com.norvavan.irecordscreen.screenshot.ui.main;

import java.io.File;

/** Videos and pictures made by the host's ffmpeg, as a person's recordings and screenshots would be. */
public final class SampleMedia {

    private SampleMedia() {
    }

    private static File ffmpeg(File out, String... args) throws Exception {
        String[] cmd = new String[args.length + 5];
        cmd[0] = "ffmpeg";
        cmd[1] = "-v";
        cmd[2] = "error";
        cmd[3] = "-y";
        System.arraycopy(args, 0, cmd, 4, args.length);
        cmd[cmd.length - 1] = out.getAbsolutePath();
        out.getParentFile().mkdirs();
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed for " + out);
        }
        return out;
    }

    public static File video(File dir, String name, int seconds) throws Exception {
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-f", "lavfi",
                "-i", "sine", "-t", String.valueOf(seconds), "-shortest");
    }

    public static File picture(File dir, String name) throws Exception {
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "testsrc=size=240x320", "-frames:v", "1");
    }
}
