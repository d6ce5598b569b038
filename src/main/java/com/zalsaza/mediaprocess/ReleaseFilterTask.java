/*
 * Runnable that destroys the session's filter, unregisters it from FilterManager under the filter
 * group's session id, then clears both session references.
 */
package com.zalsaza.mediaprocess;

import com.zalsaza.gpuimagefilter.filter.FilterManager;

class ReleaseFilterTask implements Runnable {
    public MediaExportSession session;

    public void run() {
        MediaExportSession.getFilter(session).destroy();
        // This must come before the two setters below, because it still reads the filter and the
        // filter group.
        FilterManager.getInstance().unregisterListener(MediaExportSession.getFilter(session), MediaExportSession.getFilterGroup(session).getSessionId());
        MediaExportSession.setFilter(session, null);
        MediaExportSession.setFilterGroup(session, null);
    }
}
