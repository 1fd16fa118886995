package pridatix.india.independenceday2018.status.Managers.Core;

import java.util.List;

/**
 * The chain from one index on: proceed runs the interceptor at that index with the chain after it.
 */
public class DownloadRealDataInterChainVID implements VIDDataInterceptorDowload.DownloadInterChain {
    private final List<VIDDataInterceptorDowload> interceptors;
    private final int index;
    private final VIDDataRequestDownload request;
    private boolean proceeded;

    public DownloadRealDataInterChainVID(List<VIDDataInterceptorDowload> interceptors, int index, VIDDataRequestDownload request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    @Override
    public VIDDataRequestDownload dataVidDataRequestDownloadRequest() {
        return request;
    }

    /**
     * A second call on the same chain is allowed only as a repeat.
     */
    public DownloadDataInfoVID proceed(VIDDataRequestDownload request, boolean repeat) {
        if (proceeded && !repeat) {
            throw new IllegalStateException("download chain proceeded twice");
        }
        proceeded = true;
        DownloadRealDataInterChainVID next = new DownloadRealDataInterChainVID(interceptors, index + 1, request);
        return interceptors.get(index).interceptDownloadChain(next);
    }
}
