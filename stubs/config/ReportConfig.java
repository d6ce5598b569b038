package config;

/**
 * Stand-in for the statistics SDK's report configuration type (the app calls none of its members).
 */
public class ReportConfig {
}
