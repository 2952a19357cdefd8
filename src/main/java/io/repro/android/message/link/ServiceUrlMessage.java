/*
 * Represents a panel message whose HTML content comes from a service URL. The constructor keeps
 * the encoded id and reads spec_id and item_num from the message JSON. buildUrl combines the
 * configured base URL with the token, the encoded id and, depending on the service, a service name
 * and device id.
 */
package io.repro.android.message.link;

import android.net.Uri;

import io.repro.android.Config;
import io.repro.android.Repro;
import io.repro.android.message.model.Panel;

import org.json.JSONObject;

public class ServiceUrlMessage extends Panel implements HtmlContent {

  private final String encodedId;
  private final String itemNum;
  private final String specId;

  public ServiceUrlMessage(JSONObject messageJson, boolean isPreview, String encodedId) {
    super(messageJson, isPreview);
    this.encodedId = encodedId;
    this.specId = messageJson.optString("spec_id");
    // item_num defaults to -1 when absent, and zero or negative values become null, so only
    // positive numbers are kept, with 5 stored as "5".
    int itemNum = messageJson.optInt("item_num", -1);
    this.itemNum = itemNum > 0 ? String.valueOf(itemNum) : null;
  }

  public String getItemNum() {
    return itemNum;
  }

  public String getSpecId() {
    return specId;
  }

  @Override
  public String buildUrl() {
    // Query parameters are appended to whatever the base URL already contains, with token first
    // and encoded_id second.
    Uri.Builder builder = Uri.parse(Config.apiConfig.getBaseUrl())
        .buildUpon()
        .appendQueryParameter("token", Config.getToken())
        .appendQueryParameter("encoded_id", encodedId);

    // When neither service check passes, the URL carries only token and encoded_id.
    if (isSilverEggV2Service()) {
      builder.appendQueryParameter("service_name", "silver_egg_v2");
    } else if (isLoynService()) {
      builder.appendQueryParameter("service_name", "loyn");
      builder.appendQueryParameter("idfv", Repro.getDeviceID());
    }

    return builder.build().toString();
  }
}
