/*
 * The four strings, any of which may be null, are written as name, func, url, target. The Creator
 * from ParcelableFactory(4) must read them back in exactly that order, so a new or reordered field
 * needs a change on both sides.
 */
package zenvario;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One button of an anti-addiction popup: its label, the action it runs (func) and an optional
 * url. ParcelableFactory type 4 reads the fields back in this order.
 */
public final class ButtonInfo implements Parcelable {

    public String name;
    public String func;
    public String url;
    public String target;

    public static final Parcelable.Creator<ButtonInfo> CREATOR = new ParcelableFactory(4);

    public ButtonInfo() {
    }

    public ButtonInfo(String name, String func, String url, String target) {
        this.name = name;
        this.func = func;
        this.url = url;
        this.target = target;
    }

    @Override
    public final int describeContents() {
        // 0, because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.func);
        dest.writeString(this.url);
        dest.writeString(this.target);
    }
}
