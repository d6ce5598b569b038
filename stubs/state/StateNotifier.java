package state;

/**
 * Stand-in for the statistics SDK's state notifier; only its listener type is named.
 */
public class StateNotifier {
    public interface Listener {
    }
}
