/*
 * Carries one photo's file path, caption and name between screens as a Parcelable, so a list of
 * them can travel in a Bundle. Identity depends on the path alone: two entries with the same path
 * and different captions are equal and hash alike, which decides how lists and sets treat
 * duplicates.
 */
package com.branelor.modules.scphotoprintingservice.mosaic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of an order: its file, caption and name. Photos are equal when their paths are.
 */
public class ImgMetadata implements Parcelable {

    public String path;
    public String caption;
    public String name;

    public ImgMetadata() {
    }

    /**
     * Reads the three strings back in the same order writeToParcel wrote them; changing either
     * order alone would swap the fields.
     */
    private ImgMetadata(Parcel in) {
        path = in.readString();
        caption = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(caption);
        out.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ImgMetadata> CREATOR = new Parcelable.Creator<ImgMetadata>() {
        @Override
        public ImgMetadata createFromParcel(Parcel in) {
            return new ImgMetadata(in);
        }

        @Override
        public ImgMetadata[] newArray(int size) {
            return new ImgMetadata[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Both null paths count as equal; a null path never equals a non-null one, matching
        // hashCode's 0 for null.
        return o instanceof ImgMetadata && (path == null ? ((ImgMetadata) o).path == null : path.equals(((ImgMetadata) o).path));
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
