/*
 * A dialog fragment whose Dialog comes from a caller-supplied factory, with an optional listener
 * for cancellation. newInstance stores the factory, the listener and the cancelable flag. onCreate
 * removes the fragment when no factory is present, onCreateDialog builds the dialog from the
 * factory, and onStart removes the window's dimming once the dialog exists.
 */
package app.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {

    private DialogFactory dialogFactory;
    private CancelListener cancelListener;

    public interface CancelListener {
        void onCancel();
    }

    public interface DialogFactory {
        Dialog create(Context context);
    }

    /**
     * The factory and listener are kept only in fields, so a fragment that the system restores
     * without them is dropped in onCreate.
     */
    public static ConfirmDialogFragment newInstance(
            DialogFactory dialogFactory, boolean cancelable, CancelListener cancelListener) {
        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
        dialogFragment.setCancelable(cancelable);
        dialogFragment.cancelListener = cancelListener;
        dialogFragment.dialogFactory = dialogFactory;
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialogFactory == null) {
            // Turning showsDialog off before dismissing stops onCreateDialog from running, since
            // it would dereference the null factory.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null when showsDialog was turned off in onCreate, so the window is only touched when a
        // dialog was built.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Remove the dimmed dialog background.
            params.dimAmount = 0;
            window.setAttributes(params);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener is optional; when it is null, the cancel is still handled by the superclass
        // but nothing else is notified.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getContext supplies the fragment's current context, so the factory builds the dialog
        // against the host at show time.
        return dialogFactory.create(getContext());
    }
}
