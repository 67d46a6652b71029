/*
 * Caches the application's display metrics in static fields whenever an instance is built, and
 * converts between dp and px using the derived density.
 */
package app.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralviLia.MainApplication;

public class ScreenUtil {
    public static final String TAG = "c";
    /** 定义屏幕的分辨率及密度 */
    public static DisplayMetrics displayMetrics;
    /** 屏幕DPI */
    public static float densityDpi;
    public static float density;

    public ScreenUtil() {
        if (MainApplication.getInstance() != null) {
            displayMetrics = new DisplayMetrics();
            displayMetrics = MainApplication.getInstance().getResources().getDisplayMetrics();

            setDensityDpi(displayMetrics.densityDpi);
            // densityDpi is a float, so the division keeps fractions: 480 gives 3.0 and 420 gives
            // 2.625; if the application instance is null, these fields keep their defaults and
            // density is 0.
            density = getDensityDpi() / 160;
        }
    }

    public static ScreenUtil instance = null;

    /**
     * Lazily creates the shared instance under the class lock; dpToPx and pxToDp read the static
     * density, which stays 0 until a constructor has run.
     */
    public static synchronized ScreenUtil getInstance() {
        if (instance == null) {
            instance = new ScreenUtil();
        }
        return instance;
    }

    /** 预返回显示区域屏幕对象 */
    public static Display getDisplay() {
        return ((WindowManager) MainApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public float getDensityDpi() {
        return densityDpi;
    }

    public void setDensityDpi(float density) {
        densityDpi = density;
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 10 dp at
        // density 2.625 is 26.25, plus 0.5 is 26.75, giving 26 px.
        return (int) (dp * density + 0.5f);
    }

    public int pxToDp(float dp) {
        return (int) (dp / density + 0.5f);
    }

    @Override
    public String toString() {
        return " dmDensityDpi:" + densityDpi;
    }
}
