package app.message;

/**
 * Stand-in for the statistics SDK's Storage type (the app calls none of its members).
 */
public interface Storage {
}
