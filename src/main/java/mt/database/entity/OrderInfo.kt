package mt.database.entity

/**
 * A billing record; no field is read by the app yet.
 */
class OrderInfo
