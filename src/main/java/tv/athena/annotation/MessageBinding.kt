package tv.athena.annotation

/**
 * <p> MessageBinding 注解使用在方法上.
 * 该方法为订阅函数, [delay]为延迟时间, [scheduler]为接收的线程.
 * </p>
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class MessageBinding(val delay: Long = 0, val scheduler: Int = 0)
