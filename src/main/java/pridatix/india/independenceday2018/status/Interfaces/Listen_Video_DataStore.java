package pridatix.india.independenceday2018.status.Interfaces;

/**
 * Result of UtilsDataVID.sendFileInDownFolder: result 1 means moved or saved, path is the new file.
 */
public interface Listen_Video_DataStore {
    void onFileMoved(int result, int position, String path);
}
