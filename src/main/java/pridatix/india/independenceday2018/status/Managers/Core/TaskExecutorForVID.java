package pridatix.india.independenceday2018.status.Managers.Core;

import pridatix.india.independenceday2018.status.Managers.Core.CoreTasks.DataDownDataTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed pool of getMaxDownNumberData() threads named after getVIDDataName(). The pool is made on
 * the first task, so creating the executor touches nothing else.
 */
public class TaskExecutorForVID implements VIDDataTaskExecutorDownload {
    private ExecutorService executorService;

    @Override
    public int getMaxDownNumberData() {
        return 3;
    }

    @Override
    public String getVIDDataName() {
        return "TaskExecutorForVID";
    }

    /**
     * When not empty, the tag every task run here logs under.
     */
    @Override
    public String getVIDDataTag() {
        return "";
    }

    @Override
    public synchronized void execute(DataDownDataTask task) {
        if (executorService == null) {
            final AtomicInteger threadCount = new AtomicInteger();
            executorService = Executors.newFixedThreadPool(getMaxDownNumberData(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, getVIDDataName() + "-" + threadCount.incrementAndGet());
                }
            });
        }
        String tag = getVIDDataTag();
        if (tag != null && !tag.isEmpty()) {
            task.setTag(tag);
        }
        executorService.execute(task);
    }
}
