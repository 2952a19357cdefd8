/*
 * Base for all trigger kinds. It holds the target type and id, which setTarget assigns after
 * construction and which the toString methods print.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;

public abstract class Trigger implements TriggerCondition {

  protected TriggerTargetType targetType;

  protected String id;

  public void setTarget(TriggerTargetType type, @NonNull String id) {
    this.targetType = type;
    this.id = id;
  }
}
