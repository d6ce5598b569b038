package com.dralavo.log;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日志打印类
 *
 */

public class LogcatLogger extends AbstractLogger {

    /**
     * Messages of this length or longer are split into chunks.
     */
    public static int MAX_LOG_LENGTH = 4000;
    /**
     * Longer tags are cut to 23 chars only below Android N (API 24).
     */
    public static int MAX_TAG_LENGTH = 23;
    public static Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");

    /**
     * Frames from these classes are skipped when looking for the caller to use as the tag.
     */
    public List<String> ignoredClassNames = Arrays.asList(LogFacade.class.getName(),
                                                           CompositeLogger.class.getName(),
                                                           AbstractLogger.class.getName(),
                                                           LogcatLogger.class.getName());

    @Nullable
    @Override
    public String popTag() {
        String tag = super.popTag();
        if (TextUtils.isEmpty(tag)) {
            // The stack is captured only when no manual tag was set.
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();

            // the first frame outside the logging classes is the caller
            StackTraceElement element = null;
            for (StackTraceElement stackTraceElement : stackTrace) {
                if (!ignoredClassNames.contains(stackTraceElement.getClassName())) {
                    element = stackTraceElement;
                    break;
                }
            }
            if (element != null) {
                tag = formatTag(element);
            }
        }
        return tag;
    }

    @Override
    public void writeLog(int priority, String tag, @NonNull String msg, Throwable t) {
        if (msg.length() < MAX_LOG_LENGTH) {
            if (priority == Log.ASSERT) {
                Log.wtf(tag, msg);
            } else {
                Log.println(priority, tag, msg);
            }
            return;
        }

        // Split by line, then ensure each line can fit into Log's maximum length.
        for (int i = 0, length = msg.length(); i < length; i++) {
            int newline = msg.indexOf('\n', i);
            newline = (newline != -1) ? newline : length;
            do {
                int end = Math.min(newline, i + MAX_LOG_LENGTH);
                String part = msg.substring(i, end);
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, part);
                } else {
                    Log.println(priority, tag, part);
                }
                i = end;
            } while (i < newline);
        }
    }

    /**
     * Extract the tag which should be used for the message from the {@code element}. By default
     * this will use the class name without any anonymous class suffixes (e.g., {@code Foo$1}
     * becomes {@code Foo}).
     * <p/>
     * Note: This will not be called if a {@link #setTag(String) manual tag} was
     * specified.
     */
    public final String formatTag(StackTraceElement element) {
        String tag = element.getClassName();
        // "com.a.Foo" becomes "Foo".
        int lastSeparator = tag.lastIndexOf('.');
        if (lastSeparator != -1) {
            tag = tag.substring(lastSeparator + 1);
        }
        // "Foo$1$2" becomes "Foo"; named inner classes like "Foo$Bar" are kept.
        Matcher m = ANONYMOUS_CLASS.matcher(tag);
        if (m.find()) {
            tag = m.replaceAll("");
        }
        if (tag.length() > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return tag.substring(0, MAX_TAG_LENGTH);
        }
        return tag;
    }

}
