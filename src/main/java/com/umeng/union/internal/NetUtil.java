/*
 * Sends network requests for ad data and tracking. postData turns a JSON object into bytes, passes
 * them through CompressUtil.compress and then CryptoUtil.crypt keyed with the appkey bytes, and
 * POSTs the result. On a 200 reply it runs the same two utilities in reverse order before parsing
 * the JSON. pingUrl sends a GET to a tracking URL built by UrlBuilder and reports any non-200
 * outcome through EventReporter. loadBitmap downloads an image and shrinks it to the screen, and
 * loadBitmapAsync runs that on TaskExecutor; no state is shared between calls beyond the timeout
 * constants.
 */
package com.umeng.union.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;

import com.umeng.union.common.UMUnionLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetUtil {
    public static final String TAG = "Net";

    /**
     * Read timeout for both postData variants; pingUrl and loadBitmap use DEFAULT_TIMEOUT_MS for
     * reads instead.
     */
    public static final int READ_TIMEOUT_MS = 60 * 1000;
    public static final int DEFAULT_TIMEOUT_MS = 30 * 1000;
    public static final int CONNECT_TIMEOUT_MS = 30 * 1000;

    /**
     * POST请求，默认连接超时时间
     */
    public static JSONObject postData(JSONObject jo, String url, String appkey) {
        // Delegates with logging turned on, so request and response are logged whenever UMUnionLog
        // is enabled.
        return postData(jo, url, appkey, true);
    }

    /**
     * POST请求
     */
    public static JSONObject postData(JSONObject jo, String url, String appkey, boolean log) {
        // Every Throwable below, including checked IOException and JSONException, is caught and
        // rethrown unchanged through sneakyThrow, so callers get the original exception type
        // although this signature declares none.
        try {
            // 1 data json -> string
            String postStr = jo.toString();
            // 2 appkey string->byte
            byte[] appkeyBytes = appkey.getBytes();
            // 3 post data
            // 压缩
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Compression comes before crypt here, and the response path applies crypt and then
            // decompress; changing the order on one side only would break the pairing.
            CompressUtil.compress(postStr.getBytes(), buffer);
            // 加密
            byte[] encryptedPostData = CryptoUtil.crypt(buffer.toByteArray(), appkeyBytes);
            // Timing starts after encoding, so the logged cost covers only the network exchange.
            long startTs = SystemClock.elapsedRealtime();
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream os = null;
            int resCode;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setReadTimeout(READ_TIMEOUT_MS);
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.addRequestProperty("Content-Type", "application/octet-stream");
                conn.addRequestProperty("appkey", appkey);
                // Fixed-length mode sends a Content-Length equal to the encoded byte count, so
                // exactly that many bytes must be written.
                conn.setFixedLengthStreamingMode(encryptedPostData.length);
                conn.setDoOutput(true);
                os = conn.getOutputStream();
                os.write(encryptedPostData);
                resCode = conn.getResponseCode();
                in = resCode < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
                // buffer still holds the compressed request bytes, so it is cleared before the
                // reply is collected into it.
                buffer.reset();
                if (null != in) {
                    byte[] buf = new byte[8 * 1024];
                    int len;
                    while (true) {
                        len = in.read(buf);
                        if (len != -1) {
                            buffer.write(buf, 0, len);
                        } else {
                            break;
                        }
                    }
                }
            } finally {
                IoUtil.closeQuietly(os);
                IoUtil.closeQuietly(in);
                try {
                    // If openConnection threw, conn is still null here; the empty catch absorbs
                    // the resulting exception so the original error is the one propagated.
                    conn.disconnect();
                } catch (Throwable e) {
                }
            }
            // Only a 200 body is decoded; any other body stays raw, is logged as text and then
            // ends in the exception below.
            if (resCode == HttpURLConnection.HTTP_OK) {
                // 处理返回
                byte[] resultBytes = CryptoUtil.crypt(buffer.toByteArray(), appkeyBytes);
                buffer.reset();
                CompressUtil.decompress(resultBytes, buffer);
            }
            String resString = buffer.toString();
            final boolean enable = UMUnionLog.isEnable();
            if (enable && log) {
                UMUnionLog.debug(TAG, "req: ", url, "\n", postStr);
                UMUnionLog.debug(TAG, "resp:\n", resString, "\ncost:", SystemClock.elapsedRealtime() - startTs);
            }
            // Any other 2xx also counts as failure, giving for example the message "response code
            // 204".
            if (HttpURLConnection.HTTP_OK != resCode) {
                throw new Exception("response code " + resCode);
            } else {
                return new JSONObject(resString);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * POST请求，自定义连接超时时间
     */
    public static JSONObject postData(JSONObject jo, String url, String appkey, int contimeout) throws Exception {
        // Same as the first overload with logging on, but the connect timeout is supplied by the
        // caller.
        return postData(jo, url, appkey, true, contimeout);
    }

    /**
     * POST请求，自定义连接超时时间
     */
    public static JSONObject postData(JSONObject jo, String url, String appkey, boolean log, int contimeout) throws Exception {
        // 1 data json -> string
        String postStr = jo.toString();
        // 2 appkey string->byte
        byte[] appkeyBytes = appkey.getBytes();
        // 3 post data
        // 压缩
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        CompressUtil.compress(postStr.getBytes(), buffer);
        // 加密
        byte[] encryptedPostData = CryptoUtil.crypt(buffer.toByteArray(), appkeyBytes);
        long startTs = SystemClock.elapsedRealtime();
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream os = null;
        int resCode;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setConnectTimeout(contimeout);
            conn.addRequestProperty("Content-Type", "application/octet-stream");
            conn.addRequestProperty("appkey", appkey);
            conn.setFixedLengthStreamingMode(encryptedPostData.length);
            conn.setDoOutput(true);
            os = conn.getOutputStream();
            os.write(encryptedPostData);
            resCode = conn.getResponseCode();
            in = resCode < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            buffer.reset();
            if (null != in) {
                byte[] buf = new byte[8 * 1024];
                int len;
                while (true) {
                    len = in.read(buf);
                    if (len != -1) {
                        buffer.write(buf, 0, len);
                    } else {
                        break;
                    }
                }
            }
        } finally {
            IoUtil.closeQuietly(os);
            IoUtil.closeQuietly(in);
            try {
                conn.disconnect();
            } catch (Throwable e) {
            }
        }
        if (resCode == HttpURLConnection.HTTP_OK) {
            // 处理返回
            byte[] resultBytes = CryptoUtil.crypt(buffer.toByteArray(), appkeyBytes);
            buffer.reset();
            CompressUtil.decompress(resultBytes, buffer);
        }
        String resString = buffer.toString();
        final boolean enable = UMUnionLog.isEnable();
        if (enable && log) {
            UMUnionLog.debug(TAG, "req: ", url, "\n", postStr);
            UMUnionLog.debug(TAG, "resp:\n", resString, "\ncost:", SystemClock.elapsedRealtime() - startTs);
        }
        if (HttpURLConnection.HTTP_OK != resCode) {
            // Unlike the other overload, the message is only the status number, for example "500".
            throw new Exception("" + resCode);
        } else {
            return new JSONObject(resString);
        }
    }

    public static boolean pingUrl(int eventId, AdInfo adInfo, String url) {
        // An empty URL counts as success: nothing is sent and no failure is reported.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String host = "unknown";
        // The value -1 remains if the request fails before a status arrives; the finally block
        // reports it with host, which stays "unknown" when building or parsing the URL fails.
        int resCode = -1;
        long startTs = SystemClock.elapsedRealtime();
        try {
            url = UrlBuilder.build(eventId, url, adInfo);
            URL pingUrl = new URL(url);
            host = pingUrl.getHost();
            final HttpURLConnection conn = (HttpURLConnection) pingUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(DEFAULT_TIMEOUT_MS);
            resCode = conn.getResponseCode();
            if (resCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                // The body is never read; its stream is only opened and closed.
                IoUtil.closeQuietly(conn.getInputStream());
            } else {
                IoUtil.closeQuietly(conn.getErrorStream());
            }
            try {
                conn.disconnect();
            } catch (Throwable e) {
            }
            UMUnionLog.debug(TAG, "evt:", eventId, " host:" + host, " code:", resCode, " cost:", SystemClock.elapsedRealtime() - startTs);
            return HttpURLConnection.HTTP_OK == resCode;
        } catch (Throwable t) {
            UMUnionLog.error(TAG, "evt:", eventId, " host:" + host, " error:", t.getMessage(), " cost:", SystemClock.elapsedRealtime() - startTs);
            return false;
        } finally {
            // 非 200 时上报
            if (resCode != HttpURLConnection.HTTP_OK) {
                // This runs after either return, so each non-200 outcome, exceptions included, is
                // reported exactly once.
                EventReporter.getInstance().reportRequestFailure(adInfo, eventId, resCode, host);
            }
        }
    }

    /**
     * 加载图片
     * @param ctx 上下文
     * @param url 图片地址
     * @param adInfo 广告信息
     * @return 图片
     */
    public static Bitmap loadBitmap(Context ctx, String url, AdInfo adInfo) {
        // Returns null when the connection fails, the status is 400 or above, or decoding yields
        // nothing.
        long startTs = SystemClock.elapsedRealtime();
        Bitmap image = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream inputStream = null;
            try {
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(DEFAULT_TIMEOUT_MS);
                int code = conn.getResponseCode();
                if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
                    inputStream = conn.getInputStream();
                    Bitmap decoded = BitmapFactory.decodeStream(inputStream);
                    // 转换成屏幕的最大宽度
                    if (decoded != null) {
                        Point point = ScreenUtil.getScreenSize(ctx);
                        // The cap is the shorter screen side. For a 1080x2340 screen it is 1080,
                        // and a 2000x1000 image is scaled to 1080 by 1000*1080/2000 = 540, keeping
                        // its aspect ratio.
                        int maxSize = Math.min(point.x, point.y);
                        int width = decoded.getWidth();
                        int height = decoded.getHeight();
                        if (width > maxSize && height > 0) {
                            int newHeight = height * maxSize / width;
                            image = Bitmap.createScaledBitmap(decoded, maxSize, newHeight, true);
                            // The decoded original is recycled once the scaled copy has been made,
                            // leaving only the scaled one.
                            decoded.recycle();
                        } else {
                            image = decoded;
                        }
                    }
                } else {
                    UMUnionLog.error(TAG, "image download failed. url:", url, " code:", code);
                }
            } catch (Throwable e) {
                // Any failure during download, decoding or scaling discards a partial result, so
                // callers see null rather than a half-built bitmap.
                image = null;
                UMUnionLog.error(TAG, UMUnionLog.getStackTraceString(e));
            } finally {
                IoUtil.closeQuietly(inputStream);
                try {
                    conn.disconnect();
                } catch (Throwable throwable) {
                }
            }
        } catch (Throwable e) {
            // Catches failures of URL parsing or openConnection, which happen before the inner try
            // exists.
            UMUnionLog.error(TAG, UMUnionLog.getStackTraceString(e));
        }
        UMUnionLog.debug(TAG, "image download cost:", SystemClock.elapsedRealtime() - startTs);
        // Without adInfo, as in loadBitmapAsync, no event is reported.
        if (null == adInfo) {
            return image;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("cost", SystemClock.elapsedRealtime() - startTs);
        } catch (Exception e) {
        }
        // Event 2028 is sent whether or not the image loaded and carries only the elapsed
        // milliseconds.
        EventReporter.getInstance().reportEvent(adInfo, 2028, data);
        return image;
    }

    /**
     * 异步加载图片
     */
    public static void loadBitmapAsync(Context ctx, final String url, ImageCallback callback) {
        // The task holds the callback only weakly, so it does not keep the callback's owner alive;
        // if that owner is collected first, the bitmap is recycled and no one is notified.
        final WeakReference<ImageCallback> callbackRef = new WeakReference<ImageCallback>(callback);
        // The application context keeps the background task from holding on to the caller's own
        // context.
        final Context appCtx = ctx.getApplicationContext();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The callback runs on the executor's thread; if loading returns null it is never
                // called at all.
                Bitmap b = loadBitmap(appCtx, url, null);
                if (b != null) {
                    ImageCallback imageCallback = callbackRef.get();
                    if (imageCallback != null) {
                        imageCallback.onBitmapLoaded(b);
                    } else {
                        b.recycle();
                    }
                }
            }
        });
    }

    // 原样抛出异常，无需声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original Throwable is thrown without wrapping;
        // the RuntimeException return type lets callers write "throw sneakyThrow(t)" so the
        // compiler treats that path as ending.
        throw (T) thrown;
    }

    /**
     * Receives a bitmap from loadBitmapAsync, only for successful loads, on the background thread
     * that did the loading.
     */
    public interface ImageCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
