/*
 * Reads and writes one private SharedPreferences file; the encrypted variants pass values through
 * RequestDataEncoder, whose encoding undoes itself, so the same encode call both stores and
 * restores a value.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地偏好设置；加密的值经 RequestDataEncoder 编码后保存
 */
public class PreferenceStore {
    public static final String PREF_NAME = "hnEnglish";
    public static final String KEY_USER_INFO = "userInfo";
    public static final String KEY_OSS_INFO = "ossInfo";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    public static final String KEY_TOKEN_TYPE = "tokenType";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_HAS_READ_WARNING = "hasReadWarning";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringPref(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following read already sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putEncryptedString(Context context, String key, String value) {
        putStringPref(context, key, new RequestDataEncoder().encode(value));
    }

    public static String getEncryptedString(Context context, String key, String def) {
        // Reading with a null default lets a missing key return def exactly as given, instead of
        // running it through the encoder.
        String value = getStringPref(context, key, null);
        if (value == null) {
            return def;
        }
        // Encoding the stored text a second time gives back the original text.
        return new RequestDataEncoder().encode(value);
    }
}
