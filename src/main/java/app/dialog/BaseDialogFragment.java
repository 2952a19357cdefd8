/*
 * Base dialog fragment that reports whether its dialog is showing, never saves an empty state
 * bundle, and ignores show calls made without a fragment manager.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 *　ダイアログの基本クラス
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * ダイアログが表示されているかチェックする
     * @return ダイアログが表示されている場合はtrue、それ以外はfalse
     */
    public final boolean isDialogShowing() {
        boolean result = false;
        Dialog dialog = this.getDialog();
        // Before any dialog exists, getDialog returns null and this method reports false.
        if (dialog != null) {
            result = dialog.isShowing();
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 空の Bundle のまま保存しないための目印
        if (outState.isEmpty()) {
            // The flag is added only when nothing else was saved.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        // A null manager makes show do nothing instead of failing.
        if (manager != null) {
            super.show(manager, tag);
        }

    }

}
