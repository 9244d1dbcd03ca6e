/*
 * Static helpers for the login and anti-addiction layer. They cover the saved login state and the
 * account id, token and user derived from it, trial-period checks, MD5 request signing, Base64
 * over custom tables, PEM certificate loading, toasts and app or network queries. Most methods
 * read CrashSdk.reporter's app context, so that context must be set before they are called.
 * getSavedState is the common source for getAccountId, getSessionToken, getCurrentUser and
 * isTrialValid, and each of them splits the state on "|". The click timestamps and flags are
 * static and shared by the whole process.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cocos.lib.MultiTaskRunnable;
import com.m3839.sdk.login.bean.HykbUser;
import com.newgame.NewCards.R;

import zenvario.ZenvaRioManager;
import zenvario.UserGrantController;
import zenvario.WindowHolder;
import zenvario.TimerState;

import app.crash.Base64Tables;
import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.crash.ReportConfig;
import app.login.LoginManager;
import app.login.LoginResultListener;
import app.login.LoginSdkHolder;
import app.common.ApplicationHolder;
import app.session.SessionMonitor;

import sdk.platform.BaseRequest;
import sdk.platform.LoginResultHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class SdkUtils {
    /**
     * Last time isDoubleClick ran, in epoch milliseconds; it is updated on every call.
     */
    public static long lastClickTime=0;
    public static long lastLoginClickTime = 0;
    public static boolean zenvaRioStarted = false;

    public static boolean sessionChecked = false;

    public static LoginResultHandler loginStateStore = null;

    public static LoginResultHandler startLoginHandler = null;

    /**
     * Acts only when reporter.ejection is non-zero. It points the shared session monitor's
     * callback (a mode-4 LoginResultListener) and activity at this activity, then starts the
     * WindowHolder tick task.
     */
    public static void startAntiCheatTimer(Activity activity){
        boolean sessionExpired = CrashSdk.reporter.ejection != 0;
        if (sessionExpired) {
            SessionMonitor anotherSession = ApplicationHolder.instance;
            anotherSession.callback = new LoginResultListener(activity,4);
            anotherSession.activity = activity;
            TimerState windowHolder = WindowHolder.state;
            // The isRunning guard keeps repeated calls from posting the tick task more than once.
            if (!windowHolder.isRunning) {
                windowHolder.handler.post(windowHolder.tickTask);
                windowHolder.isRunning = true;
                windowHolder.isPaused = false;
            }
        }
    }
    /**
     * Parses PEM text. Each block between a line containing "BEGIN CERTIFICATE" and one containing
     * "END CERTIFICATE" is Base64-decoded into an X.509 certificate and stored under the aliases
     * "0", "1", "2" in order. A block with no END line before end of input is not stored. If no
     * block completes, IllegalArgumentException is thrown.
     */
    public static KeyStore loadCertificates(InputStream inputStream) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // A KeyStore must be loaded before entries can be set; loading null creates an empty
        // store.
        ks.load(null);
        final BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
        int loaded = 0;
        String singleLine;
        while ((singleLine = bufReader.readLine()) != null) {
            if (singleLine.contains("BEGIN CERTIFICATE")) {
                StringBuilder builder = new StringBuilder();
                while ((singleLine = bufReader.readLine()) != null) {
                    if (singleLine.contains("END CERTIFICATE")) {
                        byte[] encoded = Base64.decode(builder.toString(), Base64.DEFAULT);
                        Certificate certificate = CertificateFactory.getInstance("X.509")
                                .generateCertificate(new ByteArrayInputStream(encoded));

                        ks.setCertificateEntry(Integer.toString(loaded++), certificate);
                        break;
                    }

                    // Only the body lines are collected, concatenated without separators, and
                    // decoded once the END line arrives.
                    builder.append(singleLine);
                }
            }
        }

        bufReader.close();
        if (loaded == 0) {
            throw new IllegalArgumentException("No CERTIFICATE found");
        }
        return ks;
    }


    /**
     * Builds a trust manager for the given store using the platform's default algorithm. It
     * accepts only the case where the factory yields exactly one X509TrustManager; any other
     * result throws IllegalStateException listing what was returned.
     */
    public static X509TrustManager createTrustManager(KeyStore certificateStore) throws KeyStoreException, NoSuchAlgorithmException {
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();

        TrustManagerFactory trustMgrFactory = TrustManagerFactory.getInstance(algorithm);
        trustMgrFactory.init(certificateStore);

        TrustManager[] trustManagers = trustMgrFactory.getTrustManagers();
        if (trustManagers.length == 1) {
            TrustManager trustManager = trustManagers[0];
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new IllegalStateException("Unexpected default trust managers:"
                + Arrays.toString(trustManagers));
    }

    /**
     * A null or empty message shows nothing. The text is parsed as HTML and shown in the custom
     * layout, centered. Because a Toast needs a Looper thread, showToastOnMainThread exists for
     * callers on other threads.
     */
    public static void showToast(Context context, String toastMsg) {
        if (!TextUtils.isEmpty(toastMsg)) {
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            View view = View.inflate(context, R.layout.hykb_common_toast, null);
            TextView showText = (TextView) view.findViewById(R.id.toast_txt);
            showText.setText(Html.fromHtml(toastMsg));
            toast.setView(view);
            toast.show();
        }
    }

    /**
     * Base64 解码
     */
    public static byte[] base64Decode(final byte[] base64Data) {
        // Table values of 0..63 are digits, -2 is treated as padding, -1 is skipped in every
        // state, and any other negative value rejects the input.
        final int[] decodabet = Base64Tables.decodeTable;
        final int decodeSize = 3;
        final int encodeSize = 4;

        // Upper bound of three bytes per four characters: 8 characters give 6 bytes. Skipped
        // characters and padding make the real output shorter, and it is trimmed at the end.
        final int len43 = base64Data.length * decodeSize / encodeSize;
        final byte[] bArray = new byte[len43];
        int outBuffPosn = 0;
        // number of characters read of the current group; 4 and 5 mean padding was seen
        int sxi = 0;
        int sbiEncode = 0;
        int j = 0;
        boolean bad = false;
        while (j < base64Data.length) {
            if (sxi == 0) {
                // Fast path: whole groups of four valid characters
                while (j + 4 <= base64Data.length) {
                    // Any negative table value ORed in sets the sign bit, while digits 0..63 only
                    // fill the low 24 bits. So sbiEncode < 0 sends these four characters to the
                    // slow path without advancing j. Example: digits 19, 22, 5, 46 give 0x4D616E,
                    // which becomes bytes 0x4D, 0x61, 0x6E.
                    sbiEncode = decodabet[base64Data[j] & 0xff] << 18 | decodabet[base64Data[j + 1] & 0xff] << 12 | decodabet[base64Data[j + 2] & 0xff] << 6 | decodabet[base64Data[j + 3] & 0xff];
                    if (sbiEncode < 0) {
                        break;
                    }
                    bArray[outBuffPosn + 2] = (byte) sbiEncode;
                    bArray[outBuffPosn + 1] = (byte) (sbiEncode >> 8);
                    bArray[outBuffPosn] = (byte) (sbiEncode >> 16);
                    outBuffPosn += 3;
                    j += 4;
                }
                // Input made only of complete valid groups ends here.
                if (j >= base64Data.length) {
                    break;
                }
            }
            // Slow path: one character at a time, with sxi tracking how many digits of the current
            // group are held.
            int digit = decodabet[base64Data[j] & 0xff];
            j++;
            if (sxi == 0) {
                if (digit >= 0) {
                    sxi++;
                    sbiEncode = digit;
                } else if (digit != -1) {
                    bad = true;
                    break;
                }
            } else if (sxi == 1) {
                if (digit >= 0) {
                    sbiEncode = sbiEncode << 6 | digit;
                    sxi++;
                } else if (digit != -1) {
                    bad = true;
                    break;
                }
            } else if (sxi == 2) {
                if (digit >= 0) {
                    sbiEncode = sbiEncode << 6 | digit;
                    sxi++;
                } else if (digit == -2) {
                    // Two digits plus padding hold 12 bits; the top 8 form one byte, and state 4
                    // then waits for the second pad.
                    bArray[outBuffPosn] = (byte) (sbiEncode >> 4);
                    outBuffPosn++;
                    sxi = 4;
                } else if (digit != -1) {
                    bad = true;
                    break;
                }
            } else if (sxi == 3) {
                if (digit >= 0) {
                    sbiEncode = sbiEncode << 6 | digit;
                    bArray[outBuffPosn + 2] = (byte) sbiEncode;
                    bArray[outBuffPosn + 1] = (byte) (sbiEncode >> 8);
                    bArray[outBuffPosn] = (byte) (sbiEncode >> 16);
                    outBuffPosn += 3;
                    sxi = 0;
                } else if (digit == -2) {
                    // Three digits plus padding hold 18 bits; the top 16 form two bytes. In state
                    // 5, only skipped characters may follow.
                    bArray[outBuffPosn + 1] = (byte) (sbiEncode >> 2);
                    bArray[outBuffPosn] = (byte) (sbiEncode >> 10);
                    outBuffPosn += 2;
                    sxi = 5;
                } else if (digit != -1) {
                    bad = true;
                    break;
                }
            } else if (sxi == 4) {
                // Once padding has started, a digit is rejected and only the second pad or skipped
                // characters are allowed.
                if (digit == -2) {
                    sxi++;
                } else if (digit != -1) {
                    bad = true;
                    break;
                }
            } else if (sxi == 5) {
                if (digit != -1) {
                    bad = true;
                    break;
                }
            }
        }
        if (!bad) {
            // At end of input, one lone digit cannot form a byte, and a single pad where two are
            // needed is also rejected. Unpadded tails of two or three digits are accepted and
            // flushed like padded ones.
            if (sxi == 1 || sxi == 4) {
                bad = true;
            } else if (sxi == 2) {
                bArray[outBuffPosn] = (byte) (sbiEncode >> 4);
                outBuffPosn++;
            } else if (sxi == 3) {
                bArray[outBuffPosn] = (byte) (sbiEncode >> 10);
                bArray[outBuffPosn + 1] = (byte) (sbiEncode >> 2);
                outBuffPosn += 2;
            }
        }
        if (bad) {
            throw new IllegalArgumentException("bad base-64");
        }
        // The buffer is returned as is when it was filled exactly; otherwise a copy trimmed to the
        // bytes written is returned.
        if (outBuffPosn == len43) {
            return bArray;
        }
        return Arrays.copyOf(bArray, outBuffPosn);
    }

    /**
     * Encodes using Base64Tables.encodeTable. Each full 3-byte group gives four characters, and a
     * 1- or 2-byte tail gives four more with '=' padding. Example: 5 input bytes give 4 + 4 = 8
     * output bytes.
     */
    public static byte[] base64Encode(byte[] bytes) {
        final byte[] dataULs = Base64Tables.encodeTable;
        final int lineLength = bytes.length;

        final int MAX_LINE_LENGTH = 19;
        int size = bytes.length / 3;
        size *= 4;
        // The remainder test adds one extra 4-byte slot for a trailing 1 or 2 bytes.
        byte[] data = new byte[lineLength % 3 > 0 ? size + 4 : size];

        int sourceCounter = 0;
        int destCounter = 0;
        // starts below zero and never counts down to zero, so no line break is written
        int lineCounter = -1;
        while (sourceCounter + 3 <= lineLength) {
            int group = (bytes[sourceCounter] & 0xff) << 16 | (bytes[sourceCounter + 1] & 0xff) << 8 | bytes[sourceCounter + 2] & 0xff;
            data[destCounter] = dataULs[group >> 18 & 0x3f];
            data[destCounter + 1] = dataULs[group >> 12 & 0x3f];
            data[destCounter + 2] = dataULs[group >> 6 & 0x3f];
            data[destCounter + 3] = dataULs[group & 0x3f];
            destCounter += 4;
            if (--lineCounter == 0) {
                data[destCounter++] = '\n';
                lineCounter = MAX_LINE_LENGTH;
            }
            sourceCounter += 3;
        }
        if (sourceCounter == lineLength - 1) {
            // one byte to do
            int group = (bytes[sourceCounter] & 0xff) << 4;
            data[destCounter] = dataULs[group >> 6 & 0x3f];
            data[destCounter + 1] = dataULs[group & 0x3f];
            data[destCounter + 2] = '=';
            data[destCounter + 3] = '=';
        } else if (sourceCounter == lineLength - 2) {
            // two bytes to do
            int group = (bytes[sourceCounter] & 0xff) << 10 | (bytes[sourceCounter + 1] & 0xff) << 2;
            data[destCounter] = dataULs[group >> 12 & 0x3f];
            data[destCounter + 1] = dataULs[group >> 6 & 0x3f];
            data[destCounter + 2] = dataULs[group & 0x3f];
            data[destCounter + 3] = '=';
        }
        return data;
    }


    /**
     * Null input returns null. The string is encoded from its default-charset bytes, and the
     * result is read back as US-ASCII. Every Java platform must support US-ASCII, so the
     * AssertionError path is not expected to run.
     */
    public static String base64EncodeString(String base64Data) {
        if (base64Data == null) {
            return null;
        }

        final byte[] b = base64Data.getBytes();
        try {
            return new String(base64Encode(b), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
    /**
     * Starts the anti-addiction flow. It logs, releases the login holder, reads the account id and
     * builds a mode-3 LoginResultListener. If the holder has a ZenvaRioManager, it sets the
     * listener, activity, reporter game id and platform id 1020 on it, and calls
     * checkAntiToken(0L).
     */
    public static void startZenvaRio(Activity activity){
        LogUtils.logInfo("", "anti start");
        LoginManager loginSdkHolder = LoginSdkHolder.instance;
        loginSdkHolder.release();
        SdkUtils.getAccountId();
        LoginResultListener finishCallback = new LoginResultListener(activity, 3);
        Object channelConfig = ReportConfig.config.context;
        ZenvaRioManager zenvaRioManager = loginSdkHolder.antiManager;
        if (zenvaRioManager != null) {
            String gameId = CrashSdk.reporter.gameId;
            zenvaRioManager.loginListener = finishCallback;
            zenvaRioManager.activity = activity;
            zenvaRioManager.gameId = gameId;
            zenvaRioManager.platformId = 1020;
            LogUtils.logInfo(zenvaRioManager.tag, "anti start ...");
            zenvaRioManager.checkAntiToken(0L);
            Activity activity2 = zenvaRioManager.activity;
            // The manager is registered for activity lifecycle callbacks on the activity's
            // Application, so it hears about every activity, not just this one.
            if (activity2 != null) {
                Application application = activity2.getApplication();
                application.registerActivityLifecycleCallbacks(zenvaRioManager);
            }
        }
    }

    /**
     * Reads the version code of a fixed package; API 28 and later use the long code, older
     * versions use the int field. If the package is missing or any lookup fails, the code stays
     * -1. So with a positive threshold, the result is true only when the package is installed at
     * or above that version.
     */
    public static boolean isAppVersionAtLeast(long mechanicSpecified, Activity activity) {
        long localApplicationId = -1L;
        try {
            PackageInfo localPackageInfo = activity.getPackageManager().getPackageInfo("com.xmcy.hykb", 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                localApplicationId = localPackageInfo.getLongVersionCode();
            } else {
                localApplicationId = localPackageInfo.versionCode;
            }
        } catch (Exception localException) {
        } catch (NoSuchMethodError localNoSuchMethodError) {
        }
        if (localApplicationId >= mechanicSpecified) {
            return true;
        }
        return false;
    }
    /**
     * 获取最后一次登录用户
     */
    public static HykbUser getCurrentUser() {
        if (CrashSdk.reporter.initialized.get()) {
            // 获取登录信息
            String openId = getSavedState();
            HykbUser hykbUser = null;
            if (!TextUtils.isEmpty(openId)) {
                String[] openIds = openId.split("\\|");
                if (openIds != null && openIds.length > 0) {
                    hykbUser = new HykbUser(openIds[0], getNickname(), openIds[1], openIds[2]);
                    UserGrantController loginCallback = LoginSdkHolder.instance.loginCallback;
                    // The grant code is copied from the current login callback, or null when there
                    // is none.
                    hykbUser.e = loginCallback != null ? loginCallback.grantCode : null;
                }
            }

            return hykbUser;
        }

        return null;
    }
    /**
     * Looks the resource up by name in this app's package; getIdentifier returns 0 when it is not
     * found.
     */
    public static int getResourceId(Context context, String resName,
                                    String resType) {
        return context.getResources().getIdentifier(resName,
                resType, context.getPackageName());
    }

    /**
     * Returns the second "|" field of the saved state, for example "tk" for "u1|tk|x", or "" when
     * nothing is saved. A non-empty state needs at least two fields.
     */
    public static String getSessionToken(){
        String token="";
        // 获取登录信息
        String openId = getSavedState();
        if (!TextUtils.isEmpty(openId)) {
            String[] openIds = openId.split("\\|");
            if(openIds!=null &&openIds.length>0){
                token=openIds[1];
            }

        }

        return token;
    }

    /**
     * Returns the first "|" field, for example "u1" for "u1|tk|x". A state without "|" is returned
     * whole, and "" is returned when nothing is saved.
     */
    public static String getAccountId() {
        String accountId="";
        // 获取登录信息
        String openId = getSavedState();
        if (!TextUtils.isEmpty(openId)) {
            String[] openIds = openId.split("\\|");
            if(openIds!=null &&openIds.length>0){
                accountId=openIds[0];
            }
        }
        return accountId;
    }

    /**
     * Reads a per-account int from the login preferences, keyed by the account id itself. It is 0
     * when there is no account or no entry.
     */
    public static int getSavedCount() {
        int count = 0;
        String accountId = getAccountId();
        if (TextUtils.isEmpty(accountId)) {
            return count;
        }
        count = CrashSdk.reporter.appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), Context.MODE_PRIVATE).getInt(accountId, 0);
        return count;
    }
    /**
     * Nickname stored under "nick" in the same login preferences file; "" when absent.
     */
    public static String getNickname(){
        String nick = CrashSdk.reporter.appContext.getSharedPreferences(
                BaseRequest.getLoginPrefsName(), Context.MODE_PRIVATE).
                getString("nick", "");
        return nick;
    }

    /**
     * Every read of the saved state is also appended to the day's log file through LogUtils.
     */
    public static String getSavedState(){
        String state = BaseRequest.loadState(CrashSdk.reporter.appContext);
        LogUtils.logInfo("", "state:" + state);
        return state;
    }

    /**
     * Joins the fields as gameId!userId!path!timeStamp@appKey, takes the 32-character MD5 hex and
     * keeps characters 2 to 25, which is 24 characters. Example: "g", "u", "/p", "1", "k" hash the
     * string "g!u!/p!1@k". The log line leaves out appKey.
     */
    public static String buildSign(String gameId, String userId,String path, String timeStamp, String appKey){
        LogUtils.logInfo("", "gameId："+gameId+",userId："+userId+",path:"+path+",timeStamp:"+timeStamp);
        String token = gameId+"!"+userId+ "!" + path + "!" + timeStamp + "@" + appKey;
        return SdkUtils.md5(token).substring(2, 26);
    }

    /**
     * 获取应用版本号
     *
     * @return 返回-1表示出错
     */
    public static long getVersionCode(Context context,String packageName) {
        long versionCode = -1;
        try {
            PackageInfo localPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = localPackageInfo.getLongVersionCode();
            } else {
                versionCode = localPackageInfo.versionCode;
            }
        } catch (Exception localException) {
            return -1L;
        } catch (NoSuchMethodError localNoSuchMethodError) {
            return -1L;
        }
        return versionCode;
    }
    /**
     * 检测当前网络是否可用
     *
     * @return true 可用 false 不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo;
            if (connectivityManager == null) {
                networkInfo = null;
            } else {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }

            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否在800毫秒内进行连续快速点击
     *
     * @return boolean true 连续快速点击 false 非连续快速点击
     */
    public static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        // 800毫秒内进行多次点击无效
        boolean isClick;
        isClick = currentTime - lastClickTime < 800L;
        lastClickTime = currentTime;
        return isClick;
    }
    /**
     * startLogin's own 800 ms throttle. It keeps its own time because login(), which startLogin
     * calls right after, checks isDoubleClick.
     */
    public static synchronized boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick = currentTime - lastLoginClickTime < 800L;
        lastLoginClickTime = currentTime;
        return isClick;
    }
    /**
     * Uses reflection on the hidden ServiceManager to get the "wifi" service object. It then
     * checks whether that object's class loader description contains either of two fixed package
     * names. Any exception, including blocked hidden-API access or a null service, is printed and
     * gives false.
     */
    public static boolean isQuickPlayHost(Context context) {
        boolean result = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressLint("PrivateApi") Class<?> serviceManager = classLoader.loadClass("android.os.ServiceManager");
            Method getService = serviceManager.getDeclaredMethod("getService", String.class);
            getService.setAccessible(true);
            Object wifiService = getService.invoke(serviceManager, "wifi");
            String className = wifiService.getClass().getClassLoader().toString();
            result = className.contains("com.hykb.yuanshenmap") || className.contains("com.xmcy.hykb");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With "from_paid" set, any non-empty saved state is valid. Otherwise code is a number of days
     * counted from the stored "timestamp", which is in seconds. Example: timestamp 1000 and code 2
     * give expireTime 1000 + 172800 = 173800, valid for current times strictly between 1,000,000
     * ms and 173,800,000 ms.
     */
    public static boolean isTrialValid(int code) {
        CrashReporter platformParam = CrashSdk.reporter;
        boolean fromPaid = platformParam.appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), Context.MODE_PRIVATE).getBoolean("from_paid", false);
        if (fromPaid) {
            if(TextUtils.isEmpty(getSavedState())){
                return false;
            }
        } else {
            if(TextUtils.isEmpty(getSavedState())||code <= 0){
                return false;
            }
            long deadline = platformParam.appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), Context.MODE_PRIVATE).getLong("timestamp", 0);
            long expireTime = (long) code * 24 * 60 * 60 + deadline;
            long currentTime = System.currentTimeMillis();
            LogUtils.logInfo("HykbPlatform", "validity:" + code + ",firstTime:" + deadline + ",expireTime:" + expireTime + ",currentTime:" + currentTime);
            // The stored times are in seconds and currentTimeMillis is in milliseconds, hence the
            // ×1000. A zero timestamp, expiry reached, or a first time not yet in the past are all
            // rejected.
            if (deadline <= 0 || expireTime * 1000 <= currentTime || deadline * 1000 >= currentTime) {
                return false;
            }
        }
        return true;
    }
    /**
     * Finishes the activity, then kills the other listed running processes. The current process is
     * skipped, so it keeps running after the activity closes.
     */
    public static void exitApp(Activity activity) {
        if (activity!=null) {
            Context applicationContext = activity.getApplicationContext();
            //退出游戏
            activity.finish();
            ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                    if (processInfo.pid != android.os.Process.myPid()) {
                        android.os.Process.killProcess(processInfo.pid);
                    }
                }
            }
        }
    }
    /**
     * Returns lower-case hex, two digits per byte, so 16 bytes always give 32 characters; 0x0A
     * becomes "0a". Input empty by BaseRequest.isEmpty gives "". Text bytes use the default
     * charset.
     */
    public static String md5(String text) {
        if (BaseRequest.isEmpty(text)) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(text.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte value : digest) {
                String hex = Integer.toHexString(value & 0xff);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * 使用其他应用打开url
     *
     * @param context 上下文
     * @param url     需要打开的url
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            context.startActivity(intent);
        } else {
            LogUtils.logInfo("AppUtils", "无法打开url：" + url);
        }
    }
    /**
     * Shows the toast directly on the main thread. From other threads, the context and message are
     * posted through ThreadHelper in a MultiTaskRunnable with mode 8.
     */
    public static void showToastOnMainThread(Context context, String toastMsg) {
        boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (isMainThread) {
            showToast(context, toastMsg);
        } else {
            ThreadHelper.post(new MultiTaskRunnable(context, toastMsg, 8));
        }
    }

    /**
     * Left for subclasses to supply; none of the static helpers here call it.
     */
    public abstract List verifyChain(String host, List certificates) throws SSLPeerUnverifiedException;
}
