/*
 * An int is written first, then three strings that may be null; the type-2 reader must call
 * readInt before reading any string, or every later field is misread. With only the default
 * constructor, time starts at 0 and the strings at null.
 */
package zenvario;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an anti-addiction popup does when its time runs out ("final"): the time, the action and an
 * optional url. ParcelableFactory type 2 reads the fields back in this order.
 */
public final class TimerConfig implements Parcelable {

    public int time;
    public String func;
    public String url;
    public String target;

    public static final Parcelable.Creator<TimerConfig> CREATOR = new ParcelableFactory(2);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.time);
        dest.writeString(this.func);
        dest.writeString(this.url);
        dest.writeString(this.target);
    }
}
