/*
 * Runnable that passes its command to FFmpegHelper.runCommandSecond when run.
 */
package com.dralavo.davinci.util;

class FFmpegCmdTaskB implements Runnable {

    public FFmpegHelper helper;
    public String command;
    @Override
    public void run() {
        FFmpegHelper.runCommandSecond(helper, command);
    }
}
