/*
 * Forwards debug and info logs to an injected Logger, and drops each message while no delegate is
 * set.
 */
package app.network

/**
 * Log委托类
 * 由外部注入log委托类信息
 */
object LogDelegate : Logger {
    var delegate: Logger? = null

    override fun d(tag: String, message: String){
        delegate?.d(tag, message)
    }

    override fun i(tag: String, message: String){
        delegate?.i(tag, message)
    }
}
