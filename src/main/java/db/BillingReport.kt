package db

/**
 * A billing report record.
 */
class BillingReport
