/*
 * Runs fetch tasks one at a time on a lazily started worker thread fed from a shared deque. The
 * deque also serves as the lock for all queue and running-task changes. HIGHEST tasks jump to the
 * head and interrupt the running task, while other priorities wait at the tail. Tasks can also be
 * pruned per message or cleared all at once.
 */
package io.repro.android.message.markup;

import io.repro.android.Logger;
import io.repro.android.message.model.InAppMessage;

import java.util.Iterator;
import java.util.concurrent.Future;

class MarkupFetchTaskExecutor extends TaskExecutor {
    @Override
    Future enqueue(Task task, TaskPriority priority) {
        TaskFuture future = new TaskFuture();
        QueuedTask queuedTask = new QueuedTask(task, priority, future);
        synchronized (queue) {
            Logger.debug("MarkupFetchTaskExecutor#enqueueTask: task = " + queuedTask);
            // An urgent request preempts the current task: the running task is cancelled and the
            // worker thread interrupted, so a sleeping fetch stops waiting.
            if (queuedTask.priority == TaskPriority.HIGHEST) {
                if (running != null) {
                    running.cancel();
                    thread.interrupt();
                    Logger.debug("MarkupFetchTaskExecutor#enqueueTask: cancelled running task = " + running);
                }
                queue.offerFirst(queuedTask);
                Logger.debug("MarkupFetchTaskExecutor#enqueueTask: added to head");
            } else {
                queue.offerLast(queuedTask);
                Logger.debug("MarkupFetchTaskExecutor#enqueueTask: added to tail");
            }
            // No worker is started while the executor is stopped, though the task still stays
            // queued.
            if (thread == null && !isStopped()) {
                thread = new Thread(new TaskWorker(this), "io.repro.android.message.data.MarkupFetchTaskExecutor#enqueueTask");
                thread.start();
            }
        }
        return future;
    }

    /**
     * Called after one attempt succeeds. For the same message ID it cancels a running LOWEST task
     * and drops queued tasks of any priority, sparing only those that isDuplicate matches with
     * mft.
     */
    void cancelTasksFor(InAppMessage message, MarkupFetchTask mft) {
        synchronized (queue) {
            if (running != null && running.task instanceof MarkupFetchTask) {
                MarkupFetchTask runningTask = (MarkupFetchTask) running.task;
                if (runningTask.getMessage().getMessageId().equals(message.getMessageId())) {
                    if (running.priority == TaskPriority.LOWEST && !runningTask.isDuplicate(mft)) {
                        running.cancel();
                    }
                }
            }
            for (Iterator<QueuedTask> iterator = queue.iterator(); iterator.hasNext(); ) {
                QueuedTask queuedTask = iterator.next();
                if (queuedTask.task instanceof MarkupFetchTask) {
                    MarkupFetchTask task = (MarkupFetchTask) queuedTask.task;
                    if (task.getMessage().getMessageId().equals(message.getMessageId())) {
                        if (!task.isDuplicate(mft)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    void clearQueue() {
        synchronized (queue) {
            if (running != null) {
                running.cancel();
            }
            queue.clear();
        }
        Logger.debug("MarkupFetchTaskExecutor: Cleared fetching queue.");
    }
}
