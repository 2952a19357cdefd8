/*
 * Volley response listener that turns the "bottom_banners" JSON array into BannerItem objects for
 * a TopicsFragment. An entry is kept only if TopicsFragment.isDisplayable accepts it, and is then
 * appended to the fragment's bannerItems. After the loop the fragment is told loading finished.
 * Any JSONException, including a missing key in one entry, stops the loop and reports failure
 * instead, leaving items already added in the list.
 */
package app.web;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import banner.BannerItem;
import com.android.volley.Response;

public final class BannerLoader implements Response.Listener {

    final Fragment fragment;

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;

        // Created once per response and passed to isDisplayable for every entry.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("bottom_banners");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject bannerJson = (JSONObject) jsonArray.get(i);

                // The stored fragment must be a TopicsFragment, or this cast throws
                // ClassCastException.
                if (TopicsFragment.isDisplayable((TopicsFragment) BannerLoader.this.fragment, bannerJson, sdf)) {

                    BannerItem bannerItem = new BannerItem();
                    bannerItem.imageUrl = bannerJson.getString("image_url");
                    bannerItem.targetUrl = bannerJson.getString("target_url");
                    bannerItem.order = bannerJson.getInt("order");
                    ((TopicsFragment) BannerLoader.this.fragment).bannerItems.add(bannerItem);
                }
            }
            // Called once after the loop, even when no entry was displayable.
            TopicsFragment.onBannersLoaded((TopicsFragment) BannerLoader.this.fragment);
        } catch (JSONException e) {
            e.printStackTrace();
            TopicsFragment.onBannersFailed((TopicsFragment) BannerLoader.this.fragment);
        }
    }

    public BannerLoader(Fragment fragment) {
        this.fragment = fragment;
    }
}
