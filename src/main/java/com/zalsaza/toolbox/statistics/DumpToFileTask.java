/*
 * Runnable that writes the dumpers of a CameraStatistics into the file at filePath, one after
 * another in array order, over a single stream; both fields must be set before run.
 */
package com.zalsaza.toolbox.statistics;

import com.zalsaza.toolbox.log.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import util.FileUtils2;

class DumpToFileTask implements Runnable {
    public String filePath;
    public CameraStatistics statistics;

    @Override
    public void run() {
        Logger.info(this, "[camera] dumpToFile begin");
        FileUtils2.prepareFile(filePath);
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            for (int i = 0; i < CameraStatistics.getDumpers(statistics).length; i++) {
                CameraStatistics.getDumpers(statistics)[i].dump(fos);
            }
            fos.close();
            Logger.info(this, "[camera] dumpToFile end");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
