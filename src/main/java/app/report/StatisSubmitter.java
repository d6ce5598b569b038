/*
 * Accepts or submits StatisContent, can be switched on or off, and reports submit completion
 * through a success-flag callback.
 */
package app.report;

import com.yy.hiidostatis.api.StatisContent;

public interface StatisSubmitter {

    public interface ResultCallback {
        void onComplete(boolean success);
    }

    boolean accept(StatisContent statisContent);

    void setEnabled(boolean enabled);

    boolean submit(StatisContent statisContent, ResultCallback resultCallback);
}
