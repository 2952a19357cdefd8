package jp.co.quaroro.scout.activity;

import hotchemi.android.rate.OnClickButtonListener;
import util.Logger;

/**
 * Logs which button of the rate-app prompt was pressed.
 */
final class RateClickListener implements OnClickButtonListener {

    @Override
    public void onClickButton(int which) {
        // This only logs. The pressed button changes no behaviour here.
        Logger.debug("rate dialog button: " + which, null);
    }
}
