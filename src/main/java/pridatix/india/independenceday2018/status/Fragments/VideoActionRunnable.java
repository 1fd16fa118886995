/*
 * Runs one action on a VideoFrag for a list position: mode 0 passes the position to
 * VideoFrag.removeDownloadAt, and any other mode only notifies the adapter of a removal.
 */
package pridatix.india.independenceday2018.status.Fragments;

public final class VideoActionRunnable implements Runnable {
    public final int mode;
    public final int position;
    public final Object target;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                VideoFrag frag = (VideoFrag) this.target;
                VideoFrag.removeDownloadAt(frag, this.position);
                return;
            }
            default: {
                VideoFrag frag = (VideoFrag) this.target;
                // The backing list must already lack this entry, or the RecyclerView's item counts
                // will disagree.
                frag.adapter.notifyItemRemoved(position);
            }

        }
    }

    public VideoActionRunnable(Object target, int position, int mode) {
        this.mode = mode;
        this.target = target;
        this.position = position;
    }
}
