/*
 * Stored login user record read from JSON, with a toString that hides the token so the record can
 * be logged.
 */
package app.login;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo {
    public String userId;
    public String nick;
    public String type;
    public String token;
    public String avatar;
    public int consumption;

    public static UserInfo fromJson(String json) {
        // Empty or unparseable JSON yields a UserInfo with null strings and consumption 0, so
        // callers check userId for emptiness rather than for null.
        if (TextUtils.isEmpty(json)) {
            return new UserInfo();
        }
        try {
            JSONObject obj = new JSONObject(json);
            // optString and optInt turn absent keys into "" and 0, so a record that parses never
            // has null fields.
            String userId = obj.optString("userId");
            String nick = obj.optString("nick");
            String type = obj.optString("type");
            String token = obj.optString("token");
            String avatar = obj.optString("avatar");
            int consumption = obj.optInt("consumption");

            UserInfo userInfo = new UserInfo();
            userInfo.avatar = avatar;
            userInfo.userId = userId;
            userInfo.nick = nick;
            userInfo.type = type;
            userInfo.token = token;
            userInfo.consumption = consumption;
            return userInfo;
        } catch (JSONException e) {
            return new UserInfo();
        }
    }

    @Override
    public final String toString() {
        return "UserInfo{userId='" + userId + "', nick='" + nick + "', type='" +
                type + "', token='***', avatar='" + avatar + "', consumption=" + consumption + "}";
    }
}
