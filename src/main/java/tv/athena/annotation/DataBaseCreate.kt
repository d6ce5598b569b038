package tv.athena.annotation

/**
 * 业务生成database统一的注解.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class DataBaseCreate(
    /**
     * 数据库的名称.
     */
    val dbName: String = "demo.db",
    /**
     * 数据库的版本.
     */
    val version: Int = 1
)
