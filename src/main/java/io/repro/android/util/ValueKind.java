/*
 * Names which kind of value StringTrimmer is trimming, for its log messages.
 */
package io.repro.android.util;

public enum ValueKind {
    CustomEventName,
    UserProfileKey
}
