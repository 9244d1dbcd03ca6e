/*
 * With only the default constructor, show starts as false and func as null until set. The reader
 * has to turn the written byte back into a boolean, with 1 as true, before it reads func.
 */
package zenvario;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The close button of an anti-addiction popup. show is written as one byte, 1 or 0, and
 * ParcelableFactory type 0 reads the fields back in this order.
 */
public final class PopupConfig implements Parcelable {

    public boolean show;
    public String func;

    public static final Parcelable.Creator<PopupConfig> CREATOR = new ParcelableFactory(0);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.show ? 1 : 0));
        dest.writeString(this.func);
    }
}
