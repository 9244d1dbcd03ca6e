/*
 * Parcelable switch-account option read by bindConfig, which shows the row with text only when
 * enabled is true. writeToParcel writes enabled as a 1/0 byte, then text, then func, and
 * ParcelableFactory type 3 reads them back in that order.
 */
package zenvario;

import android.os.Parcel;
import android.os.Parcelable;

public final class SwitchAccountConfig implements Parcelable {

    public boolean enabled;
    public String text;
    public String func;

    public static final Parcelable.Creator<SwitchAccountConfig> CREATOR = new ParcelableFactory(3);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeString(this.text);
        dest.writeString(this.func);
    }
}
