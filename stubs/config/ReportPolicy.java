package config;

/**
 * Stand-in for the statistics SDK's report policy type (the app calls none of its members).
 */
public class ReportPolicy {
}
