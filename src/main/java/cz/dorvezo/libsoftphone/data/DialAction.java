package cz.dorvezo.libsoftphone.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What to do with a number: put it in the dialer, or call it.
 */
public enum DialAction implements Parcelable {
    DIAL, CALL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<DialAction> CREATOR = new Creator<DialAction>() {
        @Override
        public DialAction createFromParcel(Parcel source) {
            return values()[source.readInt()];
        }

        @Override
        public DialAction[] newArray(int size) {
            return new DialAction[size];
        }
    };
}
