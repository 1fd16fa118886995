package pridatix.india.independenceday2018.status.Managers.Core;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hears every change of every download, on the main thread. Once enabled it stays on until its
 * fragment's view (or the fragment, before it has a view) is destroyed.
 */
public class DownloadDataListenerVID {
    static final List<DownloadDataListenerVID> listeners = new CopyOnWriteArrayList<>();
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Fragment owner;
    private DownloadDataInfoVID downloadInfo;
    private boolean enabled;
    private final LifecycleEventObserver lifecycleTie = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                disable();
            }
        }
    };

    public DownloadDataListenerVID(Fragment owner) {
        this.owner = owner;
    }

    /**
     * Called for each change; getDownloadInfo() gives the download it is about.
     */
    public void onSerProgress(int progress) {
    }

    public DownloadDataInfoVID getDownloadInfo() {
        return downloadInfo;
    }

    public void enable() {
        if (enabled) {
            return;
        }
        enabled = true;
        listeners.add(this);
        if (owner != null) {
            LifecycleOwner lifecycleOwner = owner.getView() != null ? owner.getViewLifecycleOwner() : owner;
            lifecycleOwner.getLifecycle().addObserver(lifecycleTie);
        }
    }

    public void disable() {
        enabled = false;
        listeners.remove(this);
    }

    /**
     * Hands the snapshot to every enabled listener on the main thread, in the order of the calls.
     */
    static void dispatch(final DownloadDataInfoVID info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadDataListenerVID listener : listeners) {
                    if (listener.enabled) {
                        listener.downloadInfo = info;
                        listener.onSerProgress(info.getProgress());
                    }
                }
            }
        });
    }
}
