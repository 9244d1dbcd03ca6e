package app.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final int kind;
    public final DialogFragment dialog;

    public DialogKeyListener(DialogFragment dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    /**
     * Kind 0 forwards Back (key code 4) to BaseDialogFragment.onBackPressed on key-up, so its
     * dialog must be one. Other kinds swallow Back without a callback. Every other key passes
     * through unconsumed.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0: {
                boolean consumed = false;
                switch (keyCode) {
                    default:
                        break;
                    // Both key-down and key-up are consumed, and only key-up calls onBackPressed,
                    // once per press.
                    case KeyEvent.KEYCODE_BACK: {
                        BaseDialogFragment bdf = (BaseDialogFragment) this.dialog;
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            bdf.onBackPressed();
                        }
                        consumed = true;
                        break;
                    }
                }
                return consumed;
            }
            default:{
                boolean consumed = false;
                switch (keyCode) {
                    default:
                        break;
                    case KeyEvent.KEYCODE_BACK: {
                        consumed = true;
                        break;
                    }
                }
                return consumed;
            }
        }
    }

}
