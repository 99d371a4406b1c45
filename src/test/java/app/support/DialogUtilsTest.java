/*
 * Robolectric tests for the confirm dialogs from DialogUtils, each shown as a
 * ConfirmDialogFragment in a real MainActivity's fragment manager. A test shows a dialog, drains
 * the main looper so the fragment transaction commits, and looks the fragment up by its tag. It
 * then clicks or cancels and drains the looper again before checking the list that the callback
 * fills. Together the tests cover cancelability, the dim amount, which buttons are visible, what
 * the callback receives, and that a recreated activity does not bring the dialog back.
 */
package app.support;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.eltaza.dokodemo.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * Collects every button constant the dialogs report, in click order; JUnit creates a new
     * instance for each test, so every test starts with an empty list.
     */
    private final List<Integer> buttons = new ArrayList<>();

    private static FragmentManager fragments() {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        return activity.getSupportFragmentManager();
    }

    private static ConfirmDialogFragment shown(FragmentManager manager, String tag) {
        // The fragment is committed asynchronously, so the looper has to run before
        // findFragmentByTag can see it.
        ShadowLooper.idleMainLooper();
        return (ConfirmDialogFragment) manager.findFragmentByTag(tag);
    }

    @Test
    public void confirmIsCancelableUndimmedAndReportsButtons() {
        FragmentManager manager = fragments();
        DialogUtils.showConfirm(manager, "Title", "Message", buttons::add);
        ConfirmDialogFragment fragment = shown(manager, "DialogFragmentHelper:confirm");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();

        assertTrue(fragment.isCancelable());
        // A delta of 0 means any dimming at all fails the check.
        assertEquals(0f, dialog.getWindow().getAttributes().dimAmount, 0f);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains the looper so any report posted by the click has arrived before the list is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), buttons);
    }

    @Test
    public void positiveConfirmHasOnlyOkAndIsNotCancelable() {
        FragmentManager manager = fragments();
        DialogUtils.showPositiveConfirm(manager, "Title", "Message", buttons::add);
        ConfirmDialogFragment fragment = shown(manager, "DialogFragmentHelper:positiveConfirm");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();

        assertFalse(fragment.isCancelable());
        // The negative button still exists but is hidden, not removed.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), buttons);
    }

    @Test
    public void recreatedActivityDropsRestoredConfirm() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        DialogUtils.showConfirm(controller.get().getSupportFragmentManager(), "Title", "Message", buttons::add);
        ShadowLooper.idleMainLooper();
        // recreate saves state and restores it into a new activity; the lookup afterwards must
        // find no confirm fragment there.
        controller.recreate();
        assertNull(shown(controller.get().getSupportFragmentManager(), "DialogFragmentHelper:confirm"));
    }

    @Test
    public void cancellingReachesCancelListener() {
        FragmentManager manager = fragments();
        boolean[] cancelled = {false};
        // Cancelling the dialog itself must reach only the cancel listener, so no button constant
        // is added to the list.
        DialogUtils.showConfirmDialog(manager, "Title", "Message", buttons::add, true, () -> cancelled[0] = true);
        shown(manager, "DialogFragmentHelper:confirm").getDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled[0]);
        assertTrue(buttons.isEmpty());
    }
}
