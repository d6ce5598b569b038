package records;

import com.yy.hiidostatis.api.StatisContent;

/**
 * Stand-in for the statistics SDK's record: the content of one report under its event name.
 */
public class StatisRecord {
    public final String event;
    public final StatisContent content;

    public StatisRecord(String event, StatisContent content) {
        this.event = event;
        this.content = content;
    }
}
