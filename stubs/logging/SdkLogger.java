package logging;

/**
 * Stand-in for the statistics SDK's logger type (the app calls none of its members).
 */
public interface SdkLogger {
}
