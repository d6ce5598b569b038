package tv.athena.util.kconfig

/**
 * 默认的配置
 *
 */
public interface IAppConfig {

  /**
   * APP Id
   * 上线环境
   *
   * @return String
   */
  fun appIdPrd(): String

  /**
   * APP Id
   * 测试环境
   *
   * @return String
   */
  fun appIdTest(): String

  /**
   * APP Id
   * 开发环境
   *
   * @return String
   */
  fun appIdDev(): String

  /**
   * 线上host
   * 上线环境
   *
   * @return String
   */
  fun hostPrd(): String

  /**
   * 线上host
   * 测试环境
   *
   * @return String
   */
  fun hostTest(): String

  /**
   * 线上host
   * 开发环境
   *
   * @return String
   */
  fun hostDev(): String

  /**
   * 发布类型
   * @return String
   */
  fun packageType(): String

  /**
   * 微博appId
   *
   * @return String
   */
  fun weiboAppId(): String

  /**
   * 微博appSecret
   *
   * @return String
   */
  fun weiboSecret(): String

  /**
   * 微信 AppId
   *
   * @return String
   */
  fun wechatAppId(): String

  /**
   * 微信 AppSecret
   *
   * @return String
   */
  fun wechatSecret(): String

  /**
   * QQ AppId
   *
   * @return String
   */
  fun qqAppId(): String

  /**
   * QQ AppSecret
   *
   * @return String
   */
  fun qqSecret(): String

  /**
   * 崩溃使用的AppId
   *
   * @return String
   */
  fun crashAppId(): String
}
