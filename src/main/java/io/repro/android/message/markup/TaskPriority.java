/*
 * HIGHEST goes to the queue head and can pre-empt; LOWEST appends.
 */
package io.repro.android.message.markup;

enum TaskPriority {
    HIGHEST,
    LOWEST
}
