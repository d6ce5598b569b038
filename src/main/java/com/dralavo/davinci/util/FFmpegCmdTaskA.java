/*
 * Runnable that passes its command to FFmpegHelper.runCommand when run.
 */
package com.dralavo.davinci.util;

class FFmpegCmdTaskA implements Runnable {

    public FFmpegHelper helper;
    public String command;
    @Override
    public void run() {
        FFmpegHelper.runCommand(helper, command);
    }
}
