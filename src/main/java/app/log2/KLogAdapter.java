/*
 * Sends the toolbox Logger's output to KLog, mapping warn, info, debug and error each to the
 * matching KLog call with tag and text passed unchanged.
 */
package app.log2;

import com.zalsaza.toolbox.log.Logger;

import tv.athena.klog.api.KLog;

public class KLogAdapter implements Logger.Output {

    @Override
    public void warn(String tag, String content) {
        KLog.w(tag, content);
    }

    @Override
    public void info(String tag, String content) {
        KLog.i(tag, content);
    }

    @Override
    public void debug(String tag, String content) {
        KLog.d(tag, content);
    }

    @Override
    public void error(String tag, String content) {
        KLog.e(tag, content);
    }
}
