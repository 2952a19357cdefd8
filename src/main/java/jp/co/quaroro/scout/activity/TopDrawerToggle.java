package jp.co.quaroro.scout.activity;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer toggle needs the activity, its drawer and the toolbar; the TopActivity reference is
 * only kept.
 */
final class TopDrawerToggle extends androidx.appcompat.app.j_2 {
    final TopActivity activity;

    TopDrawerToggle(TopActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(hostActivity, drawerLayout, toolbar);
        this.activity = activity;
    }
}
