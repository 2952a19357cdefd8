/*
 * Shows an alert whose title, message, icon and button labels come from the fragment arguments,
 * and forwards the user's choice to the hosting activity, which must implement OkCancelListener.
 * Button clicks and the confirm and decline methods report onPositive or onNegative and clear
 * notifyOnDismiss, so the dismissal that follows is not reported a second time. Any other
 * dismissal calls onDismiss, and a cancel first calls onCancel.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import listener.OkCancelListener;

import jp.co.quaroro.scout.R;

/**
 * 確定、キャンセルするためのダイアログ
 */
public class OkCancelDialogFragment extends BaseDialogFragment {
    /**
     * Set in onCreate from the activity. Every callback uses it, so none of them may run before
     * onCreate.
     */
    OkCancelListener listener;
    /**
     * Stays true until a button click or confirm or decline clears it. It is package-visible so
     * the click listeners can clear it.
     */
    boolean notifyOnDismiss = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown. Without them, getArguments returns
        // null and the containsKey calls below throw.
        Bundle arguments = getArguments();
        FragmentActivity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The inflated dialog_base layout supplies the alert_body view that shows the
                // message.
                View view = inflater.inflate(R.layout.dialog_base, activity.findViewById(R.id.dialog_root));
                if (arguments.containsKey("jp.co.quaroro.scout.dialog.title")) {
                    builder.setTitle(arguments.getString("jp.co.quaroro.scout.dialog.title"));
                }
                TextView messageView = view.findViewById(R.id.alert_body);
                if (arguments.containsKey("jp.co.quaroro.scout.dialog.message")) {
                    messageView.setText(arguments.getString("jp.co.quaroro.scout.dialog.message"));
                }
                // The icon is a drawable resource id drawn at the left of the message text.
                if (arguments.containsKey("jp.co.quaroro.scout.dialog.icon")) {
                    messageView.setCompoundDrawablesWithIntrinsicBounds(
                        arguments.getInt("jp.co.quaroro.scout.dialog.icon"),
                        0,
                        0,
                            0);
                }
                builder.setView(view);

                // When the arguments give no label id, the button labels default to
                // R.string.positive and R.string.negative.
                builder.setNegativeButton(arguments.containsKey("jp.co.quaroro.scout.dialog.button.positive") ? arguments.getInt("jp.co.quaroro.scout.dialog.button.positive") : R.string.positive, new PositiveClickListener(this));
                builder.setPositiveButton(arguments.containsKey("jp.co.quaroro.scout.dialog.button.negative") ? arguments.getInt("jp.co.quaroro.scout.dialog.button.negative") : R.string.negative, new NegativeClickListener(this));
                AlertDialog dialog = builder.create();
                // Touches outside the dialog do not close it.
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
    }

    /**
     * Reports a negative choice without a click, with the same effect on the flag and listener as
     * NegativeClickListener. It does not close the dialog itself.
     */
    public final void decline() {
        this.notifyOnDismiss = false;
        this.listener.onNegative();
    }

    /**
     * Reports a positive choice without a click. Like decline, it clears the flag but does not
     * close the dialog.
     */
    public final void confirm() {
        this.notifyOnDismiss = false;
        this.listener.onPositive();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails at creation when the activity cannot receive the callbacks.
        if (getActivity() instanceof OkCancelListener) {
            this.listener = (OkCancelListener)getActivity();
        } else {
            throw new ClassCastException("activity does not implement OkCancelListener.");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports only dismissals that no button click or confirm or decline call has already
        // reported.
        if (this.notifyOnDismiss) {
            this.listener.onDismiss();
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The listener hears of the cancel before the base class runs its own cancel handling.
        this.listener.onCancel();
        super.onCancel(dialog);
    }

}
