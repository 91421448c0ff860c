/*
 * Six fixed video sizes, each holding a width and height in pixels. fromLabel and toString convert
 * in both directions between a constant and its lowercase label, such as 720p.
 */
package com.norvavan.irecordscreen.screenshot.recorder;

import android.text.TextUtils;

/**
 * enum: 录屏分辨率
 */

public enum Resolution {

    /**
     * Width holds the smaller side, so each size is a portrait frame; for example, _720P is 720 by
     * 1280.
     */
    _240P(240, 426),
    _360P(360, 640),
    _480P(480, 854),
    _540P(540, 960),
    _720P(720, 1280),
    _1080P(1080, 1920);

    public int width;
    public int height;

    Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Resolution fromLabel(String label) {

        // A null or empty label becomes an empty string, so the switch never receives null. That
        // empty string, like any unknown label, then throws IllegalArgumentException.
        if (TextUtils.isEmpty(label)) label = "";

        switch (label) {
            case "1080p":
                return Resolution._1080P;
            case "720p":
                return Resolution._720P;
            case "540p":
                return Resolution._540P;
            case "480p":
                return Resolution._480P;
            case "360p":
                return Resolution._360P;
            case "240p":
                return Resolution._240P;
            default:
                throw new IllegalArgumentException("Unsupported resolution");
        }
    }

    @Override
    public String toString() {
        // Gives the same labels fromLabel accepts, so fromLabel(r.toString()) returns r for every
        // constant.
        switch (this) {
            case _240P: {
                return "240p";
            }
            case _360P: {
                return "360p";
            }
            case _480P: {
                return "480p";
            }
            case _540P: {
                return "540p";
            }
            case _720P: {
                return "720p";
            }
            case _1080P: {
                return "1080p";
            }
            default:
                return super.toString();
        }
    }
}
