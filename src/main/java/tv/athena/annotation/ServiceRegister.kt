package tv.athena.annotation

import kotlin.reflect.KClass

/**
 * <p> ServiceRegister is annotated at a class implementing [serviceInterface],
 * in order to register it as that service.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class ServiceRegister(val serviceInterface: KClass<*>)
