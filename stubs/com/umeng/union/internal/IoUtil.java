// Stand-in for the ad SDK's stream helper.
package com.umeng.union.internal;

import java.io.Closeable;

public class IoUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
