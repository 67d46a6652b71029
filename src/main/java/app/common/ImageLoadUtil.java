package app.common;

import android.graphics.Bitmap;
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
    public static com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_img)
                    .showImageForEmptyUri(R.drawable.default_img)
                    .showImageOnFail(R.drawable.default_img)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .build();

    /**
     * This field is built during class initialization, so MainApplication.getInstance() is
     * evaluated when ImageLoadUtil is first loaded, and the 12 dp radius is converted to pixels
     * only once, at that point.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions roundedOptions12 = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_img)
                    .showImageForEmptyUri(R.drawable.default_img)
                    .showImageOnFail(R.drawable.default_img)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .displayer(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 12), 5))
                    .build();

    /**
     * Same as roundedOptions12 except for the second FlexibleRoundedBitmapDisplayer argument,
     * which is 3 instead of 5.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions roundedOptions12Small = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_img)
                    .showImageForEmptyUri(R.drawable.default_img)
                    .showImageOnFail(R.drawable.default_img)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .displayer(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 12), 3))
                    .build();

    /**
     * 5 dp radius; this set and the 10 and 15 dp sets all pass 15 as the second argument.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions roundedOptions5 = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_img)
                    .showImageForEmptyUri(R.drawable.default_img)
                    .showImageOnFail(R.drawable.default_img)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .displayer(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 5), 15))
                    .build();

    public static com.nostra13.universalimageloader.core.DisplayImageOptions roundedOptions10 = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_img)
                    .showImageForEmptyUri(R.drawable.default_img)
                    .showImageOnFail(R.drawable.default_img)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .displayer(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 10), 15))
                    .build();

    public static com.nostra13.universalimageloader.core.DisplayImageOptions roundedOptions15 = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_img)
                    .showImageForEmptyUri(R.drawable.default_img)
                    .showImageOnFail(R.drawable.default_img)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .displayer(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 15), 15))
                    .build();

    /**
     * Pairs with roundedOptions15 the way roundedOptions12Small pairs with roundedOptions12, using
     * 3 as the second argument.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions roundedOptions15Small = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_img)
                    .showImageForEmptyUri(R.drawable.default_img)
                    .showImageOnFail(R.drawable.default_img)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .displayer(new FlexibleRoundedBitmapDisplayer(DensityUtil.dpToPx(MainApplication.getInstance(), 15), 3))
                    .build();

    public static Bitmap loadBitmap(String uri) {
        // loadImageSync loads and decodes on the calling thread, blocking until it is done, so
        // this should not run on the main thread; it returns null when loading fails.
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(uri, defaultOptions);
    }

    public static void displayRounded12(String uri, ImageView imageView) {
        // Asynchronous: the call returns at once and the loader sets the bitmap on imageView
        // later; with the null listener there is no callback.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, ImageLoadUtil.roundedOptions12, null);
    }

    public static void displayRounded12Small(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, ImageLoadUtil.roundedOptions12Small, null);
    }

    /**
     * Each displayRounded method maps to the option set with the same suffix, so the caller picks
     * the corner radius by choosing the method.
     */
    public static void displayRounded5(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, ImageLoadUtil.roundedOptions5, null);
    }

    public static void displayRounded10(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, ImageLoadUtil.roundedOptions10, null);
    }

    public static void displayRounded15(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, ImageLoadUtil.roundedOptions15, null);
    }

    public static void displayRounded15Small(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, ImageLoadUtil.roundedOptions15Small, null);
    }

    public static void displayFile(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + uri, imageView);
    }

    public static void displayFileRounded10(String uri, ImageView imageView) {
        // Same prefixing as displayFile, but with the 10 dp rounded set, so placeholders and
        // caching apply.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + uri, imageView, ImageLoadUtil.roundedOptions10, null);
    }

    public static void displayFileRounded15(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + uri, imageView, ImageLoadUtil.roundedOptions15, null);
    }

    /**
     * 显示图片，https 地址照原样经 https 加载
     *
     * @param uri
     * @param imageView
     */
    public static void displayImageSecure(String uri,
                                          ImageView imageView) {

        // The URI is passed through unchanged, so an https address is fetched over https; this
        // behaves like displayImage below without its completion callback.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri,
                imageView, defaultOptions, null);
    }

    public static void displayImage(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, defaultOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String loadedUrl, View loadedView, Bitmap loadedBitmap) {
                // The loader hands back the view it was given, so the cast holds for the ImageView
                // passed to this method.
                ImageView imageview = (ImageView) loadedView;
                // A null bitmap falls back to the same placeholder the options use.
                if (loadedBitmap != null) {
                    imageview.setImageBitmap(loadedBitmap);
                } else {
                    imageview.setImageResource(R.drawable.default_img);
                }
                // prepare runs after each completion, once the bitmap or placeholder is set, so it
                // sees the final image.
                ImageViewUtil.prepare(imageview);
            }

            @Override
            public void onLoadingStarted(String loadedUrl, View loadedView) {
            }

            // Failures get no handling here; the showImageOnFail placeholder from defaultOptions
            // covers them.
            @Override
            public void onLoadingFailed(String loadedUrl, View loadedView, com.nostra13.universalimageloader.core.assist.FailReason failType) {
            }

            @Override
            public void onLoadingCancelled(String loadedUrl, View loadedView) {
            }
        });
    }

}
