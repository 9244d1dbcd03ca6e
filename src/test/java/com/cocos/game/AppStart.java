/*
 * Runs the app's real start under Robolectric and prints a report instead of asserting. It starts
 * StandInServer, brings AppActivity to resumed, and pumps the main looper until the server's
 * request count stops changing. It then prints the texts of open dialogs and toasts, followed by
 * each request received.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * The app's start on Robolectric (README: the start command; left out of the default test run):
 * builds the Application and AppActivity, runs the main looper until the requests settle, and prints
 * what the screen shows and the requests the server stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Robolectric.buildActivity(AppActivity.class).create().start().resume();
        // seen starts at -1, so the first count, even 0, counts as a change.
        int seen = -1;
        // Stops after 20 rounds in a row with no new request, about 1 s of quiet at 50 ms each, or
        // after 300 rounds, about 15 s, whichever comes first.
        for (int quiet = 0, i = 0; quiet < 20 && i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            int now = StandInServer.requests().size();
            // Any change resets the quiet streak; for example, counts 0, 2, 2 give quiet 0, 0, 1.
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
        System.out.println("== Screen");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shadow's list can hold dialogs that are no longer open, so only those still
            // showing are printed.
            if (dialog.isShowing()) {
                System.out.println("[dialog]");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            System.out.println("[toast]");
            printTexts(toast.getView());
        }
        System.out.println("== Requests the server received");
        for (StandInServer.Received r : StandInServer.requests()) {
            // Each request is printed as a URL rebuilt from host, path and query, with the query
            // part left out when it is null.
            System.out.println(r.method + " https://" + r.host + "/" + r.path + (r.query == null ? "" : "?" + r.query));
            if (r.body != null && !r.body.isEmpty()) {
                System.out.println("    " + r.body);
            }
        }
    }

    private static void printTexts(View view) {
        // Walks the view tree depth first and prints only visible TextViews with text. Buttons are
        // TextViews, so their labels print too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
