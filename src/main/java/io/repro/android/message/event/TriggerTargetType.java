/*
 * Names what a trigger is attached to; TriggerFactory always assigns the in-app message value.
 */
package io.repro.android.message.event;

public enum TriggerTargetType {
  TriggerTargetTypeUnknown,
  TriggerTargetTypeInAppMessage
}
