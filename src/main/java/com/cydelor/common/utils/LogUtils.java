/*
 * Debug-only logging helpers built on android.util.Log. Every method that writes to the log,
 * except printJson, returns without output when DebugUtils.isRelease() is true. The String
 * overloads also drop messages that StringUtils.isEmpty rejects. Object messages are turned into
 * JSON by JsonUtils, and the d overloads also reindent that JSON with formatJson. A static map
 * keyed by tag pairs startLogTime with stopLogTime to report elapsed milliseconds, and logNetData
 * prints a Retrofit response's URL and body between separator lines.
 */
package com.cydelor.common.utils;

import android.util.Log;

import java.util.HashMap;

import retrofit2.Response;

public class LogUtils {
    private static final String TAG = "LogUtils";
    //用于log 开始计时
    private static HashMap<String, Long> mMap = new HashMap<String, Long>();

    /**
     * log输出 release 版本不输出
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        if (!DebugUtils.isRelease() && !StringUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    /**
     * Serializes msg with JsonUtils, then passes it through formatJson so nested objects span
     * several indented lines.
     */
    public static void d(String tag, Object msg) {
        if (!DebugUtils.isRelease() && msg != null) {
            String content = JsonUtils.toJsonString(msg);
            content = formatJson(content);
            Log.d(tag, content);
        }
    }

    /**
     * Works like the two-argument Object form, but prefix is prepended without formatting, so a
     * label stays on the first line.
     */
    public static void d(String tag, String prefix, Object msg) {
        if (!DebugUtils.isRelease() && msg != null) {
            String content = JsonUtils.toJsonString(msg);
            content = formatJson(content);
            Log.d(tag, prefix + content);
        }
    }

