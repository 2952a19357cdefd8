package io.repro.android.message.markup;

import io.repro.android.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Future;

/**
 * Executes tasks in a queue.
 */
class TaskExecutor {
    protected final LinkedList<QueuedTask> queue = new LinkedList<>();
    protected QueuedTask running;
    protected Thread thread;
    private boolean stopped = false;

    /**
     * add the task in the queue and return the future.
     *
     * @param task
     *     task
     * @return
     *     future
     */
    Future enqueue(Task task, TaskPriority priority) {
        final TaskFuture tf = new TaskFuture();
        final QueuedTask t = new QueuedTask(task, priority, tf);
        synchronized (queue) {
            Logger.debug("enqueueTask: task = " + t);
            // A request matching the running task joins it and receives the same result without
            // running again.
            if (running != null && running.equals(t)) {
                // task does not enqueue because running task already exists.
                running.merge(t);
                Logger.debug("enqueueTask: merged to running task = " + running);
            } else if (t.priority == TaskPriority.HIGHEST) {
                // try to cancel the running task and put it back to the head of the queue
                if (running != null && running.cancel()) {
                    queue.offerFirst(running);
                    Logger.debug("enqueueTask: cancelled running task = " + running);
                }
                // take over a duplicate task waiting in the queue
                int index = queue.indexOf(t);
                if (index >= 0) {
                    QueuedTask another = queue.remove(index);
                    t.merge(another);
                    Logger.debug("enqueueTask: merged another task = " + t);
                }
                // enqueue task
                queue.offerFirst(t);
                Logger.debug("enqueueTask: added to head");
            } else if (t.priority == TaskPriority.LOWEST) {
                // merge into a duplicate task waiting in the queue, or append
                int index = queue.indexOf(t);
                if (index >= 0) {
                    // A waiting duplicate keeps its place in the queue and absorbs the new
                    // futures, so priority is upgraded only when the new task is HIGHEST.
                    QueuedTask another = queue.get(index);
                    another.merge(t);
                    Logger.debug("enqueueTask: merged by another task = " + another);
                } else {
                    queue.offerLast(t);
                    Logger.debug("enqueueTask: added to tail");
                }
            }

            // A worker is started lazily; TaskWorker sets thread back to null when the queue
            // drains.
            if (thread == null && !isStopped()) {
                thread = new Thread(
                        new TaskWorker(this),
                        "io.repro.android.message.data.TaskExecutor#enqueueTask");
                thread.start();
            }
        }
        return tf;
    }

    /**
     * Cancel current and pending precaching tasks (tasks with the lowest priority).
     */
    public void cancelPrecachingTasks() {
        synchronized (queue) {
            // Cancel running task
            if (running != null) {
                if (running.priority == TaskPriority.LOWEST) {
                     Logger.info("TaskExecutor#cancelPrecachingTasks: Cancelled a running precaching-task. " + running);
                     running.cancel();
                     // Clearing running makes the worker discard the result; the futures of that
                     // task are never completed.
                     running = null;
                }
            }

            // Cancel all pending preset-tasks
            for (Iterator<QueuedTask> i = queue.iterator(); i.hasNext();) {
                QueuedTask task = i.next();
                if (task.priority == TaskPriority.LOWEST) {
                    Logger.info("TaskExecutor#cancelPrecachingTasks: Cancelled a precaching-task. " + task);
                    // Removed tasks are dropped with their futures still pending, so get without a
                    // timeout on them blocks indefinitely.
                    task.cancel();
                    i.remove();
                }
            }
        }
    }

    /**
     * Uses this object's monitor rather than the queue lock.
     */
    protected synchronized boolean isStopped() {
        return stopped;
    }
}
