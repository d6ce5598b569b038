package app.provider;

/**
 * Stand-in for the statistics SDK's factory contract: builds (or hands back) the instance of one
 * type for a statistics configuration.
 */
public interface InstanceFactory<T> {
    T create(StatsConfig config);
}
