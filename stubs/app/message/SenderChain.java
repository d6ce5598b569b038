package app.message;

/**
 * Stand-in for the statistics SDK's SenderChain type (the app calls none of its members).
 */
public interface SenderChain {
}
