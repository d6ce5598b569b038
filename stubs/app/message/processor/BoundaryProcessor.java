package app.message.processor;

import app.message.MessageProcessor;

/**
 * Stand-in for one of the statistics SDK's message processing steps (the app calls none of its
 * members).
 */
public class BoundaryProcessor implements MessageProcessor {
}
