/*
 * Runs the rest of a download chain in a retry loop. Each pass calls proceed on the real chain,
 * then checks the request's detail record to decide whether to run again. A forced retry deletes
 * the temp directory, clears its flag and reruns without counting. A network-unavailable error
 * reruns only while retryAttempts is below the request's retry count. Before each rerun the status
 * goes back to RUNNING, the error code is cleared, and the loop waits the request's retry delay.
 * retryAttempts is an instance field that this method never resets.
 */
package pridatix.india.independenceday2018.status.Managers.Core.InterCaptor;

import pridatix.india.independenceday2018.status.Managers.AppErrorOccursCode;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataDetailsInfoVID;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadRealDataInterChainVID;
import pridatix.india.independenceday2018.status.Managers.Core.VIDDataInterceptorDowload;
import pridatix.india.independenceday2018.status.Managers.Core.VIDDataRequestDownload;

public class InterceptorForNetworkRetryDowload implements VIDDataInterceptorDowload {
    public DownloadDataDetailsInfoVID downDataDetails;

    public int maxRetryCount;
    public int retryAttempts;

    @Override
    public DownloadDataInfoVID interceptDownloadChain(DownloadInterChain downloadInterChain) {
        // The chain passed in must be a DownloadRealDataInterChainVID, because only that type has
        // the proceed overload taking a retry flag; any other type throws ClassCastException here.
        DownloadRealDataInterChainVID realChain = (DownloadRealDataInterChainVID) downloadInterChain;


        VIDDataRequestDownload request = downloadInterChain.dataVidDataRequestDownloadRequest();
        downDataDetails = request.getDownVidDataDetailsInfo();


        final int retryDelayMillis = request.getRetryDelay();


        maxRetryCount = request.getRetryCount();


        boolean retry = false;
        while (true) {
            // The flag is false on the first pass and true on every rerun, so the chain can tell a
            // retry from a fresh start.
            DownloadDataInfoVID downloadResponse = realChain.proceed(request, retry);

            // With a retry count of 3 and repeated network-unavailable errors, this stays true for
            // attempts 0, 1 and 2, so proceed runs at most 4 times in all.
            retry = downDataDetails.isThatForceRetry() || (downDataDetails.getErrorOccursCode() == AppErrorOccursCode.ERROR_NETWORK_UNAVAILABLE && maxRetryCount > retryAttempts);

            if (!retry) {
                return downloadResponse;
            }
            if (downDataDetails.isThatForceRetry()) {
                // VID Delete temp dir if need
                downDataDetails.deleteTempDir();
                // A forced retry is cleared once it has been handled, so it triggers only one
                // extra pass and does not count against maxRetryCount.
                downDataDetails.setThatForceRetry(false);
            } else {
                retryAttempts++;
            }

            downDataDetails.setStatusDVDI(DownloadDataInfoVID.Status.RUNNING);
            // The old error code must be cleared here, or the next pass would read a stale network
            // error and retry again.
            downDataDetails.clearErrorCode();

            // An interrupted sleep keeps the thread's interrupt and ends the retries.
            if (retryDelayMillis > 0) {
                try {
                    Thread.sleep(retryDelayMillis);
                } catch (InterruptedException ne) {
                    Thread.currentThread().interrupt();
                    return downloadResponse;
                }
            }
        }
    }
}
