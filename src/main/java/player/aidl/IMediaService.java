/*
 * Binder interface for the media service, with calls for playback, the play list, play mode and
 * notifications. Its Stub base class is what MyMediaService implements. Stub attaches itself as
 * the local interface and returns itself as its binder, and asInterface hands callers back that
 * same object.
 */
package player.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ralviLia.aidl.AudioPlayItem;

import java.util.List;

/**
 * 播放服务接口。服务与应用在同一进程，Stub.asInterface 直接取回服务里的实现。
 */
public interface IMediaService extends IInterface {
    void reset() throws RemoteException;

    void release() throws RemoteException;

    int getPlayMode() throws RemoteException;

    void setPlayMode(int mode) throws RemoteException;

    void showNotification(Bitmap bitmap, String title, String name, boolean shouldIconScaled) throws RemoteException;

    void play(String name) throws RemoteException;

    void seekTo(int percent) throws RemoteException;

    void setPlayList(List<AudioPlayItem> playList) throws RemoteException;

    void setCurrentItem(AudioPlayItem item) throws RemoteException;

    /**
     * Fills the list passed in rather than returning one.
     */
    void getPlayList(List<AudioPlayItem> playList) throws RemoteException;

    void setPlayIndex(int index) throws RemoteException;

    int getState() throws RemoteException;

    void playUrl(String url) throws RemoteException;

    AudioPlayItem getCurrentItem() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean pause() throws RemoteException;

    int getCurrentIndex() throws RemoteException;

    void previous() throws RemoteException;

    boolean stop() throws RemoteException;

    void skipToNext() throws RemoteException;

    abstract class Stub extends Binder implements IMediaService {
        public static final String DESCRIPTOR = "player.aidl.IMediaService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * queryLocalInterface returns the object attached under DESCRIPTOR in the Stub constructor
         * when the binder was created in this process. For a binder from elsewhere it returns
         * null, and so does this method, just as it does for a null binder.
         */
        public static IMediaService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (IMediaService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
