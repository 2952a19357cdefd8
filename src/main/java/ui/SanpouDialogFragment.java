/*
 * Builds a dialog by hand from an image and two image buttons whose drawables come from the
 * fragment's arguments. It reports to the host activity, fetched in onCreate, through
 * OkCancelListener: a button press gives onPositive or onNegative, and a close without a button
 * gives onCancel and/or onDismiss. The notifyOnDismiss flag links the click handler to onDismiss
 * so one close is not reported twice.
 */
package ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.BaseDialogFragment;
import listener.OkCancelListener;

/**
 * MyStaff ("sanpou") modal: the staff image with an image button to accept and one to decline.
 * The host activity hears the choice through OkCancelListener.
 */
public class SanpouDialogFragment extends BaseDialogFragment {
    private OkCancelListener listener;
    /**
     * Starts true and is cleared by a button press, so only closes without a button press reach
     * onDismiss.
     */
    private boolean notifyOnDismiss = true;

    public final void showDialog(androidx.fragment.app.FragmentManager manager) {
        show(manager, "SANPOU");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be the activity itself; any other host fails at creation with
        // ClassCastException, not later at the first callback.
        if (getActivity() instanceof OkCancelListener) {
            this.listener = (OkCancelListener) getActivity();
        } else {
            throw new ClassCastException("activity does not implement OkCancelListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(getActivity());
        // The arguments must hold drawable resource ids under the three keys: the image here and
        // the two buttons below.
        image.setImageResource(arguments.getInt("jp.co.quaroro.scout.sanpou.dialog.img"));
        root.addView(image);
        root.addView(button(arguments.getInt("jp.co.quaroro.scout.sanpou.dialog.positive_btn"), true));
        root.addView(button(arguments.getInt("jp.co.quaroro.scout.sanpou.dialog.negative_btn"), false));
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(root);
        // A touch outside does not close the dialog; the back key still cancels it, which reports
        // onCancel and then onDismiss.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private ImageView button(int drawable, final boolean positive) {
        ImageView view = new ImageView(getActivity());
        view.setImageResource(drawable);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button press is reported once; the dismiss that follows is not reported again.
                notifyOnDismiss = false;
                // Dismissing with state loss allowed still works after the activity has saved its
                // state; the host is told only after this call.
                dismissAllowingStateLoss();
                if (positive) {
                    listener.onPositive();
                } else {
                    listener.onNegative();
                }
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A back-key cancel leaves the flag true, so the host hears onCancel first and then
        // onDismiss.
        if (this.notifyOnDismiss) {
            this.listener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The host is told before the base class handles the cancel.
        this.listener.onCancel();
        super.onCancel(dialog);
    }
}
