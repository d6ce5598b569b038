/*
 * Runnable that holds export arguments in public fields and passes all seven to MediaEditor.export
 * when run, so every field must be set beforehand.
 */
package com.zalsaza.mediaprocess;

class ParameterizedStartTask implements Runnable {
    public MediaEditor editor;
    public String sourcePath;
    public String targetPath;
    public String mode;
    public double startTime;
    public double endTime;
    public double duration;
    public String tag;

    public void run() {
        editor.export(sourcePath, targetPath, mode, startTime, endTime, duration, tag);
    }
}
