/*
 * Static helpers that turn a millisecond duration into a clock string or a string-resource text,
 * and turn a byte count into a two-decimal size with a B, K, M or G suffix. Numbers follow the
 * default locale.
 */
package format;

import android.content.Context;

import com.yy.bimodule.resourceselector.R;

import java.util.Locale;

public class DurationFormatter {
    public static String formatClock(long duration) {
        String clock = "";
        // Below one hour this gives mm:ss, otherwise hh:mm:ss, and every part is truncated:
        // 3725000 ms gives hour 1, minute 2 and second 5, so 01:02:05.
        if (duration < 3600000L) {
            long min = duration / 60000L;
            long sec = (duration - min * 60000L) / 1000L;
            clock = String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        } else {
            long hour = duration / 3600000L;
            long minute = (duration - hour * 3600000L) / 60000L;
            long second = (duration - hour * 3600000L - minute * 60000L) / 1000L;
            clock = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        }
        return clock;
    }

    public static String formatDurationText(Context context, long second) {
        String formatDuration = "";

        // Splits on the same 3600000 and 60000 boundaries as formatClock, but rounds the seconds
        // part instead of truncating it: 90400 gives min 1 and sec round(30.4) = 30.
        if (second < 3600000L) {
            long min = second / 60000L;
            long sec = Math.round((second - min * 60000L) * 1.0 / 1000.0);
            // The numbers are passed as format arguments, so the two string resources must take
            // two and three numbers respectively.
            formatDuration = context.getString(R.string.rs_format_duration_min_sec, min, sec);
        } else {
            long hour = second / 3600000L;
            long minute = (second - hour * 3600000L) / 60000L;
            long sec = Math.round((second - hour * 3600000L - minute * 60000L) * 1.0 / 1000.0);
            formatDuration = context.getString(R.string.rs_format_duration_hour_min_sec, hour, minute, sec);
        }

        return formatDuration;
    }

    public static String formatFileSize(long size) {
        // A negative size gives an empty string; otherwise the unit is chosen by 1024-based
        // thresholds.
        if(size < 0) return "";
        String file_size = "";
        if (size < 1024) { //1kb
            // The added 0.0005 nudges the value up before %.2f rounds it: 1536 bytes becomes
            // 1.5005 and prints as 1.50K, or 1,50K in a locale that uses a decimal comma.
            file_size = String.format(Locale.getDefault(), "%.2fB", size + 0.0005);
        } else if (size < 1048576) { //1mb
            file_size = String.format(Locale.getDefault(), "%.2fK", size / 1024.0 + 0.0005);
        } else if (size < 1073741824) { //1GB
            file_size = String.format(Locale.getDefault(), "%.2fM", size / 1048576.0 + 0.0005);
        } else {
            file_size = String.format(Locale.getDefault(), "%.2fG", size / 1073741824.0 + 0.0005);
        }
        return file_size;
    }
}
