package pridatix.india.independenceday2018.status.Managers;

import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Managers.Core.CoreTasks.DataDownDataTask;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataDetailsInfoVID;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID;
import pridatix.india.independenceday2018.status.Managers.Core.VIDDataRequestDownload;
import pridatix.india.independenceday2018.status.Managers.Utils.VIDUtil;
import pridatix.india.independenceday2018.status.Utils.NetworkConnectionOkHttpCustomPump;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * The download engine's entry: configuration, queueing, the list of downloads, pause, resume and
 * delete. There is one live record per id; the records are kept in DataVIDDownProvider's store.
 */
public class PumpAllVIDData {
    private static NetworkConnectionOkHttpCustomPump.Factory connectionFactory;
    /**
     * Null until the stored records are first read.
     */
    private static LinkedHashMap<String, DownloadDataDetailsInfoVID> records;

    public static ConfigBuilder newConfigBuilder() {
        return new ConfigBuilder();
    }

    public static class ConfigBuilder {
        private NetworkConnectionOkHttpCustomPump.Factory factory;

        public ConfigBuilder setDownConnectionFactory(NetworkConnectionOkHttpCustomPump.Factory factory) {
            this.factory = factory;
            return this;
        }

        /**
         * Installs the connection factory and the application context every download uses.
         */
        public void build() {
            connectionFactory = factory;
            DataVIDDownProvider.context = MainVIDApp.getInstance();
        }
    }

    public static NetworkConnectionOkHttpCustomPump.Factory getConnectionFactory() {
        return connectionFactory;
    }

    /**
     * A download of url into dir (VIDUtil's cache folder when null) as fileName (guessed from the
     * response when null); it is queued by submit().
     */
    public static VIDDataRequestDownload newRequest(String url, String dir, String fileName) {
        return new VIDDataRequestDownload(url, dir, fileName);
    }

    /**
     * Snapshots of every download, finished or not, newest first.
     */
    public static synchronized ArrayList<DownloadDataInfoVID> getAllVidDownList() {
        loadRecords();
        ArrayList<DownloadDataDetailsInfoVID> sorted = new ArrayList<>(records.values());
        Collections.sort(sorted, new Comparator<DownloadDataDetailsInfoVID>() {
            @Override
            public int compare(DownloadDataDetailsInfoVID first, DownloadDataDetailsInfoVID second) {
                return Long.compare(second.getCreateTime(), first.getCreateTime());
            }
        });
        ArrayList<DownloadDataInfoVID> list = new ArrayList<>();
        for (DownloadDataDetailsInfoVID info : sorted) {
            list.add(info.snapshot());
        }
        return list;
    }

    /**
     * Called by VIDDataRequestDownload.submit(): records the download at once and queues it. A
     * download of the same id that is still queued or running is left alone.
     */
    public static synchronized void submit(VIDDataRequestDownload request) {
        loadRecords();
        DownloadDataDetailsInfoVID info = records.get(request.getId());
        if (info != null && info.isActive()) {
            return;
        }
        String filePath = null;
        if (request.getFileName() != null) {
            String dir = request.getDirPath() != null ? request.getDirPath() : VIDUtil.getCacheFilePath(DataVIDDownProvider.context);
            filePath = new File(dir, request.getFileName()).getAbsolutePath();
        }
        if (info == null) {
            info = new DownloadDataDetailsInfoVID(request.getId(), request.getUrl());
            records.put(info.getId(), info);
        } else if (info.getFinished() || (filePath != null && !filePath.equals(info.getFilePath()))) {
            // A new run of a finished download, or one to another file, starts from nothing.
            info.reset();
        }
        info.setCreateTime(System.currentTimeMillis());
        info.setRequest(request);
        request.setDownVidDataDetailsInfo(info);
        if (filePath != null) {
            request.setFilePath(filePath);
        }
        startTask(info);
    }

    public static void pauseVid(String id) {
        DownloadDataDetailsInfoVID info = findRecord(id);
        if (info != null && info.getTask() != null) {
            info.getTask().pause();
        }
    }

    /**
     * Queues a paused, failed or stopped download again; it goes on from its part file when the
     * server allows it.
     */
    public static synchronized void resumeVid(String id) {
        loadRecords();
        DownloadDataDetailsInfoVID info = records.get(id);
        if (info == null || info.isActive() || info.getFinished()) {
            return;
        }
        startTask(info);
    }

    /**
     * Stops the download if it runs, and removes its record, its part files and its file.
     */
    public static void delVidById(String id) {
        DownloadDataDetailsInfoVID info;
        synchronized (PumpAllVIDData.class) {
            loadRecords();
            info = records.remove(id);
        }
        if (info == null) {
            return;
        }
        info.setDeleted();
        if (info.getTask() != null) {
            info.getTask().cancel();
        }
        DataVIDDownProvider.removeRecord(id);
        info.deleteFiles();
    }

    private static synchronized DownloadDataDetailsInfoVID findRecord(String id) {
        loadRecords();
        return records.get(id);
    }

    private static void loadRecords() {
        if (records != null) {
            return;
        }
        records = new LinkedHashMap<>();
        for (String json : DataVIDDownProvider.loadRecords()) {
            DownloadDataDetailsInfoVID info = DownloadDataDetailsInfoVID.fromJson(json);
            if (info != null) {
                records.put(info.getId(), info);
            }
        }
    }

    private static void startTask(DownloadDataDetailsInfoVID info) {
        DataDownDataTask task = new DataDownDataTask(info.getRequest());
        synchronized (info) {
            info.setTask(task);
            info.clearErrorCode();
            info.setStatusDVDI(DownloadDataInfoVID.Status.WAIT);
            task.updateInfo();
            info.notifyChange();
        }
        info.getRequest().getDownloadTaskExecutor().execute(task);
    }
}
