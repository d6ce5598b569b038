package report;

/**
 * Stand-in for the statistics SDK's report helper; only its callback type is named.
 */
public class ReportHelper {
    public interface Callback {
    }
}
