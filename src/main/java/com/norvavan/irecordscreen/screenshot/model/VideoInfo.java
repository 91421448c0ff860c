/*
 * A Parcelable record whose public fields (name, path, width, height, duration) are written to and
 * read from a Parcel in one fixed order.
 */
package com.norvavan.irecordscreen.screenshot.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video file of the recordings folder; duration is in whole seconds.
 */
public class VideoInfo implements Parcelable {
    public String name;
    public String path;
    public int width;
    public int height;
    public long duration;

    /**
     * Fields start as null or zero, and the caller fills them in directly.
     */
    public VideoInfo() {
    }

    /**
     * Reads two strings, two ints and a long, matching writeToParcel. A change to either side must
     * be made to both.
     */
    protected VideoInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
