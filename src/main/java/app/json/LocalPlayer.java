/*
 * Wraps one Android MediaPlayer as a playlist player: callers fill playList, then pick a track by
 * index, name or URL, and each pick resets the player, loads the source and prepares it.
 * Preparation ends in onPrepared, which seeks to the pending seekPercent and then calls start, so
 * a seek asked for before playback takes effect once the track is ready. Each change of playState
 * is pushed out through sendStateBroadcast together with the index, the static errorMessage and
 * the list size. initPlayer creates the player and release drops it; playByPath and playByUrl
 * recreate it, but playIndex does not.
 */
package app.json;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import app.common.MediaUtils;

import app.core.MediaController;

import com.ralviLia.aidl.AudioPlayItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalPlayer implements MediaController,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Used to send the state broadcasts, so it has to be set before any state change is reported.
     */
    public Context context;
    /**
     * Owned list: setPlayList replaces its contents, not the reference.
     */
    public List<AudioPlayItem> playList = new ArrayList<AudioPlayItem>();
    public AudioPlayItem currentItem;

    /**
     * Created lazily in initPlayer and set to null by release.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Only setPlayMode changes it, and only to 0–5; mode 5 is the one value read here, in
     * onCompletion.
     */
    public int playMode;
    // -1 none, 0 error, 1 preparing, 2 playing, 3 paused, 4 stopped, 5 resumed, 6 completed
    public int playState;


    /**
     * Static, so it is shared by every instance and is also written by MediaServiceConnector; a
     * successful play does not clear it, so a later broadcast can still carry an old message.
     */
    public static String errorMessage;
    /**
     * -1 means no track is selected.
     */
    public int currentIndex;
    /**
     * Pending seek as a percent of duration; it is applied when playback starts and then reset to
     * 0.
     */
    public int seekPercent = 0;

    /**
     * initPlayer runs before context is assigned, which works because it only sets listeners and
     * sends no broadcast.
     */
    public LocalPlayer(Context context) {
        initPlayer();
        this.playMode = 0;
        this.playState = -1;
        this.currentIndex = -1;
        this.seekPercent = 0;

        this.context = context;
    }

    /**
     * Any index outside 0..size-1, including every index on an empty list, is reported as state 0
     * with an error broadcast. URL items are prepared asynchronously; file items are opened
     * through a descriptor and prepared synchronously.
     */
    public void playIndex(int index) {
        if (index < 0 || index > playList.size()-1 || playList.size()==0) {
            errorMessage = "播放索引异常[" + playList.size()+";"+index + "]";
            playState = 0;
            sendStateBroadcast();
            return;
        }
        // Index and item are recorded before the player check, so they are updated even when the
        // player is missing.
        this.currentIndex = index;
        currentItem = playList.get(currentIndex);

        // In this branch only the message is broadcast; playState keeps its previous value.
        if (mediaPlayer == null) {
            errorMessage = "播放器为空";
            sendStateBroadcast();
            return;
        }
        // reset brings the player back to idle so a new data source can be set, whatever it was
        // doing before.
        mediaPlayer.reset();
        try {
            String playUrl = playList.get(index).getPlayUrl();

            // A non-empty play URL takes precedence over the file path.
            if (!TextUtils.isEmpty(playUrl)) {
                mediaPlayer.setDataSource(playUrl);
                mediaPlayer.prepareAsync();
            } else {
                String filePath = playList.get(index).getFilePath();
                // A null path throws here and ends in the catch block with state 0.
                File file = new File(filePath);
                FileInputStream inputStream = new FileInputStream(file);
                mediaPlayer.setDataSource(inputStream.getFD());
                // The stream is closed as soon as the player has taken the descriptor.
                inputStream.close();
                mediaPlayer.prepare();
            }
            // State 1 has to be set before onPrepared calls start, because start refuses states 0
            // and -1; in the URL branch onPrepared arrives later through the listener.
            playState = 1;
            sendStateBroadcast();
        } catch (Exception e) {
            playState = 0;
            errorMessage = "播放异常[" + e.getMessage() + "]";
            sendStateBroadcast();
        }
    }

    /**
     * Wraps one step past either end: with 3 items, -1 becomes 2 and 3 becomes 0; other values
     * pass through unchanged.
     */
    private int wrapIndex(int i) {
        if (i < 0) {
            i = playList.size() - 1;
        }
        if (i >= playList.size()) {
            i = 0;
        }
        return i;
    }

    /**
     * Limits a percent to 0–100: -5 becomes 0, 150 becomes 100, 40 stays 40.
     */
    private int clampPercent(int pct) {
        if (pct < 0) {
            pct = 0;
        } else if (pct > 100) {
            pct = 100;
        }
        return pct;
    }

    /**
     * Returns without doing anything if a player already exists, so it can be called before each
     * play; all three listeners are this object.
     */
    private void initPlayer() {

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
        }
    }

    /**
     * If no track or a different track is current, the named track starts through playIndex. If
     * the same track is current, the call toggles: when not playing it starts at seekPercent, and
     * when playing it pauses.
     */
    public void playByPath(String playPath) {

        initPlayer();
        // Whatever index the lookup returns is passed straight to playIndex, which reports any
        // index outside the list as an error.
        this.currentIndex = MediaUtils.indexOfItemByName(playList, playPath);

        if (currentItem == null || currentItem.getName() == null || !currentItem.getName().equals(playPath)) {
            playIndex(this.currentIndex);
        } else if (!mediaPlayer.isPlaying()) {
            int pct = clampPercent(seekPercent);

            // Float division keeps the fraction before truncation: 25 percent of a 200000 ms track
            // gives 50000 ms.
            int theTime = (int) (((float) pct / 100) * mediaPlayer.getDuration());
            // Cleared before starting so the stored percent is used only once.
            seekPercent = 0;
            mediaPlayer.seekTo(theTime);
            mediaPlayer.start();
            playState = 2;
            sendStateBroadcast();
        } else {
            pause();
        }
    }

    /**
     * Same toggle as playByPath, but it matches the current track by its play URL and looks up the
     * index by path.
     */
    public void playByUrl(String playUrl) {


        initPlayer();
        this.currentIndex = MediaUtils.indexOfItemByPath(playList, playUrl);

        if (currentItem == null || currentItem.getPlayUrl() == null || !currentItem.getPlayUrl().equals(playUrl)) {
            playIndex(this.currentIndex);
        } else if (!mediaPlayer.isPlaying()) {
            int pct = clampPercent(seekPercent);

            int theTime = (int) (((float) pct / 100) * mediaPlayer.getDuration());
            seekPercent = 0;
            mediaPlayer.seekTo(theTime);
            mediaPlayer.start();
            playState = 2;
            sendStateBroadcast();
        } else {
            pause();
        }
    }

    public AudioPlayItem getCurrentItem() {
        return currentItem;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Refused only in the error and none states; any other state, stopped included, calls start on
     * the player and reports state 5.
     */
    public boolean resume() {
        if (playState == 0 || playState == -1) {
            return false;
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        playState = 5;
        sendStateBroadcast();
        return true;
    }

    /**
     * Playing (2) and resumed (5) can be paused.
     */
    public boolean pause() {


        if (playState != 2 && playState != 5) {
            return false;
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playState = 3;
        sendStateBroadcast();

        return true;
    }

    /**
     * Returns 0 unless the state is playing, paused or resumed.
     */
    public int getCurrentPosition() {
        // Reading the position is limited to states that have a loaded track, so preparing,
        // stopped or error states give 0.
        if (playState != 2 && playState != 3 && playState != 5) {
            return 0;
        }
        int pos = 0;
        if (mediaPlayer != null) {
            pos = mediaPlayer.getCurrentPosition();
        }
        return pos;
    }

    /**
     * onPrepared calls this after the pending seek, which is why seekPercent is cleared here. In
     * states 0 and -1 it only broadcasts an error and does not touch the player.
     */
    public void start() {

        seekPercent = 0;
        if (playState != 0 && playState != -1) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            playState = 2;
            sendStateBroadcast();
        } else {
            errorMessage = "播放状态异常[" + playState + "]";
            sendStateBroadcast();
        }

    }

    /**
     * The action and extra keys are what receivers read; music_num is the list size, so a receiver
     * can tell when the list is empty.
     */
    public void sendStateBroadcast() {
        Intent intent = new Intent("com.ralviLia.broadcast");
        intent.putExtra("PLAY_STATE_NAME", playState);
        intent.putExtra("PLAY_MUSIC_INDEX", currentIndex);
        intent.putExtra("PLAY_ERROR_MSG", errorMessage);
        intent.putExtra("music_num", playList.size());
        context.sendBroadcast(intent);
    }

    /**
     * The broadcast goes out before currentItem and currentIndex are cleared, so it still carries
     * the index of the stopped track.
     */
    public boolean stop() {
        this.seekPercent = 0;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        playState = 4;
        sendStateBroadcast();

        currentItem = null;
        currentIndex = -1;
        return true;
    }

    /**
     * Only play mode 5 reports completion as state 6; in other modes the state is left as it was
     * and nothing is broadcast.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        seekPercent = 0;
        if (playMode == 5) {
            playState = 6;
            sendStateBroadcast();
        }
    }

    /**
     * Clearing currentItem makes the next playByPath or playByUrl go through playIndex instead of
     * trying to resume. Returning false lets MediaPlayer go on to call onCompletion as well.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        playState = 0;
        errorMessage = "播放异常[" + i + "&" + i1 + "]";
        currentItem = null;
        sendStateBroadcast();

        return false;
    }

    /**
     * Seeks to the clamped pending percent before starting; if the seek throws, the exception is
     * logged and start still runs.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (this.mediaPlayer != null) {
            int pct = clampPercent(this.seekPercent);

            int theTime = (int) (((float) pct / 100) * this.mediaPlayer.getDuration());
            try {
                this.mediaPlayer.seekTo(theTime);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        start();
    }

    /**
     * A duration is reported only once a track is loaded: error, none, preparing and stopped all
     * give 0. MediaPlayer returns -1 when the duration is unknown, and max turns that into 0.
     */
    public int getDuration() {
        if (playState == 0 || playState == -1 ||
                playState == 1 || playState == 4) {
            return 0;
        }
        if (mediaPlayer != null) {
            return Math.max(0, mediaPlayer.getDuration());
        }
        return 0;
    }

    /**
     * Values outside 0–5 are ignored and the previous mode stays.
     */
    public void setPlayMode(int mode) {

        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                playMode = mode;
                break;
        }


    }

    /**
     * Copies the given items, so later changes to the caller's list are not seen here. An empty
     * list resets state and index; currentItem is left as it was.
     */
    public void setPlayList(List<AudioPlayItem> playList) {
        if (this.playList != null) {
            this.playList.clear();
            this.playList.addAll(playList);
        }
        if (this.playList != null && this.playList.size() == 0) {
            this.playState = -1;
            this.currentIndex = -1;
        }

    }

    /**
     * Stops playback first if it is running, then releases the player's resources; the next
     * playByPath or playByUrl creates a new player through initPlayer.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        this.currentIndex = -1;
        currentItem = null;
        if (this.playList != null)
            this.playList.clear();
    }

    public List<AudioPlayItem> getPlayList() {
        return playList;
    }

    /**
     * Unlike stop, this leaves the player and currentItem as they are and sends no broadcast.
     */
    public void clearPlayList() {
        if (this.playList != null) {
            this.playList.clear();
        }
        this.playState = -1;
        this.currentIndex = -1;
    }

    /**
     * Keeps names unique: the first item with the same name is removed and the new item is
     * appended, so [A, B, C] plus a new B gives [A, C, B].
     */
    public void addItem(AudioPlayItem item) {
        if (playList==null){
            playList = new ArrayList<>();
        }

        for (int i=0;i<playList.size();i++){
            if (playList.get(i).getName().equals(item.getName())){
                playList.remove(i);
                break;
            }
        }
        playList.add(item);
    }

    /**
     * Outside the playing, paused and resumed states, the clamped value is stored for the next
     * prepare. For example, 150 is stored as 100.
     */
    public void seekToPercent(int pct) {
        // With no player, the percent is not stored either.
        if (mediaPlayer == null) {
            return;
        }
        // For example, 150 is stored as 100 and used by the next onPrepared or toggle.
        if (playState != 2 && playState != 3 && playState != 5) {
            this.seekPercent = clampPercent(pct);
            return;
        }

        // For example, 30 percent of a 180000 ms track seeks to 54000 ms.
        int theTime = (int) (((float) clampPercent(pct) / 100) * this.mediaPlayer.getDuration());
        try {
            mediaPlayer.seekTo(theTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
