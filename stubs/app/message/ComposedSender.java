package app.message;

/**
 * Stand-in for the statistics SDK's ComposedSender type (the app calls none of its members).
 */
public interface ComposedSender {
}
