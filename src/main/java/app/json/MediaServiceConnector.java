/*
 * Forwards MediaController calls to a bound media service through an AIDL proxy. bindMediaService
 * starts an asynchronous bind; when it completes, the ServiceConnection stores the IMediaService
 * proxy, sets bound and hands the proxy to the SelectionListener callback, which has to be set
 * with setCallback before binding to be notified. Until then service is null, and most forwarding
 * methods do nothing or return a default. A RemoteException is caught and logged at each call
 * instead of reaching the caller.
 */
package app.json;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import app.callback.SelectionListener;
import app.common.Logger;

import app.core.MediaController;

import com.ralviLia.MainApplication;
import com.ralviLia.aidl.AudioPlayItem;
import com.ralviLia.service.MyMediaService;

import java.util.ArrayList;
import java.util.List;

import player.aidl.IMediaService;

public class MediaServiceConnector implements MediaController {
    public static MediaServiceConnector instance;
    public ServiceConnection serviceConnection;
    public boolean bound = false;

    public Context context;
    public SelectionListener callback;

    public IMediaService service;

    /**
     * Uses the application context, so the binding is not tied to a single activity.
     */
    public MediaServiceConnector() {
        context = MainApplication.getInstance();
        initServiceConnection();
    }

    private void initServiceConnection() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // asInterface wraps the binder in a proxy, or returns the local object when the
                // service runs in the same process.
                service = IMediaService.Stub.asInterface(iBinder);
                bound = true;
                // The log line is written only when a callback is set.
                if (callback != null) {
                    callback.onSelected(MediaServiceConnector.this.service);
                    Logger.logInfo("MediaService onServiceConnected");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the flag is cleared here; the callback is handed the last proxy that was
                // held.
                bound = false;
                if (callback != null) {
                    callback.onDeselected(service);
                    Logger.logInfo("MediaService onServiceDisconnected");
                }
            }
        };
    }

    public void reset() {
        try {
            service.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service to release its player; the binding stays in place.
     */
    public void stopPlayback() {
        if (null != service) {
            try {
                service.release();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If already bound and a listener is set, the listener gets the current proxy at once and no
     * second bind is made. Otherwise BIND_AUTO_CREATE creates the service if needed, and the
     * result arrives later in onServiceConnected.
     */
    public void bindMediaService() {

        if (bound && callback != null) {
            callback.onSelected(service);
            return;
        }
        if (context != null) {
            Intent intent = new Intent(context, MyMediaService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * When not bound, a set callback is simply told again and nothing else happens. Otherwise the
     * connection is released, the service is stopped and the fields are cleared; the callback is
     * not told, because unbindService does not trigger onServiceDisconnected.
     */
    public void unbindMediaService() {
        if (!bound && callback != null) {
            callback.onDeselected(service);
            return;
        }

        if (context != null) {
            context.unbindService(serviceConnection);
            context.stopService(new Intent(context, MyMediaService.class));
            bound = false;
            service = null;
        }
    }

    /**
     * Returns 0 both when there is no service and when the call fails, so the caller cannot tell
     * these cases from a real state 0.
     */
    public int getPlayState() {
        int playState = 0;
        if (service != null) {
            try {
                playState = service.getState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return playState;
    }

    public void setLockScreenInfo(Bitmap bitmap, String title, String name, boolean shouldIconScaled) {
        try {
            service.showNotification(bitmap, title, name, shouldIconScaled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is sent only if a proxy is already held. Otherwise the shared error message is
     * set and a bind starts, and the path is not resent when the bind completes.
     */
    public void addPath(String s) {
        if (service != null) {
            try {
                service.play(s);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            LocalPlayer.errorMessage = "播放服务为空";
        }
        if (service == null) {
            bindMediaService();
        }

    }

    public void setPlayMode(int playMode) {
        if (service != null) {
            try {
                service.setPlayMode(playMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null list is ignored.
     */
    public void setPlayList(List<AudioPlayItem> playList) {
        if (playList != null && service != null) {
            try {
                service.setPlayList(playList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwarded as setCurrentItem on the service.
     */
    public void addItem(AudioPlayItem item) {
        if (service != null) {
            try {
                service.setCurrentItem(item);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns a new list on every call: it is passed to the service call, which fills it, and it
     * stays empty when there is no service or the call fails.
     */
    public List<AudioPlayItem> getPlayList() {
        ArrayList<AudioPlayItem> playItems = new ArrayList<>();
        try {
            if (service != null) {
                service.getPlayList(playItems);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return playItems;
    }

    public void setPlayIndex(int index) {
        if (null != service) {
            try {
                service.setPlayIndex(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the same remote getState value that getPlayState and getStatus read.
     */
    public int getProgress() {
        int progress = 0;
        if (null != service) {
            try {
                progress = service.getState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return progress;
    }

    /**
     * Starts a bind only when no proxy is held.
     */
    public void ensureBound() {
        if (service == null) {
            bindMediaService();
        }
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * Returns 0 when there is no service, which is also a valid index.
     */
    public int getCurrentIndex() {
        int currentIndex = 0;
        if (null != service) {
            try {
                currentIndex = service.getCurrentIndex();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return currentIndex;
    }

    /**
     * Forwarded as playUrl; like addPath, a missing proxy leads to a bind, but the path is not
     * resent.
     */
    public void playByPath(String path) {

        if (service != null) {
            try {
                service.playUrl(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            LocalPlayer.errorMessage = "播放服务为空";
        }

        if (service == null) {
            bindMediaService();
        }
    }

    public int getPlayMode() {
        int playMode = 0;
        if (null != service) {
            try {
                playMode = service.getPlayMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return playMode;
    }

    /**
     * Catches any Exception, not only RemoteException, and returns null when no item is available.
     */
    public AudioPlayItem getCurrentItem() {
        AudioPlayItem currentItem = null;
        if (null != service) {
            try {
                currentItem = service.getCurrentItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentItem;
    }


    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }


    public boolean isPlaying() {

        boolean isPlaying = false;
        if (null != service) {
            try {
                isPlaying = service.isPlaying();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isPlaying;

    }

    /**
     * Returns the service's own result, or false when there is no service or the call fails.
     */
    public boolean pause() {
        if (null != service) {
            try {
                return service.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public int getStatus() {
        int status = 0;

        if (null != service) {
            try {
                status = service.getState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    public void next() {
        if (null != service) {
            try {
                service.skipToNext();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void previous() {
        if (null != service) {
            try {
                service.previous();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean stop() {


        if (null != service) {
            try {
                return service.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Unlike unbindMediaService, this does not notify the callback.
     */
    public void stopAndUnbind() {
        // Stops playback remotely first; the unbind and service stop follow only while bound.
        if (null != service) {
            try {
                service.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (context != null && bound) {
            context.unbindService(serviceConnection);
            context.stopService(new Intent(context, MyMediaService.class));
            bound = false;
            service = null;
        }
    }

}
