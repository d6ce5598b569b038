package app.message;

/**
 * Stand-in for the statistics SDK's MessageProcessor type (the app calls none of its members).
 */
public interface MessageProcessor {
}
