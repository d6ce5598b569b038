package tv.athena.annotation

/**
 * <p> DatabaseMigration 注解使用在数据库迁移的字段上.
 * </p>
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
annotation class DatabaseMigration(val migration: String)
