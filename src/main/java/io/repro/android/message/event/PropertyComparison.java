/*
 * Lists the operators a property trigger can apply and parses their wire names: equals,
 * does_not_equal, more_than_or_equal, less_than_or_equal and contains. Null or any other string
 * throws IllegalArgumentException, which aborts parsing of the trigger.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;

public enum PropertyComparison {
  Equal,
  NotEqual,
  MoreThanOrEqual,
  LessThanOrEqual,
  Contains;

  public static PropertyComparison fromString(@NonNull String type) {
    if (type == null)
      throw new IllegalArgumentException("Not a valid ComparisonOperatorType: 'null'");

    if (type.equals("equals")) return Equal;
    else if (type.equals("does_not_equal")) return NotEqual;
    else if (type.equals("more_than_or_equal")) return MoreThanOrEqual;
    else if (type.equals("less_than_or_equal")) return LessThanOrEqual;
    else if (type.equals("contains")) return Contains;

    throw new IllegalArgumentException("Not a valid ComparisonOperator: " + type);
  }
}
