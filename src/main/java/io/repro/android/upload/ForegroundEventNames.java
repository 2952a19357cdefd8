/*
 * Event names whose presence makes a chunk attach the current user when uploaded.
 */
package io.repro.android.upload;

import java.util.HashSet;

@SuppressWarnings("serial")
class ForegroundEventNames extends HashSet<String> {
    ForegroundEventNames() {
        super();
        add("___repro___move_to_foreground");
        add("___repro___set_user_profile");
    }
}
