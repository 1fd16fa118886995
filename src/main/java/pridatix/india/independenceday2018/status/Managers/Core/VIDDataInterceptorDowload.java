package pridatix.india.independenceday2018.status.Managers.Core;

/**
 * One step of a download run; it may repeat or wrap the steps after it.
 */
public interface VIDDataInterceptorDowload {
    DownloadDataInfoVID interceptDownloadChain(DownloadInterChain downloadInterChain);

    /**
     * The steps after an interceptor, with the request they work on.
     */
    interface DownloadInterChain {
        VIDDataRequestDownload dataVidDataRequestDownloadRequest();
    }
}
