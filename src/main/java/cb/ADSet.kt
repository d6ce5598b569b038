package cb

/**
 * A set of ads created for one server-configured slot.
 */
class ADSet
