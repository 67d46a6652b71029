/*
 * Holds user info in a lazily created singleton: saveInfo stores the JSON encrypted in preferences
 * and caches the parsed UserInfo, and getInfo reloads it from preferences when nothing is cached.
 */
package app.json;

import app.common.PreferenceStore;

import com.google.gson.Gson;
import com.ralviLia.MainApplication;
import com.ralviLia.model.UserInfo;

public class UserInfoStore {
    public static UserInfoStore instance;
    public UserInfo user;

    public static synchronized UserInfoStore getInstance() {
        if (instance == null) {
            instance = new UserInfoStore();
        }

        return instance;
    }

    public void saveInfo(String json) {
        PreferenceStore.putEncryptedString(MainApplication.getInstance(), PreferenceStore.KEY_USER_INFO, json);

        // The same JSON that is stored is parsed here, so the cache does not have to be read back
        // from preferences.
        user = new Gson().fromJson(json, UserInfo.class);
    }

    public UserInfo getInfo() {
        // With nothing stored, Gson receives an empty string and returns null, so the load is
        // tried again on every call.
        if (user == null) {
            String userInfoStr = PreferenceStore.getEncryptedString(MainApplication.getInstance(), PreferenceStore.KEY_USER_INFO, "");

            this.user = new Gson().fromJson(userInfoStr, UserInfo.class);
        }

        return user;
    }
}
