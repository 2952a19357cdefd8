/*
 * Home tab that fetches the banner JSON with Volley and shows the banners through BottomAdapter in
 * a RecyclerView laid out by Flexbox. onCreateView clears bannerItems and queues a BannerRequest
 * whose success listener is a BannerLoader. onBannersLoaded sorts whatever bannerItems holds by
 * order and hands it to the adapter. A failed request only logs a warning. isDisplayable checks
 * the date window of one banner JSON.
 */
package app.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

import app.bottom.BottomAdapter;
import app.http.HttpClientHolder;
import banner.BannerItem;
import banner.BannerRequest;
import jp.co.quaroro.scout.R;
import util.Logger;
import util.StringUtils;

/**
 * First tab of the home pager: the bottom banners of the banner JSON (BannerLoader), in their
 * order, as a two-column grid.
 */
public final class TopicsFragment extends Fragment {

    /**
     * Raw list filled from outside this class; onBannersLoaded sorts it as BannerItem.
     */
    final ArrayList bannerItems = new ArrayList();
    private BottomAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new FlexboxLayoutManager(inflater.getContext()));
        this.adapter = new BottomAdapter();
        recyclerView.setAdapter(this.adapter);

        // Cleared before each request, so a recreated view of the same fragment does not list
        // banners twice.
        this.bannerItems.clear();
        BannerRequest request = new BannerRequest(getString(R.string.bunner_url), new BannerLoader(this), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onBannersFailed(TopicsFragment.this);
            }
        });
        // The RecyclerView is returned at once and starts empty; banners appear when
        // onBannersLoaded runs.
        HttpClientHolder.getInstance().getClient(inflater.getContext().getApplicationContext()).add(request);
        return recyclerView;
    }

    /**
     * A banner is shown unless now is outside its start_date/end_date; either may be absent.
     */
    static boolean isDisplayable(TopicsFragment fragment, JSONObject bannerJson, SimpleDateFormat sdf) {
        Date now = StringUtils.now();
        try {
            String start = bannerJson.optString("start_date");
            String end = bannerJson.optString("end_date");
            // optString gives "" for a missing key, so an absent bound is ignored. Example with
            // start 10:00 and end 18:00: at 09:00 this returns false; at 18:00 !now.after(end) is
            // true, so both bounds are inclusive; at 18:01 it is false. An unparsable date also
            // hides the banner.
            if (!StringUtils.isEmpty(start) && now.before(sdf.parse(start))) {
                return false;
            }
            return StringUtils.isEmpty(end) || !now.after(sdf.parse(end));
        } catch (ParseException e) {
            Logger.error(null, e);
            return false;
        }
    }

    static void onBannersLoaded(TopicsFragment fragment) {
        Collections.sort(fragment.bannerItems, new Comparator<BannerItem>() {
            @Override
            public int compare(BannerItem a, BannerItem b) {
                // Ascending order. Collections.sort is stable, so banners with equal order keep
                // their load order.
                return Integer.compare(a.order, b.order);
            }
        });
        // adapter is null until onCreateView has run.
        if (fragment.adapter != null) {
            fragment.adapter.setItems(fragment.bannerItems);
        }
    }

    static void onBannersFailed(TopicsFragment fragment) {
        // Nothing is shown to the user; the grid stays empty.
        Logger.warn("bottom banners could not be loaded.");
    }
}
