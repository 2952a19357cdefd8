/*
 * Lists the four trigger kinds and maps their wire names: event, event_occurrence, event_property
 * and set_user_profile. fromString throws IllegalArgumentException for null or any other text,
 * which stops TriggerFactory.parseTrigger before the condition is read.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;

public enum TriggerType {
    TriggerTypeSingleEvent,
    TriggerTypeEventOccurrence,
    TriggerTypeEventProperty,
    TriggerTypeEventSetUserProfile;

    public static TriggerType fromString(@NonNull String type) {
        if (type == null) throw new IllegalArgumentException("Not a valid TriggerType: 'null'");

        if (type.equals("event")) return TriggerTypeSingleEvent;
        else if (type.equals("event_occurrence")) return TriggerTypeEventOccurrence;
        else if (type.equals("event_property")) return TriggerTypeEventProperty;
        else if (type.equals("set_user_profile")) return TriggerTypeEventSetUserProfile;

        throw new IllegalArgumentException("Not a valid TriggerType: " + type);
    }
}
