/*
 * Carries one boxed primitive or String through a Parcel: writeToParcel stores it with
 * Parcel.writeValue, and CREATOR reads it back with readValue, so the value's type travels with
 * it. JSONHelper unwraps it when converting to JSON.
 */
package com.solvefen.lib.propeller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a boxed primitive or a String so that it can sit in a Bundle's parcelable list.
 */
final class PrimitiveParcelable implements Parcelable {

    private final Object mValue;

    PrimitiveParcelable(Object value) {
        mValue = value;
    }

    Object value() {
        return mValue;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mValue);
    }

    public static final Creator<PrimitiveParcelable> CREATOR = new Creator<PrimitiveParcelable>() {
        @Override
        public PrimitiveParcelable createFromParcel(Parcel source) {
            return new PrimitiveParcelable(source.readValue(PrimitiveParcelable.class.getClassLoader()));
        }

        @Override
        public PrimitiveParcelable[] newArray(int size) {
            return new PrimitiveParcelable[size];
        }
    };
}
