/*
 * Declares the single matches test that each trigger applies to an event, and extends
 * Serializable.
 */
package io.repro.android.message.event;

import java.io.Serializable;

public interface TriggerCondition extends Serializable {

  boolean matches(Event e);
}
