/*
 * Drawer toggle for the top screen's toolbar, built with the drawer_open and drawer_close strings
 * as open and close descriptions. It adds no behaviour of its own and only keeps the TopActivity.
 */
package jp.co.quaroro.scout.activity;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

final class TopDrawerToggle extends androidx.appcompat.app.ActionBarDrawerToggle {
    final TopActivity activity;

    TopDrawerToggle(TopActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(hostActivity, drawerLayout, toolbar, jp.co.quaroro.scout.R.string.drawer_open, jp.co.quaroro.scout.R.string.drawer_close);
        this.activity = activity;
    }
}
