/*
 * Tests the ad controller's call order init, loadAd, showAd, dispose against Robolectric's dialog
 * tracking. A load completes only once the main looper runs. showAd then opens a dialog whose
 * content frame's first child is a text naming the slot id, and dispose closes it. Calls made
 * before a load has completed open nothing.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UmAdControllerTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** As the start makes it: init, loadAd; the loaded interstitial shows, and dispose takes it down. */
    @Test
    public void loadedAdShowsAndDisposeDestroysIt() {
        UmAdController controller = new UmAdController(activity, "YOUR_CHANNEL");
        controller.init();
        controller.loadAd();
        // The load completes in work posted to the main looper; without this idle, showAd finds
        // nothing loaded, as the second test shows.
        shadowOf(Looper.getMainLooper()).idle();

        controller.showAd();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The ad's text is the first child of the dialog's content frame.
        TextView text = (TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains("YOUR_SLOT_ID"));

        controller.dispose();
        assertFalse(ad.isShowing());
    }

    /** Before any load nothing shows and dispose is harmless; a new load drops the old display until it arrives. */
    @Test
    public void showAndDisposeBeforeLoadDoNothing() {
        UmAdController controller = new UmAdController(activity, "YOUR_CHANNEL");
        controller.init();
        controller.showAd();
        controller.dispose();
        assertNull(ShadowDialog.getLatestDialog());

        controller.loadAd();
        controller.showAd();
        // Right after loadAd, before the looper runs, showAd still opens nothing.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        controller.showAd();
        // Exactly one dialog has been shown in total, the one opened after the load completed.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
