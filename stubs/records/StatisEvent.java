package records;

/**
 * Stand-in for the statistics SDK's event record: a name and when it happened.
 */
public class StatisEvent {
    public final String name;
    public final long time;

    public StatisEvent(String name, long time) {
        this.name = name;
        this.time = time;
    }
}