    /**
     * Logs the compact JSON from JsonUtils without running it through formatJson.
     */
    public static void i(String tag, Object msg) {
        if (!DebugUtils.isRelease() && msg != null) {
            Log.d(tag, JsonUtils.toJsonString(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (!DebugUtils.isRelease() && !StringUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (!DebugUtils.isRelease() && !StringUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (!DebugUtils.isRelease() && !StringUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    /**
     * 输出verbose log
     *
     * @param tag
     * @param msgFormat
     * @param argv
     */
    public static void v(String tag, String msgFormat, Object... argv) {
        // Returning before any formatting means release builds never evaluate String.format.
        if (DebugUtils.isRelease() || StringUtils.isEmpty(msgFormat)) {
            return;
        }
        String msg = msgFormat;
        // With no arguments the text is logged as it is, so a literal '%' in msgFormat is never
        // parsed as a format specifier.
        if (null != argv && argv.length > 0) {
            msg = String.format(msgFormat, argv);
        }
        Log.v(tag, msg);
    }

    /**
     * 输出error log
     *
     * @param tag
     * @param msgFormat
     * @param argv
     */
    public static void e(String tag, String msgFormat, Object... argv) {
        if (DebugUtils.isRelease() || StringUtils.isEmpty(msgFormat)) {
            return;
        }
        String msg = msgFormat;
        // A call with only tag and a String binds to e(String, String) at compile time. This
        // branch therefore sees an empty argv only when an empty array is passed explicitly, and
        // String.format still parses msgFormat in that case.
        if (null != argv) {
            msg = String.format(msgFormat, argv);
        }
        Log.e(tag, msg);
    }

    /**
     * 输出带有exception 的error log
     *
     * @param tag
     * @param msg
     * @param e
     */
    public static void e(String tag, String msg, Exception e) {
        // A call whose third argument is an Exception resolves here rather than to the varargs
        // overload, because fixed-arity methods are chosen first. The exception message is
        // appended straight after msg with no separator.
        if (!DebugUtils.isRelease() && !StringUtils.isEmpty(msg)) {
            String errorMsg = msg;
            if (null != e) {
                errorMsg += e.getMessage();
            }
            LogUtils.e(tag, errorMsg);
        }
    }

    /**
     * 输出错误信息
     *
     * @param tag
     * @param e
     */
    public static void e(String tag, Exception e) {
        if (DebugUtils.isRelease()) {
            return;
        }
        // The message is handed to e(String, String), which drops it when it is null or empty, so
        // an exception without a message logs nothing.
        String errorMsg = e.getMessage();
        LogUtils.e(tag, errorMsg);
    }

    /**
     * log开始计时
     *
     * @param tag
     */
    public static void startLogTime(String tag) {
        // A second start for a tag that is still being timed is ignored, so the earliest start
        // time is kept.
        if (!DebugUtils.isRelease() && !mMap.containsKey(tag)) {
            long time = System.currentTimeMillis();
            mMap.put(tag, time);
            LogUtils.v(tag, "=======timer start=======");
        }
    }

    /**
     * log计时结束
     *
     * @param tag
     */
    public static void stopLogTime(String tag) {
        if (!DebugUtils.isRelease() && mMap.containsKey(tag)) {
            long time = System.currentTimeMillis();
            Long startTime = mMap.get(tag);
            // The entry is removed before logging so the same tag can be timed again; a stop
            // without a matching start does nothing.
            mMap.remove(tag);
            if (startTime == null) {
                return;
            }
            LogUtils.v(tag, "=======timer end=======");
            // Elapsed time is logged under the fixed tag Performance; a start at 1000 and a stop
            // at 1250 prints "tag cost 250ms".
            LogUtils.v("Performance", tag + " cost " + (time - startTime) + "ms");
        }
    }

    /**
     * 打印json string 到log中
     *
     * @param tag
     * @param prefix
     * @param json
     */
    public static void printJson(String tag, String prefix, String json) {
        String format = formatJson(json);
        Log.v(tag, prefix + format);
    }


    //==== methods for print json format log
    public static String formatJson(String jsonStr) {
        // Reindents JSON in one pass, tracking whether the cursor is inside a string so that
        // brackets and commas inside values are copied untouched. For {"a":[1,2]} it emits "{",
        // newline, one tab, "a":[, newline, two tabs, "1,", newline, two tabs, "2", newline, one
        // tab, "]", newline, "}".
        if (null == jsonStr || "".equals(jsonStr)) return "";
        StringBuilder sb = new StringBuilder();
        char last = '\0';
        char current = '\0';
        int indent = 0;
        boolean isInQuotationMarks = false;
        for (int i = 0; i < jsonStr.length(); i++) {
            last = current;
            current = jsonStr.charAt(i);
            switch (current) {
                case '"':
                    // A quote preceded by a backslash is an escaped quote and does not end the
                    // string.
                    if (last != '\\') {
                        isInQuotationMarks = !isInQuotationMarks;
                    }
                    sb.append(current);
                    break;
                case '{':
                case '[':
                    sb.append(current);
                    if (!isInQuotationMarks) {
                        sb.append('\n');
                        indent++;
                        addIndentBlank(sb, indent);
                    }
                    break;
                case '}':
                case ']':
                    if (!isInQuotationMarks) {
                        sb.append('\n');
                        // Unbalanced closing brackets can drive indent below zero, in which case
                        // addIndentBlank appends no tabs.
                        indent--;
                        addIndentBlank(sb, indent);
                    }
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    if (last != '\\' && !isInQuotationMarks) {
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
            }
        }

        return sb.toString();
    }

    /**
     * Appends one tab per indent level; a level of zero or less appends nothing.
     */
    private static void addIndentBlank(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }

    /**
     * 打印网络返回的数据
     *
     * @param response
     */
    public static void logNetData(Response response) {
        if (DebugUtils.isRelease()) {
            return;
        }

        LogUtils.d("netWork", "=====================================");
        // A null response or body logs a notice and then the closing separator, so the block stays
        // framed.
        if (null == response || null == response.body()) {
            LogUtils.d("netWork", "response/body is null");
            LogUtils.d("netWork", "=====================================");
            return;
        }

        // The URL comes from the OkHttp request behind this Retrofit response.
        String url = response.raw().request().url().uri().toString();
        LogUtils.d("netWork", url);

        Object object = response.body();

        // The body goes through the Object overload of d, so it is logged as formatted JSON.
        LogUtils.d("netWork", object);
        LogUtils.d("netWork", "=====================================");
    }
}
