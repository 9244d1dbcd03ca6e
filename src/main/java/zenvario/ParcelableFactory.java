/*
 * One Parcelable.Creator serves six parcelable types, chosen by the code given to the constructor:
 * 0 PopupConfig, 1 AntiDialogConfig, 2 TimerConfig, 3 SwitchAccountConfig, 4 ButtonInfo, and any
 * other value LinkInfo. Each branch of createFromParcel reads the fields in the order the matching
 * writeToParcel writes them, so adding or moving a field means changing both sides at the same
 * position. newArray uses the same mapping to size typed arrays.
 */
package zenvario;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 防沉迷弹窗和配置
 */
public final class ParcelableFactory implements Parcelable.Creator {

    public final int type;

    public ParcelableFactory(int i) {
        this.type = i;
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        switch (type) {
            case 0:
                PopupConfig config = new PopupConfig();
                // Booleans travel as a byte, and any non-zero value is read back as true, which
                // matches the 1/0 that the writers use.
                config.show = source.readByte() != 0;
                config.func = source.readString();
                return config;
            case 1:
                AntiDialogConfig config2 = new AntiDialogConfig();
                config2.status = source.readInt();
                config2.onlyFirst = source.readInt();
                config2.moment = source.readInt();
                config2.title = source.readString();
                config2.content = source.readString();
                // Reads the list written by writeStringList. A null written there comes back as
                // null.
                config2.tips = source.createStringArrayList();
                config2.link = (LinkInfo) source.readParcelable(LinkInfo.class.getClassLoader());
                // Read in the order writeToParcel writes them.
                config2.buttons = source.createTypedArrayList(ButtonInfo.CREATOR);
                config2.timer = (TimerConfig) source.readParcelable(TimerConfig.class.getClassLoader());
                config2.closeButton = (PopupConfig) source.readParcelable(PopupConfig.class.getClassLoader());
                config2.switchAccount = (SwitchAccountConfig) source.readParcelable(SwitchAccountConfig.class.getClassLoader());
                config2.beforeStartTemplate = source.readString();
                config2.minSecTemplate = source.readString();
                // Read last because writeToParcel writes it after the two templates.
                config2.remainingSeconds = source.readInt();
                return config2;
            case 2:
                TimerConfig config3 = new TimerConfig();
                config3.time = source.readInt();
                config3.func = source.readString();
                config3.url = source.readString();
                config3.target = source.readString();
                return config3;
            case 3:
                SwitchAccountConfig config4 = new SwitchAccountConfig();
                // Matches SwitchAccountConfig.writeToParcel: enabled as a byte, then text, then
                // func.
                config4.enabled = source.readByte() != 0;
                config4.text = source.readString();
                config4.func = source.readString();
                return config4;
            case 4:
                ButtonInfo info = new ButtonInfo();
                info.name = source.readString();
                info.func = source.readString();
                info.url = source.readString();
                info.target = source.readString();
                return info;
            // Any code outside 0 to 4, such as 5 or -1, falls through to LinkInfo.
            default:
                LinkInfo link = new LinkInfo();
                link.name = source.readString();
                link.url = source.readString();
                link.target = source.readString();
                return link;
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (type) {
            case 0:
                return new PopupConfig[size];
            case 1:
                return new AntiDialogConfig[size];
            case 2:
                return new TimerConfig[size];
            case 3:
                return new SwitchAccountConfig[size];
            case 4:
                return new ButtonInfo[size];
            default:
                return new LinkInfo[size];
        }
    }
}
