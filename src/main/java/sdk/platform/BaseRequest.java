/*
 * Provides helpers for the platform's HTTP calls and the abstract base whose onResponse and
 * onError funnel every outcome into handleResponse or handleError. The static helpers cover the
 * per-game login prefs file, query-string building, and error reports built from business and
 * common parameter maps for LogReporter. They also post the access-token request on
 * BackgroundExecutor. Several helpers read CrashSdk.reporter, so its appContext and gameId must be
 * set before they run.
 */
package sdk.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.lib.JsonPostTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

import app.callback.ApiCallback;
import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.util.BackgroundExecutor;
import app.util.LogUtils;
import app.util.SdkUtils;
import net.jalvovia.DefaultHttpManager;
import net.selladex.MethodInvoker;
import sdk.core.LogReporter;
import listener.ErrorListener;

/**
 * Base for platform HTTP requests. onResponse and onError send every outcome to handleResponse or
 * handleError, so subclasses never see an empty body or an uncaught parse exception.
 */
public abstract class BaseRequest implements ErrorListener {
    public static long lastRequestTime;
    public static Method reflectedMethod;

    /**
     * The login prefs file is per game: game id "123" gives "hykb_login_info123". Call this
     * only after CrashSdk.reporter.gameId is set, or "null" is appended instead.
     */
    public static String getLoginPrefsName() {
        return newStringBuilder("hykb_login_info").append(CrashSdk.reporter.gameId).toString();
    }

    /**
     * A new map is built on each call with the package name and two fixed version strings, so
     * callers can add keys without affecting other requests.
     */
    public static HashMap getCommonParams() {
        HashMap hashMap = new HashMap();

        hashMap.put("packageName", CrashSdk.reporter.appContext.getPackageName());
        hashMap.put("sdkVersion", "1.2.5.5");
        hashMap.put("operateSdkVersion", "1.4.4.4");

        return hashMap;
    }

    /**
     * requestUrl is sent empty. The business map tags the report as a login authorization failure
     * and pairs it with getCommonParams.
     */
    public static void reportLoginAuthFailure(int code, String message) {
        HashMap bizParams = new HashMap();
        bizParams.put("requestUrl", "");
        bizParams.put("errorCode", code);
        bizParams.put("errorMsg", message);
        bizParams.put("action", "快爆app授权失败");
        bizParams.put("bizType", "login");
        bizParams.put("sdkVersion", "1.2.5.5");
        LogReporter.report(bizParams, getCommonParams(), null);
    }

    public static void reportAntiRequestError(int code, String downloadUrl, String message) {
        HashMap bizParams = new HashMap();
        bizParams.put("requestUrl", downloadUrl);
        bizParams.put("errorCode", code);
        bizParams.put("errorMsg", message);
        bizParams.put("action", "防沉迷接口请求");
        bizParams.put("bizType", "anti");
        bizParams.put("sdkVersion", "1.1.4.0");
        CrashReporter reporter = CrashSdk.reporter;
        bizParams.put("fcm_switch", reporter.fcmSwitch);

        HashMap commonParams = new HashMap();
        commonParams.put("packageName", reporter.appContext.getPackageName());
        commonParams.put("sdkVersion", "1.1.4.0");
        commonParams.put("KBU", SdkUtils.base64EncodeString(SdkUtils.getSavedState()));

        LogReporter.report(bizParams, commonParams, null);
    }

