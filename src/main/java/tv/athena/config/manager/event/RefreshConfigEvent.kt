package tv.athena.config.manager.event

import tv.athena.core.sly.SlyMessage

/**
 * Asks the config provider for a new pull.
 */
class RefreshConfigEvent : SlyMessage
