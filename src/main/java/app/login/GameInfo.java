package app.login;

import app.crash.CrashReporter;
import app.crash.CrashSdk;

import org.json.JSONObject;

public final class GameInfo {
    public String gameName;
    public String gameIcon;
    public int validity;
    public int ejection;
    public String maintenanceContent;

    /**
     * Missing fields read as empty strings or 0. A "close" object, when present, overwrites
     * networkErrorTip and closeTips on the shared CrashReporter with its content and tips.
     */
    public final void fillFromJson(JSONObject obj) {
        this.gameName = obj.optString("gameName");
        this.gameIcon = obj.optString("gameIcon");
        this.validity = obj.optInt("validity");
        this.ejection = obj.optInt("ejection");
        JSONObject close = obj.optJSONObject("close");
        if (close != null) {
            CrashReporter crashReporter = CrashSdk.reporter;
            crashReporter.networkErrorTip = close.optString("content");
            crashReporter.closeTips = close.optString("tips");
        }
    }
}
