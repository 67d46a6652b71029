package app.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.MainApplication;
import com.ralviLia.widget.FlexibleRoundedBitmapDisplayer;

/***
 * 图片加载工具类
 */
public class ImageLoadUtil {
    // 默认本地图片
    public static b.g.a.b.c_2 defaultOptions = new b.g.a.b.c_2.b_2()
                    .d(R.drawable.default_img)
                    .b(R.drawable.default_img)
                    .c(R.drawable.default_img)
                    .a(true).c(true)
                    .a(Bitmap.Config.RGB_565)
                    .a(new b.g.a.b.l.e_2())
                    .a();

    /**
     * Static initializers run once, when the class is first loaded. The pixel radius is fixed from
     * the density at that moment and depends on MainApplication.getInstance() being available
     * then.
     */
    public static b.g.a.b.c_2 roundedOptions12 = new b.g.a.b.c_2.b_2()
                    .d(R.drawable.default_img)
                    .b(R.drawable.default_img)
                    .c(R.drawable.default_img)
                    .a(true)
                    .c(true)
                    .a(Bitmap.Config.RGB_565)
                    .a(new b.g.a.b.l.e_2())
                    .a(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 12), 5))
                    .a();

    public static b.g.a.b.c_2 roundedOptions12Small = new b.g.a.b.c_2.b_2()
                    .d(R.drawable.default_img)
                    .b(R.drawable.default_img)
                    .c(R.drawable.default_img)
                    .a(true)
                    .c(true)
                    .a(Bitmap.Config.RGB_565)
                    .a(new b.g.a.b.l.e_2())
                    .a(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 12), 3))
                    .a();

    public static b.g.a.b.c_2 roundedOptions5 = new b.g.a.b.c_2.b_2()
                    .d(R.drawable.default_img)
                    .b(R.drawable.default_img)
                    .c(R.drawable.default_img)
                    .a(true)
                    .c(true)
                    .a(Bitmap.Config.RGB_565)
                    .a(new b.g.a.b.l.e_2())
                    .a(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 5), 15))
                    .a();

    public static b.g.a.b.c_2 roundedOptions10 = new b.g.a.b.c_2.b_2()
                    .d(R.drawable.default_img)
                    .b(R.drawable.default_img)
                    .c(R.drawable.default_img)
                    .a(true)
                    .c(true)
                    .a(Bitmap.Config.RGB_565)
                    .a(new b.g.a.b.l.e_2())
                    .a(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 10), 15))
                    .a();

    public static b.g.a.b.c_2 roundedOptions15 = new b.g.a.b.c_2.b_2()
                    .d(R.drawable.default_img)
                    .b(R.drawable.default_img)
                    .c(R.drawable.default_img)
                    .a(true)
                    .c(true)
                    .a(Bitmap.Config.RGB_565)
                    .a(new b.g.a.b.l.e_2())
                    .a(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 15), 15))
                    .a();

    public static b.g.a.b.c_2 roundedOptions15Small = new b.g.a.b.c_2.b_2()
                    .d(R.drawable.default_img)
                    .b(R.drawable.default_img)
                    .c(R.drawable.default_img)
                    .a(true)
                    .c(true)
                    .a(Bitmap.Config.RGB_565)
                    .a(new b.g.a.b.l.e_2())
                    .a(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 15), 3))
                    .a();

    public static Bitmap loadBitmap(String uri) {
        return b.g.a.b.d_2.m().a(uri, defaultOptions);
    }

    public static void displayRounded12(String uri, ImageView imageView) {
        b.g.a.b.d_2.m().a(uri, imageView, ImageLoadUtil.roundedOptions12, null);
    }

    public static void displayRounded12Small(String uri, ImageView imageView) {
        b.g.a.b.d_2.m().a(uri, imageView, ImageLoadUtil.roundedOptions12Small, null);
    }

    public static void displayRounded5(String uri, ImageView imageView) {
        b.g.a.b.d_2.m().a(uri, imageView, ImageLoadUtil.roundedOptions5, null);
    }

    public static void displayRounded10(String uri, ImageView imageView) {
        b.g.a.b.d_2.m().a(uri, imageView, ImageLoadUtil.roundedOptions10, null);
    }

    public static void displayRounded15(String uri, ImageView imageView) {
        b.g.a.b.d_2.m().a(uri, imageView, ImageLoadUtil.roundedOptions15, null);
    }

    public static void displayRounded15Small(String uri, ImageView imageView) {
        b.g.a.b.d_2.m().a(uri, imageView, ImageLoadUtil.roundedOptions15Small, null);
    }

    public static void displayFile(String uri, ImageView imageView) {
        b.g.a.b.d_2.m().a("file://" + uri, imageView);
    }

    public static void displayFileRounded10(String uri, ImageView imageView) {
        b.g.a.b.d_2.m().a("file://" + uri, imageView, ImageLoadUtil.roundedOptions10, null);
    }

    public static void displayFileRounded15(String uri, ImageView imageView) {
        b.g.a.b.d_2.m().a("file://" + uri, imageView, ImageLoadUtil.roundedOptions15, null);
    }

    /**
     * 将 https 地址换成 http 后显示图片
     *
     * @param uri
     * @param imageView
     */
    public static void displayImageSecure(String uri,
                                          ImageView imageView) {

        // String.replace changes every occurrence of "https", not only the leading scheme, so a
        // path or query containing "https" is altered too.
        if (!TextUtils.isEmpty(uri) && uri.startsWith("https")) {
            uri = uri.replace("https", "http");
        }
        b.g.a.b.d_2.m().a(uri,
                imageView, defaultOptions, null);
    }

    public static void displayImage(String uri, ImageView imageView) {
        b.g.a.b.d_2.m().a(uri, imageView, defaultOptions, new b.g.a.b.o.a_2() {
            @Override
            public void a(String loadedUrl, View loadedView, Bitmap loadedBitmap) {
                // Casts without checking, so only ImageView targets may be passed. A null bitmap
                // falls back to default_img before ImageViewUtil.prepare runs on the view.
                ImageView imageview = (ImageView) loadedView;
                if (loadedBitmap != null) {
                    imageview.setImageBitmap(loadedBitmap);
                } else {
                    imageview.setImageResource(R.drawable.default_img);
                }
                ImageViewUtil.prepare(imageview);
            }

            @Override
            public void b(String loadedUrl, View loadedView) {
            }

            @Override
            public void a(String loadedUrl, View loadedView, b.g.a.b.j.b_2 failType) {
            }

            @Override
            public void a(String loadedUrl, View loadedView) {
            }
        });
    }

}
