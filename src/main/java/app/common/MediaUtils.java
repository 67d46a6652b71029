/*
 * Linear scans of a play list that return the index of the first item whose name or play URL
 * equals the query.
 */
package app.common;

import com.ralviLia.aidl.AudioPlayItem;

import java.util.List;

/**
 * 在播放列表中查找条目，找不到返回 -1
 */
public class MediaUtils {

    public static int indexOfItemByName(List<AudioPlayItem> playList, String name) {
        for (int i = 0; i < playList.size(); i++) {
            // The null check skips items without a name, so a null query never matches and the
            // result is -1.
            if (playList.get(i).getName() != null && playList.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfItemByPath(List<AudioPlayItem> playList, String playUrl) {
        for (int i = 0; i < playList.size(); i++) {
            // Same rule as the name search: items with a null play URL are skipped, and the first
            // equal URL wins.
            if (playList.get(i).getPlayUrl() != null && playList.get(i).getPlayUrl().equals(playUrl)) {
                return i;
            }
        }
        return -1;
    }
}
