/*
 * Parcelable pair of title and path strings for passing between Android components.
 */
package com.norvavan.irecordscreen.screenshot.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableText implements Parcelable {
    public String title;
    public String path;

    public ParcelableText() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, title then path; changing one
     * order without the other swaps the two values.
     */
    protected ParcelableText(Parcel in) {
        title = in.readString();
        path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(path);
    }

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<ParcelableText> CREATOR = new Creator<ParcelableText>() {
        @Override
        public ParcelableText createFromParcel(Parcel in) {
            return new ParcelableText(in);
        }

        @Override
        public ParcelableText[] newArray(int size) {
            return new ParcelableText[size];
        }
    };
}
