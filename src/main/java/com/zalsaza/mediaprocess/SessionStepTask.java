/*
 * Runnable that calls process on its editor when run.
 */
package com.zalsaza.mediaprocess;

class SessionStepTask implements Runnable {
    public MediaEditor editor;

    public void run() {
        editor.process();
    }
}
