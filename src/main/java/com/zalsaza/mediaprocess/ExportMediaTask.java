/*
 * MediaBase subclass whose constructor fixes its command id at 6, and whose setMediaListener
 * override keeps the given listener in a public field.
 */
package com.zalsaza.mediaprocess;

import com.zalsaza.api.process.MediaListener;
import com.zalsaza.mediarecord.MediaBase;

public class ExportMediaTask extends MediaBase {

    public MediaListener listener;

    public ExportMediaTask() {
        super();
        setExcuteCmdId(6);
    }

    @Override
    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

}
