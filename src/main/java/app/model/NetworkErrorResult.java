/*
 * Result carrying error code 2005 and the localized network_error string.
 */
package app.model;

import android.content.Context;

import com.newgame.NewCards.R;

import app.crash.CrashSdk;

public final class NetworkErrorResult extends ResultBase {

    public NetworkErrorResult(int code, String message) {
        super.code = code;
        super.message = message;
    }

    /**
     * Reads the context from CrashSdk.reporter, so CrashReporter.init must have run with a
     * non-null context first.
     */
    public static NetworkErrorResult createNetworkError() {
        Context appContext = CrashSdk.reporter.appContext;
        return new NetworkErrorResult(2005, appContext.getResources().getString(R.string.network_error));
    }

}
