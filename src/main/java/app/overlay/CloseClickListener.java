/*
 * Close-button handler for a floating window. It registers itself on the view in its constructor.
 * On click it dismisses the window and clears the owner's floatWindow field, so later teardown
 * does not touch a closed window.
 */
package app.overlay;

import android.view.View;
import android.widget.ImageView;

import zenvario.AntiPopupCallback;

public final class CloseClickListener implements View.OnClickListener {
    public final FloatingWindow window;
    public final AntiPopupCallback holder;

    public CloseClickListener(FloatingWindow window, View view, AntiPopupCallback holder) {
        this.window = window;
        this.holder = holder;
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        AntiPopupCallback localHolder = holder;
        // The clicked view must be an ImageView, or this cast throws.
        ImageView imageView = (ImageView) view;
        window.dismiss();
        localHolder.owner.floatWindow = null;
    }
}
