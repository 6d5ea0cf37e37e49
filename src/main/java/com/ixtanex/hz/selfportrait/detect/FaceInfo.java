/*
 * Carries a detected face's boxes and landmark points between components through a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: face, eye1,
 * eye2, mouth, then marks. Adding or moving a field means changing both in step, or the reads
 * shift onto the wrong values.
 */
package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A face found in a photo: the face box and the boxes of both eyes and the mouth, in the photo's
 * pixels. Handed between screens as the "face_info" extra.
 */
public class FaceInfo implements Parcelable {

    public Rect face = null;
    public Rect eye1 = null;
    public Rect eye2 = null;
    public Rect mouth = null;
    /** The centers of eye1, eye2 and the mouth as x, y pairs, for the event pages' scripts. */
    public int[] marks = null;

    public FaceInfo() {
    }

    protected FaceInfo(Parcel in) {
        // Each box is read back as null if it was written as null.
        face = in.readParcelable(Rect.class.getClassLoader());
        eye1 = in.readParcelable(Rect.class.getClassLoader());
        eye2 = in.readParcelable(Rect.class.getClassLoader());
        mouth = in.readParcelable(Rect.class.getClassLoader());
        // createIntArray returns null when a null array was written, so an unset marks array stays
        // null.
        marks = in.createIntArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(face, flags);
        dest.writeParcelable(eye1, flags);
        dest.writeParcelable(eye2, flags);
        dest.writeParcelable(mouth, flags);
        dest.writeIntArray(marks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this field; it rebuilds single instances and arrays on the receiving
     * side.
     */
    public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {
        @Override
        public FaceInfo createFromParcel(Parcel in) {
            return new FaceInfo(in);
        }

        @Override
        public FaceInfo[] newArray(int size) {
            // Returns an array of nulls for the caller to fill.
            return new FaceInfo[size];
        }
    };
}