    /**
     * Puts c, a, v, app_id (the reporter's game id), uid, type and user_token into the JSON body.
     * It then runs the post on BackgroundExecutor, so this method returns before any response
     * arrives. A JSONException from put is only printed, and the partly filled body is still sent.
     */
    public static void requestAccessToken(String uid, String type, String token, ApiCallback callback) {
        String str = "authgame";
        String str2 = "https://www.platform.example/";
        String str3 = "kuaibao/android/devsdk.php";
        String str4 = "https://api.platform.example/";
        String str5 = "getAccessToken";
        String str6 = "1546";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("c", str);
            jsonObject.put("a", str5);
            jsonObject.put("v", str6);
            jsonObject.put("app_id", CrashSdk.reporter.gameId);
            jsonObject.put("uid", uid);
            jsonObject.put("type", type);
            jsonObject.put("user_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The two base URLs go into handler and context. buildUrl then takes the script path, and
        // the request object is read back from invoker.first.
        ApiCallback params = new ApiCallback(7);
        params.handler = str4;
        params.context = str2;

        MethodInvoker invoker = new MethodInvoker(params);
        String url = invoker.buildUrl(str3);
        DefaultHttpManager request = (DefaultHttpManager) invoker.first;
        // callback and the same JSON body are handed to this MethodInvoker, which is passed to the
        // task as its listener.
        MethodInvoker listener = new MethodInvoker(invoker, callback, jsonObject, false);

        JsonPostTask task = new JsonPostTask(request, url, jsonObject, listener, 2);
        BackgroundExecutor.executor.execute(task);
    }

    public static void reportLoginVerifyError(int code, String str, String message) {
        HashMap bizParams = new HashMap();
        bizParams.put("requestUrl", str);
        bizParams.put("errorCode", code);
        bizParams.put("errorMsg", message);
        bizParams.put("action", "用户校验");
        bizParams.put("bizType", "login");
        bizParams.put("sdkVersion", "1.2.5.5");
        LogReporter.report(bizParams, getCommonParams(), null);
    }

    /**
     * Joins pairs with "&" in HashMap iteration order, which is not fixed. Each value is
     * URL-encoded after String.valueOf, so a null value is sent as "null"; keys are not encoded.
     * Example: {a=1, b=x y} can give "a=1&b=x+y". An empty map returns the empty string.
     */
    public static String buildQueryString(HashMap hashMap) {
        String paramsStr = "";
        if (hashMap.isEmpty()) {
            return paramsStr;
        }

        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (String key : (Set<String>) hashMap.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            LogUtils.logInfo("UrlUtils", "param key:" + key + ",value:" + hashMap.get(key));
            sb.append(key);
            sb.append("=");
            sb.append(URLEncoder.encode(String.valueOf(hashMap.get(key))));
        }

        return sb.toString();
    }

    /**
     * Returns null when the code is allowed and a message otherwise. Codes below 1000 or at 5000
     * and above are out of range, and 1004–1006 and 1012–2999 are reserved. Example: 1003 gives
     * null, 1005 gives the reserved message, 3000 gives null and 5000 gives the range message.
     */
    public static String checkErrorCode(int code) {
        String message = null;
        if (code < 1000 || code >= 5000) {
            message = "Code must be in range [1000,5000): " + code;
        } else if ((code >= 1004 && code <= 1006) || (code >= 1012 && code <= 2999)) {
            message = "Code " + code + " is reserved and may not be used.";
        }

        return message;
    }

    /**
     * Adding 0.5 before the int cast rounds half up for positive results. For example, 10 dp at
     * density 2.75 is 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Walks private fields by reflection: theNewElement on the reader, then theAtts, then its data
     * array and length. data holds five slots per attribute. The slot at offset 1 is compared with
     * str and the slot at offset 4 is returned. The first match wins; no match gives null, and any
     * reflective failure is logged and also gives null.
     */
    public static String getHtmlTagAttribute(XMLReader xMLReader, String str) {
        String value;
        try {
            Field theNewElementField = xMLReader.getClass().getDeclaredField("theNewElement");
            theNewElementField.setAccessible(true);
            Object theNewElement = theNewElementField.get(xMLReader);

            Field theAttsField = theNewElement.getClass().getDeclaredField("theAtts");
            theAttsField.setAccessible(true);
            Object theAtts = theAttsField.get(theNewElement);

            Field dataField = theAtts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(theAtts);

            Field lengthField = theAtts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int length = ((Integer) lengthField.get(theAtts)).intValue();

            value = null;
            for (int i = 0; i < length; i++) {
                if (str.equals(data[(i * 5) + 1])) {
                    value = data[(i * 5) + 4];
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("HtmlTagHelper", "handleTag: ", e);
            return null;
        }
        return value;
    }

    /**
     * For an empty map, buildQueryString returns the same "" literal, so the url comes back
     * unchanged. Otherwise "?" and the query are appended; for example, "a/b" with {k=v} gives
     * "a/b?k=v".
     */
    public static String appendQuery(String url, HashMap paramsMap) {
        String query = buildQueryString(paramsMap);
        String result = url;
        if (query != "") {
            result = url + "?" + query;
        }
        return result;
    }

    /**
     * Opening the asset is the existence test, and the opened stream is closed again. An
     * IOException means the asset is absent.
     */
    public static boolean assetExists(Context context, String name) {
        AssetManager am = context.getAssets();
        boolean needExist = false;
        try {
            InputStream in = am.open(name);
            if (in != null) {
                in.close();
                needExist = true;
            }
        } catch (IOException e) {
        }

        return needExist;
    }

    /**
     * True for null or zero length; a string of spaces counts as content.
     */
    public static boolean isEmpty(String str) {
        boolean z = true;
        if (str != null) {
            if (str.length() != 0) {
                z = false;
            } else {
                z = true;
            }
        }

        return z;
    }

    /**
     * GET and HEAD give false and every other name gives true. The match is case-sensitive, so
     * "get" gives true, and a null name throws NullPointerException.
     */
    public static boolean isNonIdempotentMethod(String str) {
        boolean z;
        if (str.equals("GET")) {
            z = false;
        } else if (str.equals("HEAD")) {
            z = false;
        } else {
            z = true;
        }

        return z;
    }

    /**
     * Reads "state" from the same per-game prefs file that putLoginPref writes. It is returned
     * after SdkUtils.base64Decode, as a String in the platform default charset.
     */
    public static String loadState(Context context) {
        SharedPreferences prefsReader = context.getSharedPreferences(getLoginPrefsName(), 0);
        String encoded = prefsReader.getString("state", "");
        String decoded = null;
        if (encoded != null) {
            decoded = new String(SdkUtils.base64Decode(encoded.getBytes()));
        }
        return decoded;
    }

    public static StringBuilder newStringBuilder(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        return sb;
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public static boolean putLoginPref(Context context, String key, String value) {
        SharedPreferences prefsWriter = context.getSharedPreferences(getLoginPrefsName(), 0);
        SharedPreferences.Editor editor = prefsWriter.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Decodes the stream as UTF-8 and joins lines without their terminators, so line breaks are
     * lost; "a\nb" reads back as "ab".
     */
    public static String readStreamToString(InputStream in) throws IOException {
        StringBuffer out = new StringBuffer();
        BufferedReader read = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        while (true) {
            String line = read.readLine();
            if (line == null) {
                break;
            }
            out.append(line);
        }
        read.close();
        return out.toString();
    }

    /**
     * XORs every byte the cursor visits with the key. xorIndex keeps counting across segments, so
     * a 3-byte key over two 2-byte segments uses key positions 0,1 then 2,0. Each pass seeks to
     * the end of the current segment, or to 0 when offset is -1, until seek returns -1. An offset
     * equal to the buffer size throws IllegalStateException, and an empty key throws
     * ArithmeticException from the modulo.
     */
    public static void xorStream(org.cocos2dx.okio.UnsafeCursor cursor, byte[] xor) {
        int xorSize = xor.length;
        int xorIndex = 0;
        long offset;
        do {
            byte[] b = cursor.data;
            int pos = cursor.start;
            int limit = cursor.end;
            while (pos < limit) {
                b[pos] = (byte) (b[pos] ^ xor[xorIndex % xorSize]);
                pos++;
                xorIndex++;
            }
            offset = cursor.offset;
            if (offset == cursor.buffer.size) {
                throw new IllegalStateException();
            }
        } while (cursor.seek((offset == -1L ? 0L : offset + (cursor.end - cursor.start))) != -1);
    }

    /**
     * A null or empty body and any exception thrown by handleResponse, including JSONException,
     * both become onError with code -1. For an exception, the message passed on can be null.
     */
    @Override
    public void onResponse(String data) {
        try{
            if (TextUtils.isEmpty(data)) {
                onError(-1, "服务端异常");
                return;
            }
            LogUtils.logInfo("HttpRequest", "响应数据："+data);

            handleResponse(data);
        }catch (Exception e){
            onError(-1, e.getMessage());
        }
    }

    /**
     * Logs the failure, then hands it to handleError, the route by which subclasses learn of every
     * failure.
     */
    @Override
    public void onError(int errorCode, String errorMsg) {
        LogUtils.logError("HttpRequest", "请求错误：code = " + errorCode + ", message = " + errorMsg);
        handleError(errorCode, errorMsg);
    }


    /**
     * Receives transport errors and every failure raised inside onResponse.
     */
    public abstract void handleError(int errorCode, String errorMsg);

    /**
     * Receives only non-empty bodies. Any exception thrown here reaches handleError as code -1
     * with the exception's message.
     */
    public abstract void handleResponse(String data) throws JSONException;
}
