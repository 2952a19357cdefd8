package app.web;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.BannerItem;
import app.request.JsonCallback;

public final class BannerLoader implements JsonCallback {

    final Fragment fragment;

    @Override
    public final void onResponse(Object o) {
        JSONObject jsonObject = (JSONObject) o;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("bottom_banners");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject bannerJson = (JSONObject) jsonArray.get(i);

                if (BannerFragment.isDisplayable((BannerFragment) BannerLoader.this.fragment, bannerJson, sdf)) {

                    BannerItem bannerItem = new BannerItem();
                    bannerItem.imageUrl = bannerJson.getString("image_url");
                    bannerItem.targetUrl = bannerJson.getString("target_url");
                    bannerItem.order = bannerJson.getInt("order");
                    ((BannerFragment) BannerLoader.this.fragment).bannerItems.add(bannerItem);
                }
            }
            BannerFragment.onBannersLoaded((BannerFragment) BannerLoader.this.fragment);
        } catch (JSONException e) {
            e.printStackTrace();
            BannerFragment.onBannersFailed((BannerFragment) BannerLoader.this.fragment);
        }
    }

    public BannerLoader(Fragment fragment) {
        this.fragment = fragment;
    }
}
