/*
 * Builds a user profile trigger from a condition object, reading the required user_profile_name
 * into key and user_profile_value into value.
 */
package io.repro.android.message.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsedUserProfileTrigger extends UserProfileTrigger {

  public ParsedUserProfileTrigger(JSONObject condition) throws JSONException {
    super();
    key = condition.getString("user_profile_name");
    value = condition.getString("user_profile_value");
  }
}
