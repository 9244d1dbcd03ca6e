/*
 * Hands a login off to the game box app's authorization screen and turns its answer into a granted
 * user or a login failure. startAuthorize runs from onCreate. It pauses the shared TimerState and
 * builds an explicit intent with the game's identity and a hash of this app's signing certificate.
 * For box versions 383 and up the intent also carries the last stored user. It then starts the
 * intent with request code 1001, or reports a cancellation itself if nothing resolves.
 * onActivityResult reads callback.manager's UserGrantController and either grants the user or
 * fails the login through the LoginManager presenter, restarting the timer on some failures.
 */
package app.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import app.common.ApplicationHolder;
import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.presenter.ActivityPresenter;
import app.util.LogUtils;
import app.util.SdkUtils;
import zenvario.TimerState;
import zenvario.UserGrantController;
import zenvario.WindowHolder;
import sdk.platform.BaseRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthorizeFragment extends Fragment {
    /**
     * Needs to be set before the result of request 1001 arrives; while it is null, that result is
     * dropped and no grant or failure is reported.
     */
    public LoginSessionHolder callback;

    public AuthorizeFragment() {}

    /**
     * Without a game id there is no app_id to send, so it returns before touching the timer or
     * launching anything.
     */
    public final void startAuthorize() {
        final SharedPreferences sharedPreferences;

        CrashReporter reporter = CrashSdk.reporter;
        String gameId = reporter.gameId;
        if (TextUtils.isEmpty(gameId)) {
            LogUtils.logError("login", "SDK未进行初始化或者SDK初始化配置信息获取失败！");
            return;
        }
        ApplicationHolder.instance.getClass();
        // Stops the shared timer before leaving for the other app: isRunning is cleared, isPaused
        // is set and any pending tickTask is removed, so no tick fires during authorization.
        TimerState timerState = WindowHolder.state;
        timerState.isRunning = false;
        timerState.isPaused = true;
        timerState.handler.removeCallbacks(timerState.tickTask);
        final Intent intent = new Intent();
        // orientation 1, or an installed app below version 383, selects the first activity.
        // Otherwise the Hor variant is used.
        if (CrashReporter.orientation == 1 || !SdkUtils.isAppVersionAtLeast(383L, getActivity())) {
            intent.setComponent(new ComponentName("com.xmcy.hykb", "com.xmcy.hykb.app.ui.mine.AuthorizeUserActivity"));
        } else {
            intent.setComponent(new ComponentName("com.xmcy.hykb", "com.xmcy.hykb.app.ui.mine.AuthorizeUserHorActivity"));
        }
        // The game id, name and icon from the reporter go out under the app_id, app_name and
        // app_icon keys.
        intent.putExtra("app_id", gameId);
        intent.putExtra("app_name", reporter.gameName);
        intent.putExtra("app_icon", reporter.gameIcon);
        // getActivity() must be non-null here, which holds when this runs from onCreate of an
        // attached fragment.
        Context activity = getActivity();
        String packageName = activity.getApplicationContext().getPackageName();
        Signature[] signatures;
        try {
            // Only the first signature is hashed below.
            signatures = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            signatures = null;
        }
        byte[] certBytes = signatures[0].toByteArray();
        // SHA1 fingerprint of the app signing certificate as lowercase hex
        String signatureDigest;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            if (digest != null) {
                byte[] hash = digest.digest(certBytes);
                StringBuilder builder = new StringBuilder();
                for (byte b : hash) {
                    // ORing in 0x100 makes every byte three hex digits, and substring(1, 3) keeps
                    // the last two, so leading zeros survive: byte -1 gives 0x1ff and "ff", byte
                    // 10 gives 0x10a and "0a".
                    builder.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
                }
                signatureDigest = builder.toString();
            } else {
                signatureDigest = "error!";
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            signatureDigest = "error!";
        }
        LogUtils.logInfo("mgame", signatureDigest);
        // sign_info is SdkUtils.md5 of a decoded constant prefix followed by the hex fingerprint;
        // an "error!" fingerprint is hashed the same way.
        intent.putExtra("sign_info", SdkUtils.md5(new String(SdkUtils.base64Decode("U0ZsTFFpdE1UMGRKVGcK".getBytes())) + signatureDigest));
        intent.putExtra("user_info_sdk_quest", "login_from_purchasesdk");
        // Same version check as the activity choice above, so older box apps receive no last-user
        // extras.
        if (SdkUtils.isAppVersionAtLeast(383L, getActivity())) {
            sharedPreferences = CrashSdk.reporter.appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0);
            // A missing record reads as "", which fromJson turns into an empty UserInfo whose
            // empty userId skips this block.
            String string = sharedPreferences.getString("user_last_record", "");
            UserInfo lastUser = UserInfo.fromJson(string);
            if (!TextUtils.isEmpty(lastUser.userId)) {
                LogUtils.logInfo("login", lastUser.toString());
                // Only avatar, uid and nickname are forwarded as JSON; token and type are not
                // sent. If building the JSON throws, the extra is an empty string, but consumption
                // is still sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("avatar", lastUser.avatar);
                    jsonObject.put("uid", lastUser.userId);
                    jsonObject.put("nickname", lastUser.nick);
                    string = jsonObject.toString();
                } catch (JSONException e) {
                    LogUtils.logInfo("login", "getLastUserInfo e = " + e.getMessage());
                    string = "";
                }
                intent.putExtra("user_info_sdk_json", string);
                int consumption = lastUser.consumption;
                intent.putExtra("user_info_sdk_consumption", consumption);
                LogUtils.logInfo("mgame", "user_info_sdk_consumption = " + consumption);
            }
        }
        // When nothing resolves, a toast replaces the launch and the login ends as a cancelled
        // result does: failure 2003, and the timer restarts.
        if (getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivityForResult(intent, 1001);
            return;
        }
        Context context = CrashSdk.reporter.appContext;
        if (context != null) {
            SdkUtils.showToastOnMainThread(context, "无法唤起游戏盒app");
        }
        onActivityResult(1001, Activity.RESULT_CANCELED, null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results of any other request code are only passed to the superclass.
        if (requestCode == 1001) {
            LoginSessionHolder loginSessionHolder = this.callback;
            if (loginSessionHolder != null) {
                UserGrantController userGrantController = loginSessionHolder.manager.loginCallback;
                userGrantController.getClass();
                String message = "checkLoginActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode;
                String tag = userGrantController.tag;
                LogUtils.logInfo(tag, message);
                ActivityPresenter activityPresenter = userGrantController.view;
                // 100 is the box's success code. It needs a non-null intent, and userId, type,
                // token and nick must all be non-empty, while avatar may be empty and consumption
                // defaults to 0.
                if (resultCode == 100 && intent != null) {
                    String userId = intent.getStringExtra("user_info_sdk_id");
                    String token = intent.getStringExtra("user_info_sdk_token");
                    String type = intent.getStringExtra("user_info_sdk_type");
                    String nick = intent.getStringExtra("user_info_sdk_nick");
                    String avatar = intent.getStringExtra("user_info_sdk_avatar");
                    int consumption = intent.getIntExtra("user_info_sdk_consumption", 0);
                    LogUtils.logInfo(tag, "uid：" + userId + "，token：***，type：" + type + ",nick：" + nick + ", consumption = " + consumption);
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(nick)) {
                        LogUtils.logInfo(tag, "checkLoginActivityResult checkUser");
                        userGrantController.grantUser(userId, nick, type, token, avatar, consumption);
                        return;
                    }
                    ((LoginManager) activityPresenter).onLoginFailed(2004, "");
                    LogUtils.logInfo(tag, "checkLoginActivityResult onLoginFailure");
                    BaseRequest.reportLoginAuthFailure(2004, "用户数据异常:uid=" + userId + ",type=" + type + ",token=" + token + ",nick=" + nick);
                    return;
                }
                // 2002 passes the box's own failure message on with the same code, both to the
                // presenter and to the failure report.
                if (resultCode == 2002 && intent != null) {
                    String failMsg = intent.getStringExtra("user_info_sdk_failmsg");
                    ((LoginManager) activityPresenter).onLoginFailed(resultCode, failMsg);
                    // The timer resumes only when SdkUtils.getAccountId() is non-empty and it is
                    // not already running, so tickTask is never posted twice.
                    if (!TextUtils.isEmpty(SdkUtils.getAccountId())) {
                        ApplicationHolder.instance.getClass();
                        TimerState timerState = WindowHolder.state;
                        if (!timerState.isRunning) {
                            timerState.handler.post(timerState.tickTask);
                            timerState.isRunning = true;
                            timerState.isPaused = false;
                        }
                    }
                    BaseRequest.reportLoginAuthFailure(resultCode, failMsg);
                    return;
                }
                ((LoginManager) activityPresenter).onLoginFailed(2003, "");
                if (!TextUtils.isEmpty(SdkUtils.getAccountId())) {
                    ApplicationHolder.instance.getClass();
                    TimerState timerState = WindowHolder.state;
                    if (!timerState.isRunning) {
                        timerState.handler.post(timerState.tickTask);
                        timerState.isRunning = true;
                        timerState.isPaused = false;
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Adding the fragment is enough to start the flow, since authorization begins as soon as
        // it is created.
        startAuthorize();
    }

    public AuthorizeFragment(int i) {}
}
