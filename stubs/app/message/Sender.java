package app.message;

/**
 * Stand-in for the statistics SDK's Sender type (the app calls none of its members).
 */
public interface Sender {
}
