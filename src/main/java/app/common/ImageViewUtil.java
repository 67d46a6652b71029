/*
 * Mixed helpers: formats scores for display, makes an ImageView visible, and joins a parameter map
 * into a URL query string.
 */
package app.common;

import android.view.View;
import android.widget.ImageView;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class ImageViewUtil {

    /**
     * 最多一位小数，去掉多余的 0：85.0 显示为 "85"，85.25 显示为 "85.3"
     */
    public static String formatScore(double score) {
        // Locale.US keeps the decimal separator a '.', which the ".0" check relies on; e.g. 90.04
        // becomes "90.0" and then "90".
        String text = String.format(Locale.US, "%.1f", score);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /**
     * 图片加载完成后显示出来
     */
    public static void prepare(ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * 拼接查询参数，例如 limit=10&page=1
     */
    public static String toQueryString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // Pairs follow the map's iteration order; only values are URL-encoded, keys are appended
        // as given, and a null value becomes the text "null".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            try {
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
