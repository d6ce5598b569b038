/*
 * Maps a duration in milliseconds to a fixed range label; uploadImage uses it for its elapsed-time
 * statistics event.
 */
package com.ai.piccut.edit.serverapi;

public class DurationFormatter {

    public DurationFormatter() {
    }

    public static String getDurationRange(long duration) {
        // Upper bounds are exclusive and checked in ascending order, so 4999 gives 0~5s, 5000
        // gives 5~10s, and negative values also land in the first range.
        if (duration < 5 * 1000) {
            return "0~5s";
        } else if (duration < 10 * 1000) {
            return "5~10s";
        } else if (duration < 20 * 1000) {
            return "10~20s";
        } else if (duration < 30 * 1000) {
            return "20~30s";
        } else if (duration < 40 * 1000) {
            return "30~40s";
        } else if (duration < 50 * 1000) {
            return "40~50s";
        } else if (duration < 60 * 1000) {
            return "50~60s";
        } else {
            return "60s以上";
        }
    }

}
