package app.message;

/**
 * Stand-in for the statistics SDK's StatsApi type (the app calls none of its members).
 */
public interface StatsApi {
}
