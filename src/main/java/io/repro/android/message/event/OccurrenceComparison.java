/*
 * Parses the comparison operator of an occurrence trigger. Only "equals" is accepted and maps to
 * Equal, while null or any other text throws IllegalArgumentException.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;

public enum OccurrenceComparison {
  Equal;

  public static OccurrenceComparison fromString(@NonNull String type) {
    if (type == null) throw new IllegalArgumentException("Not a valid ComparisonOperatorType: 'null'");

    if (type.equals("equals")) return Equal;

    throw new IllegalArgumentException("Not a valid ComparisonOperator: " + type);
  }
}
