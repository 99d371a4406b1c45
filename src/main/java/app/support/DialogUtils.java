/*
 * Builds confirmation alert dialogs and shows them through ConfirmDialogFragment. Each show method
 * captures its title, message and callback in a DialogFactory, so the AlertDialog is built later
 * by the fragment with its own context rather than at call time. The two-button form reports OK
 * and Cancel presses to the same callback with the button constant, while the one-button form
 * reports only OK. The short overloads fix the cancelable flag and pass no cancel listener.
 */
package app.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.eltaza.dokodemo.R;

import app.support.ConfirmDialogFragment.CancelListener;
import app.support.ConfirmDialogFragment.DialogFactory;

public class DialogUtils {
    public static void showConfirm(
            FragmentManager fragmentManager,
            String title,
            String message,
            ResultCallback<Integer> listener) {
        // Cancelable, so back or an outside touch can close it without calling the result
        // callback.
        showConfirmDialog(
                fragmentManager, title, message, listener, true, null);
    }

    /**
     * A null listener is allowed; the buttons still close the dialog but report nothing.
     */
    public static void showConfirmDialog(
            FragmentManager fragmentManager,
            String title,
            String message,
            ResultCallback<Integer> listener,
            boolean cancelable,
            CancelListener cancelListener) {
        // The captured title, message and listener live only in this factory, which the fragment
        // keeps in a field.
        DialogFactory factory =
                new DialogFactory() {
                    @Override
                    public Dialog create(Context context) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(context, R.style.Base_AlertDialog);
                        builder.setTitle(title);
                        builder.setMessage(message);
                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (listener != null) {
                                            // For this button, which equals
                                            // DialogInterface.BUTTON_POSITIVE, letting one
                                            // callback tell the buttons apart.
                                            listener.onResult(which);
                                        }
                                    }
                                });
                        builder.setNegativeButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (listener != null) {
                                            // Here which equals DialogInterface.BUTTON_NEGATIVE,
                                            // so the callback sees a different value than for OK.
                                            listener.onResult(which);
                                        }
                                    }
                                });
                        return builder.create();
                    }
                };

        // The tag lets callers look the fragment up in the manager; show does not check for an
        // existing fragment, so a second call adds another with the same tag.
        ConfirmDialogFragment.newInstance(factory, cancelable, cancelListener).show(fragmentManager, "DialogFragmentHelper:confirm");
    }

    public static void showPositiveConfirm(
            FragmentManager fragmentManager,
            String title,
            String message,
            ResultCallback<Integer> listener) {
        // Not cancelable, so back and outside touches do nothing and only OK closes the dialog.
        showPositiveConfirmDialog(fragmentManager, title, message, listener, false, null);
    }

    public static void showPositiveConfirmDialog(
            FragmentManager fragmentManager,
            String title,
            String message,
            ResultCallback<Integer> listener,
            boolean cancelable,
            CancelListener cancelListener) {
        DialogFactory factory =
                new DialogFactory() {
                    @Override
                    public Dialog create(Context context) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(context, R.style.Base_AlertDialog);
                        builder.setTitle(title);
                        builder.setMessage(message);
                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (listener != null) {
                                            listener.onResult(which);
                                        }
                                    }
                                });
                        return builder.create();
                    }
                };

        // Uses a tag distinct from the two-button dialog, so the two kinds can be looked up
        // separately.
        ConfirmDialogFragment.newInstance(factory, cancelable, cancelListener).show(fragmentManager, "DialogFragmentHelper:positiveConfirm");
    }

}
