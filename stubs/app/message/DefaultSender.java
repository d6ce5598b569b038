package app.message;

/**
 * Stand-in for the statistics SDK's DefaultSender type (the app calls none of its members).
 */
public interface DefaultSender {
}
