package app.message;

/**
 * Stand-in for the statistics SDK's SessionReport type (the app calls none of its members).
 */
public interface SessionReport {
}
