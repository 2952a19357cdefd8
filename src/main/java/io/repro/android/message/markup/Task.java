/*
 * Queued work; isDuplicate lets matching requests share one execution.
 */
package io.repro.android.message.markup;

interface Task {
    Object execute();
    boolean isDuplicate(Task another);

    void cancel();

    int hashCode();
}
