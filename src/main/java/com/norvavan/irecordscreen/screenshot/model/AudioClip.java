/*
 * A Parcelable value object holding a song's title, artist, duration, content Uri and album id.
 * The Parcel constructor reads the fields in the same order that writeToParcel writes them, and
 * CREATOR rebuilds instances through that constructor.
 */
package com.norvavan.irecordscreen.screenshot.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song of the device's media store; duration is in milliseconds. The blank entry has no title.
 */
public class AudioClip implements Parcelable {
    private String title;
    private String artist;
    private long duration;
    private Uri uri;
    private long albumId;

    public AudioClip() {
    }

    public AudioClip(String title, String artist, long duration, Uri uri, long albumId) {
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.uri = uri;
        this.albumId = albumId;
    }

    /**
     * The order must stay title, artist, duration, uri, albumId, as in writeToParcel. Changing one
     * side alone misreads every field after the change.
     */
    protected AudioClip(Parcel in) {
        title = in.readString();
        artist = in.readString();
        duration = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
        albumId = in.readLong();
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * getPath and getSource return the same Uri field.
     */
    public Uri getPath() {
        return uri;
    }

    public Uri getSource() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeLong(duration);
        dest.writeParcelable(uri, flags);
        dest.writeLong(albumId);
    }

    public static final Creator<AudioClip> CREATOR = new Creator<AudioClip>() {
        @Override
        public AudioClip createFromParcel(Parcel in) {
            return new AudioClip(in);
        }

        @Override
        public AudioClip[] newArray(int size) {
            return new AudioClip[size];
        }
    };
}
