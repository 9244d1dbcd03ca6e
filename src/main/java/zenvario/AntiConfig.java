/*
 * Turns the anti-addiction JSON from the server into plain fields and three groups of dialog
 * configs: a pop list, a countdown list and an optional offline dialog. parseConfig is the single
 * entry point. On each call it overwrites the scalar fields and replaces both lists with new ones,
 * so callers should read the lists only after it returns. Every dialog entry is built from the
 * same title, content, tips, link, buttons, "final" timer and close-button keys. Pop entries also
 * carry a switch-account button and before-start countdown text.
 */
package zenvario;

import java.util.ArrayList;

import app.util.LogUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Anti-addiction configuration parsed from the server response.
 */
public final class AntiConfig {

    /**
     * Taken from idcard_status; optInt yields 0 when the key is absent or not numeric, as for the
     * other int fields.
     */
    public int idcardStatus;
    public int interval;

    /**
     * Both lists hold AntiDialogConfig objects in the order of their JSON arrays.
     */
    public ArrayList popList;
    public ArrayList countdownList;
    public AntiDialogConfig offlineConfig;
    public int timeRemaining;
    public String token;

    /**
     * A null json leaves every field as it was, including lists from an earlier call. With
     * non-null json, both lists are always new, so a missing array gives an empty list rather than
     * a stale one. offlineConfig is replaced only when "offline" is present, so an earlier offline
     * config survives a response that lacks it.
     */
    public final void parseConfig(JSONObject json) {
        if (json != null) {
            this.idcardStatus = json.optInt("idcard_status");
            this.interval = json.optInt("interval");
            json.optInt("playtime");
            this.timeRemaining = json.optInt("time_remaining");
            this.token = json.optString("token");
            JSONArray popArray = json.optJSONArray("pop_config");
            this.popList = new ArrayList();
            if (popArray != null) {
                int length = popArray.length();
                LogUtils.logInfo("parsePopConfig", "1111111111111111 len:" + length);
                for (int i = 0; i < length; i++) {
                    LogUtils.logInfo("parsePopConfig", "222");
                    JSONObject item = popArray.optJSONObject(i);
                    AntiDialogConfig dialogConfig = new AntiDialogConfig();
                    // The JSON key type maps to status.
                    dialogConfig.status = item.optInt("type");
                    dialogConfig.onlyFirst = item.optInt("only_first");
                    dialogConfig.moment = item.optInt("moment");
                    dialogConfig.title = item.optString("title");
                    dialogConfig.content = item.optString("content");
                    dialogConfig.parseTips(item.optJSONArray("tips"));
                    dialogConfig.parseLink(item.optJSONObject("link"));
                    dialogConfig.parseButtons(item.optJSONArray("buttons"));
                    dialogConfig.parseTimer(item.optJSONObject("final"));
                    dialogConfig.parseCloseButton(item.optJSONObject("close_button"));
                    // The switch-account button is read only for pop entries. When it is absent,
                    // switchAccount keeps its default, and the dialog's switch action does nothing
                    // unless a config with show set to true was stored.
                    JSONObject switchButton = item.optJSONObject("switch_account_button");
                    if (switchButton != null) {
                        boolean show = switchButton.optBoolean("show");
                        String func = switchButton.optString("func");
                        String name = switchButton.optString("name");
                        SwitchAccountConfig switchAccountConfig = new SwitchAccountConfig();
                        switchAccountConfig.enabled = show;
                        switchAccountConfig.text = name;
                        switchAccountConfig.func = func;
                        dialogConfig.switchAccount = switchAccountConfig;
                    }
                    // before_start is stored in remainingSeconds, the same field
                    // AntiPopupCallback.onTimeUpdate later overwrites with the live remaining time
                    // before the dialog redraws its policy tip.
                    dialogConfig.remainingSeconds = item.optInt("before_start");
                    dialogConfig.beforeStartTemplate = item.optString("before_start_text");
                    dialogConfig.minSecTemplate = item.optString("before_start_format");
                    LogUtils.logInfo("parsePopConfig", "333");
                    this.popList.add(dialogConfig);
                    LogUtils.logInfo("parsePopConfig", "333 size:" + this.popList.size());
                }
            }
            // Countdown entries carry only the common fields, with no switch-account or
            // before-start values. applyConfig appends these entries to the heartbeat timer's
            // pending list.
            JSONArray countdownArray = json.optJSONArray("countdown");
            this.countdownList = new ArrayList();
            if (countdownArray != null) {
                int length = countdownArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = countdownArray.optJSONObject(i);
                    AntiDialogConfig dialogConfig = new AntiDialogConfig();
                    dialogConfig.status = item.optInt("type");
                    dialogConfig.onlyFirst = item.optInt("only_first");
                    dialogConfig.moment = item.optInt("moment");
                    dialogConfig.title = item.optString("title");
                    dialogConfig.content = item.optString("content");
                    dialogConfig.parseTips(item.optJSONArray("tips"));
                    dialogConfig.parseLink(item.optJSONObject("link"));
                    dialogConfig.parseButtons(item.optJSONArray("buttons"));
                    dialogConfig.parseTimer(item.optJSONObject("final"));
                    dialogConfig.parseCloseButton(item.optJSONObject("close_button"));
                    this.countdownList.add(dialogConfig);
                }
            }
            // The offline dialog is a single object, not an array, and is parsed with the same
            // common fields as a countdown entry.
            JSONObject offline = json.optJSONObject("offline");
            if (offline != null) {
                this.offlineConfig = new AntiDialogConfig();
                this.offlineConfig.status = offline.optInt("type");
                this.offlineConfig.onlyFirst = offline.optInt("only_first");
                this.offlineConfig.moment = offline.optInt("moment");
                this.offlineConfig.title = offline.optString("title");
                this.offlineConfig.content = offline.optString("content");
                this.offlineConfig.parseTips(offline.optJSONArray("tips"));
                this.offlineConfig.parseLink(offline.optJSONObject("link"));
                this.offlineConfig.parseButtons(offline.optJSONArray("buttons"));
                this.offlineConfig.parseTimer(offline.optJSONObject("final"));
                this.offlineConfig.parseCloseButton(offline.optJSONObject("close_button"));
            }
        }
    }
}
