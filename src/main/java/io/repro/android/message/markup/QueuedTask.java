package io.repro.android.message.markup;

import java.util.LinkedList;

/**
 * Represents a task queued in TaskExecutor.
 */
public class QueuedTask {
    protected Task task;
    /**
     * Futures waiting for this task's single result; merging adds more, and it is null once this
     * entry has been merged into another.
     */
    LinkedList<TaskFuture> futures = new LinkedList<>();
    TaskPriority priority;
    private boolean cancelled;

    QueuedTask(Task task, TaskPriority priority, TaskFuture tf) {
        this.cancelled = false;
        this.task = task;
        this.priority = priority;
        this.futures.add(tf);
    }

    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }


    /**
     * This method tries to cancel the task.
     * If the task is already running, the TaskExecutor will not apply returned result of execute() to the Futures.
     */
    boolean cancel() {
        // Always reports success; the executor relies on this when requeueing a pre-empted task.
        task.cancel();
        cancelled = true;
        return true;
    }

    /**
     * merges another task.
     *
     * @param another 
     *     the task will not be alive after calling this method.
     */
    void merge(QueuedTask another) {
        // adjust priority
        if (another.priority == TaskPriority.HIGHEST) {
            // Priority can only be raised by a merge, never lowered.
            priority = TaskPriority.HIGHEST;
        }
        // merge future
        futures.addAll(another.futures);
        // clean
        another.futures = null;
    }

    boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean equals(Object o) {
        // o.getClass() throws on a null argument.
        if (QueuedTask.class.equals(o.getClass())) {
            return this.task.isDuplicate(((QueuedTask) o).task);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return task.hashCode();
    }

    @Override
    public String toString() {
        return priority + "#" + task + "#" + futures;
    }
}
