/*
 * Supplies the five tabs of the topics pager. Position 0 is a native topics fragment that gets its
 * position as the "pos" argument. Positions 1 to 4 are web fragments whose URLs come from string
 * resources. Titles come from TAB_TITLES using the same index.
 */
package app.bottom;

import app.web.TopicsFragment;
import app.web.WebFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.co.quaroro.scout.R;

public final class TopicsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Index order must match the positions handled in getItem().
     */
    private static final int[] TAB_TITLES = new int[]{R.string.tab_topics, R.string.tab_men, R.string.tab_women, R.string.tab_stamp, R.string.tab_coordinate};
    private Context context;

    @Override
    public final Fragment getItem(int position) {
        String url;
        if (position == 0) {
            Fragment topicsFragment = new TopicsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", position);
            topicsFragment.setArguments(bundle);
            return topicsFragment;
        }
        if (position == 1) {
            url = this.context.getResources().getString(R.string.header_mens_url);
        } else if (position == 2) {
            url = this.context.getResources().getString(R.string.header_ladies_url);
        } else if (position == 3) {
            // The stamp tab reuses the base web URL and appends a fixed query for the stamp page,
            // opened from the tab with the menu tab off.
            url = this.context.getResources().getString(R.string.web_url_base) + "?page=stamp&from=tab&menu_tab=off";
        } else if (position != 4) {
            // Positions beyond 4 yield null; getCount keeps the pager within 0 to 4.
            return null;
        } else {
            url = this.context.getResources().getString(R.string.header_coordinate_url);
        }
        return WebFragment.newInstance(position, url);
    }

    @SuppressLint({"WrongConstant"})
    public TopicsPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.context.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public final int getCount() {
        return TAB_TITLES.length;
    }
}
