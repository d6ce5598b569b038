package app.message;

/**
 * Stand-in for the statistics SDK's PersistentStorage type (the app calls none of its members).
 */
public interface PersistentStorage {
}
