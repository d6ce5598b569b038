package app.message;

/**
 * Stand-in for the statistics SDK's SessionReportHolder type (the app calls none of its members).
 */
public interface SessionReportHolder {
}
