package io.repro.android.message.markup;

import io.repro.android.Logger;

/**
 * Single worker loop that drains the executor queue one task at a time and exits when the queue is
 * empty.
 */
class TaskWorker implements Runnable {
    final TaskExecutor executor;

    TaskWorker(TaskExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        while (true) {
            Task task;
            synchronized (executor.queue) {
                final QueuedTask queuedTask = executor.queue.pollFirst();
                if (queuedTask == null) {
                    // queue is drained: let the next enqueue start a new thread
                    executor.thread = null;
                    return;
                }
                executor.running = queuedTask;
                Logger.debug("execution start: " + executor.running);
                // A task cancelled earlier and put back at the head starts fresh, so its result
                // will be delivered this time.
                queuedTask.setCancelled(false);
                task = queuedTask.task;
            }

            // Executed without the lock so enqueue and cancellation can proceed while the task
            // blocks. A task that throws delivers null, so the worker and its futures go on.
            Object result;
            try {
                result = task.execute();
            } catch (RuntimeException e) {
                result = null;
            }
            synchronized (executor.queue) {
                // the running task may have been cancelled and cleared meanwhile
                if (executor.running == null) {
                    Logger.debug("execution end: the running task is null");
                    continue;
                }
                Logger.debug("execution end: " + executor.running);
                // A cancelled task's result is dropped, and its futures are left waiting until a
                // later run delivers.
                if (!executor.running.isCancelled()) {
                    for (TaskFuture tf : executor.running.futures) {
                        tf.setResult(result);
                    }
                } else {
                    Logger.debug("execution was cancelled: " + executor.running);
                }
                executor.running = null;
            }
        }
    }
}
