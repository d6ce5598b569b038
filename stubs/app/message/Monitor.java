package app.message;

/**
 * Stand-in for the statistics SDK's Monitor type (the app calls none of its members).
 */
public interface Monitor {
}
