package cb

/**
 * Hears whether a server-configured ad was shown.
 */
interface ADShowListener
