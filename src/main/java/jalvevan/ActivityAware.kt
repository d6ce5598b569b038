package jalvevan

/**
 * Marks a helper that is built on, and lives with, one Activity (VeDefaultProgressDialog).
 */
interface ActivityAware
