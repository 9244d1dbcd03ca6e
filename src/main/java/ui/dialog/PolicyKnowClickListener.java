/*
 * Handles the verify click by asking the shared platform object to initialise its SDK.
 */
package ui.dialog;

import android.view.View;

import sdk.platform.PlatformHolder;

public final class PolicyKnowClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        PlatformHolder.platform.initSdk();
    }
}
