package pridatix.india.independenceday2018.status.Managers.Core;

import pridatix.india.independenceday2018.status.Managers.Core.CoreTasks.DataDownDataTask;

/**
 * Runs download tasks, at most getMaxDownNumberData() at a time; the others wait their turn.
 */
public interface VIDDataTaskExecutorDownload {
    int getMaxDownNumberData();

    String getVIDDataName();

    String getVIDDataTag();

    void execute(DataDownDataTask task);
}
