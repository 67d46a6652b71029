/*
 * Sets up the application: it publishes itself through a static instance, configures the image
 * loader at startup, and tracks live activities through lifecycle callbacks. That list lets
 * restartToLogin wipe the stored login data, open the login screen, finish every tracked activity
 * and end the process. It also looks up the app's version name, which MainActivity uses for its
 * update check, and a device identifier.
 */
package com.ralviLia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.PreferenceStore;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.ralviLia.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {

    /**
     * Assigned in the constructor, so it is available before onCreate; both static getters return
     * this same object.
     */
    public static MainApplication instance;

    /**
     * Kept in creation order, so the last entry is the activity created most recently among those
     * not yet destroyed.
     */
    public List<Activity> activities = new ArrayList<>();

    public MainApplication() {
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static MainApplication getAppInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(this);
        registerActivityTracker();
    }

    private String getAndroidId() {
        return Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Tries the telephony device id first and catches the SecurityException raised when
     * phone-state access is denied. If no id was obtained, it falls back to ANDROID_ID.
     */
    public String getDeviceIdentifier() {
        TelephonyManager tm;
        String deviceId = null;
        try {
            tm = (TelephonyManager)
                    getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        if (deviceId == null) {
            deviceId = getAndroidId();
        }

        return deviceId;
    }

    /**
     * 获取应用程序版本名称信息
     *
     * @return 当前应用的版本名称
     */
    public String getVersionName() {
        // Looks up this app's own package; if that lookup fails, the method returns null instead
        // of throwing.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return info.versionName;
    }

    private void registerActivityTracker() {

        // Only the created and destroyed callbacks act, and together they keep the activities list
        // current.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static void initImageLoader(Context context) {
        // Runs loader threads at priority 3 and keeps one size per image in the memory cache. Disk
        // cache files are named by MD5. New requests are served first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Clears the saved password, tokens and user info by writing empty strings, and resets the
     * warning flag. At least one activity must be tracked, because get(size - 1) on an empty list
     * throws. System.exit(0) then ends the process once every tracked activity has been told to
     * finish.
     */
    public void restartToLogin(String msg) {
        PreferenceStore.putStringPref(instance, PreferenceStore.KEY_PASSWORD, "");
        PreferenceStore.putStringPref(instance, PreferenceStore.KEY_TOKEN_TYPE, "");
        PreferenceStore.putStringPref(instance, PreferenceStore.KEY_ACCESS_TOKEN, "");
        PreferenceStore.putStringPref(instance, PreferenceStore.KEY_USER_INFO, "");
        PreferenceStore.putBooleanPref(instance, PreferenceStore.KEY_HAS_READ_WARNING, false);
        Activity current = activities.get(activities.size() - 1);
        Intent intent = new Intent(current, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("msg", msg);
        startActivity(intent);

        for (Activity activity : activities) {
            activity.finish();
        }
        System.exit(0);
    }

}
