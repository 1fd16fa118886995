package app.executor;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Submits a Runnable to the task executor's serial executor.
 */
public final class TaskRunner {

    /**
     * Tasks given here run one at a time, in the order they are submitted.
     */
    public static void executeSerially(TaskExecutor executor, Runnable r) {
        executor.getSerialTaskExecutor().execute(r);
    }
}
