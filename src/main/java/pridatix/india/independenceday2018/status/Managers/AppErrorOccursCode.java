package pridatix.india.independenceday2018.status.Managers;

/**
 * Why a download failed. Only ERROR_NETWORK_UNAVAILABLE is retried.
 */
public enum AppErrorOccursCode {
    ERROR_NETWORK_UNAVAILABLE,
    ERROR_FILE_NOT_FOUND,
    ERROR_SERVER,
    ERROR_USABLE_SPACE_NOT_ENOUGH,
    ERROR_MERGE_FILE_FAILED,
    ERROR_UNKNOWN
}
