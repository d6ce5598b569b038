/*
 * Caches or uploads lists of StatisContent, each call returning an int.
 */
package app.report;

import com.yy.hiidostatis.api.StatisContent;

import java.util.List;

public interface StatsUploader {
    int cache(List<StatisContent> list);

    int upload(List<StatisContent> list);
}
