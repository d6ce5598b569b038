package callback;

/**
 * Stand-in for the statistics SDK's report callback type (the app calls none of its members).
 */
public interface ReportCallback {
}
