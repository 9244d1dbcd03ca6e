/*
 * Tests the edit box's reaction to the keyboard by faking the visible display frame. covered is
 * how much of the root view's bottom the keyboard hides, and keyboard() sets it and dispatches a
 * global layout so the box measures again. With screenHeight 800, covering 200 px does not count
 * as a keyboard while 300 px does. A counted keyboard scrolls the root up by 300, unless an
 * initial bottom inset of 300 already matches it. The keyboard going away finishes the activity.
 */
package com.cocos.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The edit box's keyboard handling, driven through the view tree's layout pass. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class EditBoxKeyboardTest {
    /**
     * Pixels of the root view hidden at the bottom; the overridden getWindowVisibleDisplayFrame
     * subtracts it from the root height.
     */
    private int covered;
    private CocosEditBoxActivity activity;
    private CocosEditText edit;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CocosEditBoxActivity.class).setup().get();
        edit = new CocosEditText(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                // Covered 300 makes the visible frame 300 px shorter than the root view.
                outRect.set(0, 0, getRootView().getWidth(), getRootView().getHeight() - covered);
            }
        };
        activity.setContentView(edit);
        // Idling lets the first layout finish, so the root view has a size before any frame is
        // computed.
        shadowOf(Looper.getMainLooper()).idle();
        // A quarter of the screen is 200 px.
        edit.screenHeight = 800;
    }

    /** The keyboard covers the given height of the root view; the layout pass follows. */
    private void keyboard(int height) {
        covered = height;
        // Dispatching by hand stands for a real layout pass, so each call is one keyboard change
        // seen by the box.
        edit.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void keyboardScrollsTheBoxUpAndItsLeavingHidesTheActivity() {
        keyboard(300);
        assertEquals(300, edit.getRootView().getScrollY());
        assertTrue(edit.keyboardVisible);
        assertFalse(activity.isFinishing());

        keyboard(0);
        assertEquals(0, edit.getRootView().getScrollY());
        assertFalse(edit.keyboardVisible);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aQuarterIsNoKeyboardAndAMovedInsetIsNotScrolled() {
        keyboard(200);
        assertEquals(0, edit.getRootView().getScrollY());
        assertFalse(edit.keyboardVisible);
        assertFalse(activity.isFinishing());

        // An initial bottom inset of 300 equals the keyboard height, so the box counts the
        // keyboard as shown but does not scroll.
        activity.mInitialSystemWindowInsetBottom = 300;
        keyboard(300);
        assertTrue(edit.keyboardVisible);
        assertEquals(0, edit.getRootView().getScrollY());
    }

    @Test
    public void expectedKeyboardThatNeverCameShowsTheTip() {
        // With keyboardExpected set, a keyboard that appears and then leaves gives no toast.
        edit.keyboardExpected = true;
        keyboard(300);
        keyboard(0);
        assertNull(ShadowToast.getTextOfLatestToast());

        edit.keyboardExpected = true;
        // When no keyboard appears after the expectation, the tip_disable_safe_input_type toast
        // shows.
        keyboard(0);
        assertEquals(activity.getString(R.string.tip_disable_safe_input_type), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorActionHidesOnlyASingleLineBox() {
        edit.multiLine = true;
        // IME_ACTION_DONE leaves the activity running for a multi-line box and finishes it for a
        // single-line one.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(activity.isFinishing());

        edit.multiLine = false;
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(activity.isFinishing());
    }
}
