package io.repro.android.message.markup;

/**
 * Tasks run by TaskExecutor; isDuplicate and hashCode decide when queued tasks are merged.
 */
interface Task2 {
    Object execute();
    boolean isDuplicate(Task2 another);

    void cancel();

    int hashCode();
}
