package app.billing

/**
 * The billing settings handed to the billing config service.
 */
class BillingConfig
