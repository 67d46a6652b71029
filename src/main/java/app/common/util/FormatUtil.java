/*
 * Exposes ImageViewUtil's score formatting under a second name, with no logic of its own.
 */
package app.common.util;

import app.common.ImageViewUtil;

public class FormatUtil {

    public static String formatScore(double score) {
        return ImageViewUtil.formatScore(score);
    }
}
