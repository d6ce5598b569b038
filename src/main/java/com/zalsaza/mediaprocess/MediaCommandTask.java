/*
 * MediaBase subclass whose constructor sets its command id to 9.
 */
package com.zalsaza.mediaprocess;

import com.zalsaza.mediarecord.MediaBase;

public class MediaCommandTask extends MediaBase {

    public MediaCommandTask() {
        super();
        setExcuteCmdId(9);
    }
}
