/*
 * Holds the settings for one prompt, filled from server JSON by the parse methods and carried
 * between components as a Parcelable. Each parse method turns one JSON node into a nested value
 * (buttons, close button, tips, timer, link) and uses org.json opt getters, so missing keys become
 * "", 0 or false instead of throwing. writeToParcel writes the fields in a fixed order, and
 * ParcelableFactory type 1 reads them back in that order, so the two must always be changed
 * together.
 */
package zenvario;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 防沉迷弹窗和配置
 */
public final class AntiDialogConfig implements Parcelable {

    public int status;
    public int onlyFirst;
    public int moment;

    public String title;
    public String content;
    public ArrayList tips;
    public LinkInfo link;
    public ArrayList buttons;
    public TimerConfig timer;
    public PopupConfig closeButton;
    public SwitchAccountConfig switchAccount;

    /**
     * Read by bindPolicyTip, which splits it into minutes and seconds.
     */
    public int remainingSeconds;	//单位：秒
    public String beforeStartTemplate;
    public String minSecTemplate;

    /**
     * Code 1 selects the AntiDialogConfig branch of ParcelableFactory.
     */
    public static final Parcelable.Creator<AntiDialogConfig> CREATOR = new ParcelableFactory(1);

    /**
     * Always replaces buttons with a new list, which stays empty when the array is null. Entries
     * keep the JSON order, which bindConfig relies on to choose confirm and cancel.
     */
    public final void parseButtons(JSONArray buttonArr) {
        buttons = new ArrayList<>();
        if (buttonArr != null) {
            int count = buttonArr.length();
            for (int i = 0; i < count; i++) {
                JSONObject buttonObj = buttonArr.optJSONObject(i);
                String btnName = buttonObj.optString("name");
                String func = buttonObj.optString("func");
                JSONObject urlObj = buttonObj.optJSONObject("url_info");
                if (urlObj != null) {
                    String url = urlObj.optString("url");
                    String target = urlObj.optString("target");
                    buttons.add(new ButtonInfo(btnName, func, url, target));
                } else {
                    // Without url_info, url and target become "" rather than null.
                    buttons.add(new ButtonInfo(btnName, func, "", ""));
                }
            }
        }
    }

    /**
     * A null object leaves any earlier closeButton value as it was.
     */
    public final void parseCloseButton(JSONObject closeButtonObj) {
        if (closeButtonObj == null)
            return;
        boolean show = closeButtonObj.optBoolean("show");
        String func = closeButtonObj.optString("func");
        PopupConfig config = new PopupConfig();
        config.show = show;
        config.func = func;
        this.closeButton = config;
    }

    /**
     * Always replaces tips with a new list. A null array gives an empty list, which bindConfig
     * treats as no tips and hides the view.
     */
    public final void parseTips(JSONArray localTips) {
        tips = new ArrayList<>();
        if (localTips != null) {
            int count = localTips.length();
            for (int i = 0; i < count; i++) {
                String tip = localTips.optString(i);
                tips.add(tip);
            }
        }
    }

    /**
     * A null object leaves timer unchanged. Without url_info, url and target stay null, unlike
     * buttons and link, which use "".
     */
    public final void parseTimer(JSONObject timerObj) {
        if (timerObj == null)
            return;
        int time = timerObj.optInt("time");
        String func = timerObj.optString("func");
        JSONObject urlObj = timerObj.optJSONObject("url_info");
        if (urlObj != null) {
            String url = urlObj.optString("url");
            String target = urlObj.optString("target");
            TimerConfig config = new TimerConfig();
            config.time = time;
            config.func = func;
            config.url = url;
            config.target = target;
            this.timer = config;
        } else {
            TimerConfig config = new TimerConfig();
            config.time = time;
            config.func = func;
            this.timer = config;
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * A null object leaves link unchanged. Without url_info, the url is "", so bindConfig hides
     * the detail link.
     */
    public final void parseLink(JSONObject linkObj) {
        if (linkObj == null)
            return;
        String name = linkObj.optString("name");
        JSONObject urlObj = linkObj.optJSONObject("url_info");
        if (urlObj != null) {
            String url = urlObj.optString("url");
            String target = urlObj.optString("target");
            this.link = new LinkInfo(name, url, target);
        } else {
            this.link = new LinkInfo(name, "", "");
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeInt(this.onlyFirst);
        dest.writeInt(this.moment);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeStringList(this.tips);
        dest.writeParcelable(this.link, flags);
        dest.writeTypedList(this.buttons);
        dest.writeParcelable(this.timer, flags);
        dest.writeParcelable(this.closeButton, flags);
        dest.writeParcelable(this.switchAccount, flags);
        dest.writeString(this.beforeStartTemplate);
        dest.writeString(this.minSecTemplate);
        dest.writeInt(this.remainingSeconds);
    }
}
