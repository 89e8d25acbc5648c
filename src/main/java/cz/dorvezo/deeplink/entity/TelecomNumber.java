/*
 * Carries a number from a link and can pass between components as a Parcelable. writeToParcel
 * writes only the number, and createFromParcel reads it back, so the two must change together.
 */
package cz.dorvezo.deeplink.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone number from a link.
 */
public class TelecomNumber implements Parcelable {
    public final String number;

    public TelecomNumber(String number) {
        this.number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
    }

    public static final Creator<TelecomNumber> CREATOR = new Creator<TelecomNumber>() {
        @Override
        public TelecomNumber createFromParcel(Parcel source) {
            return new TelecomNumber(source.readString());
        }

        @Override
        public TelecomNumber[] newArray(int size) {
            return new TelecomNumber[size];
        }
    };
}
