package com.galridex.reader.entities;

import android.os.Parcel;
import android.os.Parcelable;

/** A subscription plan being bought; checkout screens only pass it on to the post-payment screen. */
public class Subscription implements Parcelable {

    public Subscription() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription();
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
