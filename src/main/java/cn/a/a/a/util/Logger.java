package cn.a.a.a.util;

/**
 * 文本日志
 * 
 */
public class Logger {

    // Logging is disabled: messages are discarded.
    public static void log(String msg) {
    }

    /**
     * Also discards its input; neither tag nor message is used.
     */
    public static void logWithTag(String tag, String msg) {
    }
}
