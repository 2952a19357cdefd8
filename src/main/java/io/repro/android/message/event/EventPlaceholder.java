/*
 * Declares an empty package-private class with no members or behavior.
 */
package io.repro.android.message.event;

class EventPlaceholder {}
