package tv.athena.annotation

import kotlin.reflect.KClass

/**
 * 注解在class或者function上一个dao对象上使用.
 * 使用DataBaseTable的Dao的class和entity的class.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class DataBaseTable(
    /**
     * 代表dao的类
     */
    val daoClass: KClass<*>,
    /**
     * 代表entity标签的class
     */
    val entityClass: KClass<*>
)
