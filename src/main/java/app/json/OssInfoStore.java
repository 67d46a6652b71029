/*
 * Keeps the object-storage upload settings in a lazily created singleton that caches one OssInfo
 * parsed with Gson and stores the source string in app preferences.
 */
package app.json;

import app.common.PreferenceStore;
import app.common.RequestDataEncoder;

import com.google.gson.Gson;
import com.ralviLia.MainApplication;
import com.ralviLia.model.OssInfo;

public class OssInfoStore {
    public static OssInfoStore instance;
    public OssInfo info;

    public static synchronized OssInfoStore getInstance() {
        if (instance == null) {
            instance = new OssInfoStore();
        }

        return instance;
    }

    /**
     * The raw string is saved to preferences, while only the encoder's output is parsed into the
     * cached object.
     */
    public void saveInfo(String infoStr) {
        PreferenceStore.putStringPref(MainApplication.getInstance(), PreferenceStore.KEY_OSS_INFO, infoStr);

        RequestDataEncoder encoder =new RequestDataEncoder();
        String tmp = encoder.encode(infoStr);

        this.info = new Gson().fromJson(tmp, OssInfo.class);
    }

    public OssInfo getInfo() {
        // With nothing stored, Gson receives an empty string and returns null, so info stays null
        // and the read is tried again on the next call.
        if (this.info == null) {
            String infoStr = PreferenceStore.getEncryptedString(MainApplication.getInstance(), PreferenceStore.KEY_OSS_INFO, "");
            this.info = new Gson().fromJson(infoStr, OssInfo.class);
        }

        return this.info;
    }
}
