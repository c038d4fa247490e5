/*
 * Holds one map location's name, coordinates, target, address, image URL, description and
 * distance, and sends it between components as a Parcelable. The constructor that takes a Parcel
 * reads the fields in the same order that writeToParcel writes them. Locations are ordered by
 * ascending distance.
 */
package com.branelor.modules.baidumap;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationModel implements Parcelable, Comparable {
    public String										name = "";
    public double										latitude = 0.0;
    public double										longitude = 0.0;
    public String										target = "";
    public String										address = "";
    public String										imageUrl = "";
    public String										description = "";
    public double                                       distance;

    public LocationModel() {
    }

    /**
     * Must read in exactly the same order as writeToParcel, or fields are swapped.
     */
    private LocationModel(Parcel in) {
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        target = in.readString();
        address = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        distance = in.readDouble();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeString(target);
        out.writeString(address);
        out.writeString(imageUrl);
        out.writeString(description);
        out.writeDouble(distance);
    }

    public int compareDistance(LocationModel o) {
        // For example, 1.5 compared with 2.0 gives -1; a NaN distance on either side gives 1.
        return distance < o.distance ? -1 : (distance == o.distance ? 0 : 1);
    }

    public int compareTo(Object o) {
        // An argument that is not a LocationModel throws ClassCastException.
        return compareDistance((LocationModel) o);
    }

    public static final Parcelable.Creator<LocationModel> CREATOR = new Parcelable.Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel in) {
            return new LocationModel(in);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };
}
