/*
 * Reacts to tab changes on the top screen. The selected tab's label turns bold and the unselected
 * one returns to normal. The position is stored in the static TopActivity.pendingCount, and
 * positions 0 to 4 each send a named analytics event. The event for position 0 is skipped while
 * the activity's lifecycle state normalizes to the same level as 1.
 */
package jp.co.quaroro.scout.activity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;

import app.support.EnumCodes;
import util.Logger;
import util.StringUtils;

import io.repro.android.Repro;

import jp.co.quaroro.scout.R;

/** top TabLayout OnTabSelectedListener */
final class TopTabSelectedListener implements OnTabSelectedListener {
    final TopActivity activity;

    TopTabSelectedListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabReselected(Tab tab) {}

    @Override
    public final void onTabSelected(Tab tab) {
        // Stored before any check, so the shared position changes even when no event is sent.
        TopActivity.pendingCount = tab.getPosition();
        String reproValue = "";
        // Child 1 of the tab view is treated as the label; if it is not a TextView, the style is
        // left as it is.
        View tabView = tab.view.getChildAt(1);
        if(tabView instanceof TextView) {
            ((TextView) tabView).setTypeface(Typeface.DEFAULT_BOLD);
        }
        // For example, position 0 with the lifecycle state at level 1 only logs a warning, while
        // position 2 always tracks the ladies event.
        if(EnumCodes.normalizeLevel(activity.lifecycleState) != EnumCodes.normalizeLevel(1) || TopActivity.pendingCount != 0) {
            switch (TopActivity.pendingCount) {
                case 0:
                    reproValue = activity.getString(R.string.repro_toptab_topics);
                    break;
                case 1:
                    reproValue = activity.getString(R.string.repro_toptab_mens);
                    break;
                case 2:
                    reproValue = activity.getString(R.string.repro_toptab_ladies);
                    break;
                case 3:
                    reproValue = activity.getString(R.string.repro_toptab_stamp);
                    break;
                case 4:
                    reproValue = activity.getString(R.string.repro_toptab_coordinate);
                    break;
            }
        }else{
            Logger.warn("Not Send ReproEvent", null);
        }
        // Positions above 4 leave reproValue empty, so nothing is tracked.
        if(!StringUtils.isEmpty(reproValue)){
            Repro.track(reproValue);
        }
    }

    @Override
    public final void onTabUnselected(Tab tab) {
        // The same child 1 lookup as in onTabSelected; a null typeface with NORMAL restores the
        // default plain style.
        View tabView = tab.view.getChildAt(1);
        if(tabView instanceof TextView) {
            ((TextView) tabView).setTypeface(null, Typeface.NORMAL);
        }
    }
}
