/*
 * Holds string keys for timing start and stop, lesson update, logout and test-page actions;
 * LOGOUT_ACTION alone is not final.
 */
package app.common;

public class ActionConstants {

    // 计时器开始，计时器停止
    public final static String TIMING_START = "timing_start";
    public final static String TIMING_STOP = "timing_stop";

    /**
     * 课程更新
     */
    public final static String UPDATE_LESSON = "UPDATE_LESSON";

    public static String LOGOUT_ACTION = "ACTION_LOGOUT";
    /**
     * 转至测试页
     */
    public final static String GOTO_TEST = "GOTO_TEST";
}
