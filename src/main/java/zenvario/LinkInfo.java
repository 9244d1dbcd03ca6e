/*
 * Three strings, any of which may be null, are written as name, url, target. The factory's reader
 * must take them in the same order, and a new field has to be added on both sides.
 */
package zenvario;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The detail link of an anti-addiction popup: the text shown and the url it opens.
 * ParcelableFactory reads the fields back in this order for any type past 4.
 */
public final class LinkInfo implements Parcelable {

    public String name;
    public String url;
    public String target;

    public static final Parcelable.Creator<LinkInfo> CREATOR = new ParcelableFactory(5);

    public LinkInfo() {
    }

    public LinkInfo(String name, String url, String target) {
        this.name = name;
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
        dest.writeString(this.url);
        dest.writeString(this.target);
    }
}
