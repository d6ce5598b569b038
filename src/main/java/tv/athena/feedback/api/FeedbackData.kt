/*
 * Holds the settings for one feedback upload and builds them through a chained Builder. The
 * Builder takes appId, uid and message up front and applies them in its init block; each setter
 * then writes into a single FeedbackData instance. String setters ignore null or empty input, so a
 * field keeps its default: "" for most fields, or null for contentType and uploadUrl.
 * FeedbackStatusListener is the callback interface carried in statusListener for failure, progress
 * and completion events.
 */
package tv.athena.feedback.api

import android.text.TextUtils
import java.io.File

/***
 * 定义参数
 */
class FeedbackData {
    /**
     * appId
     */
    var appId = ""
    /***
     * uid
     */
    var uid = ""
    /**
     * 业务图片文件列表
     */
    var customPathlist: List<File>? = null
    /**
     * 外部文件列表
     */
    var externPathlist: List<File>? = null
    /**
     * 过会用到的图片列表
     */
    var imagePathlist: List<String>? = null
    /**
     * 反馈信息
     */
    var feedbackMsg = ""
    /**
     * 渠道信息
     */
    var marketChannel = ""
    /**
     * 上传文件类型
     */
    var contentType: String? = null
    /**
     * 联系方式
     */
    var contactInfo = ""
    /**
     * 上传服务器地址
     */
    var uploadUrl: String? = null
    /**
     * 上传错误信息回调
     */
    var statusListener: FeedbackStatusListener? = null
    /**
     * guid
     */
    var guid = ""
    /**
     * yyid
     */
    var yyId = ""

    /**
     * The uid is taken as a Long and stored as its decimal string, e.g. 12345L becomes "12345".
     */
    class Builder(appId: String, uid: Long, feedbackMsg: String) {
        /**
         * This must stay declared above the init block, because Kotlin runs initializers in
         * declaration order and init writes into it.
         */
        private val feedbackData = FeedbackData()
        /**
         * Returns the same instance on every call, so setters called after create() still change
         * the object already handed out.
         */
        fun create(): FeedbackData {
            return feedbackData
        }

        /**
         * 渠道信息
         */
        fun setMarketChannel(marketChannel: String?): Builder {
            // TextUtils.isEmpty is true for both null and "", so the non-null assertion below is
            // only reached with a non-empty value.
            if (!TextUtils.isEmpty(marketChannel)) {
                feedbackData.marketChannel = marketChannel!!
            }
            return this
        }

        /**
         * 自定文件列表（比如jarsid）这些
         */
        fun setCustomPathlist(customPathlist: List<File>): Builder {
            // The caller's list reference is stored as is, so later changes to that list show up
            // in the feedback data.
            feedbackData.customPathlist = customPathlist
            return this
        }

        /**
         * 带路径的图片文件 过会用到这个
         * @param imagePathlist
         * @return
         */
        fun setImagePathlist(imagePathlist: List<String>): Builder {
            feedbackData.imagePathlist = imagePathlist
            return this
        }

        /**
         * 自定义的外部压缩包
         */
        fun setExternPathlist(externPathlist: List<File>): Builder {
            feedbackData.externPathlist = externPathlist
            return this
        }

        /**
         * 上传文件类型
         * @param contentType
         * @return
         */
        fun setContentType(contentType: String?): Builder {
            // Null or empty input leaves contentType at null rather than clearing it to "".
            if (!TextUtils.isEmpty(contentType)) {
                feedbackData.contentType = contentType
            }
            return this
        }

        /**
         * 包含 图片和日志 的反馈开始上传
         * @param uploadUrl
         * @return
         */
        fun setUploadUrl(uploadUrl: String?): Builder {
            if (!TextUtils.isEmpty(uploadUrl)) {
                feedbackData.uploadUrl = uploadUrl
            }
            return this
        }

        /**
         * 设置联系信息
         * @param contactInfo
         * @Return
         */
        fun setContactInfo(contactInfo: String?): Builder {
            if (!TextUtils.isEmpty(contactInfo)) {
                feedbackData.contactInfo = contactInfo!!
            }
            return this
        }

        /**
         * 设置反馈状态回调
         * @param feedbackStatusListener
         * @Return
         */
        fun setFeedbackStatusListener(feedbackStatusListener: FeedbackStatusListener?): Builder {
            // Unlike the string setters, null is accepted here and clears any listener set before.
            feedbackData.statusListener = feedbackStatusListener
            return this
        }

        /**
         * 设置 guid
         * @param guid
         * @return
         */
        fun setGuid(guid: String?): Builder {
            if (!TextUtils.isEmpty(guid)) {
                feedbackData.guid = guid!!
            }
            return this
        }

        /***
         * 设置 Yyid
         */
        fun setYYId(yyId: String?): Builder {
            if (!TextUtils.isEmpty(yyId)) {
                feedbackData.yyId = yyId!!
            }
            return this
        }

        /**
         * An empty appId or feedbackMsg leaves the field at "", while uid is always written.
         */
        init {
            if (!TextUtils.isEmpty(appId)) {
                feedbackData.appId = appId
            }
            feedbackData.uid = uid.toString()
            if (!TextUtils.isEmpty(feedbackMsg)) {
                feedbackData.feedbackMsg = feedbackMsg
            }
        }
    }

    /**
     * 反馈事件的回调
     */
    interface FeedbackStatusListener {
        /**
         * 反馈失败
         * @param reason 错误原因
         */
        fun onFailure(reason: FailReason)

        /**
         * 反馈进度回调
         * @param progress 上传进度
         */
        fun onProgressChange(progress: Int)

        /**
         * 反馈完成
         */
        fun onComplete()

        /**
         * Passed to onFailure to tell whether collecting the logs or uploading them failed.
         */
        enum class FailReason {
            /**
             * 日志信息收集失败
             */
            CollectLogFail,
            /**
             * 日志信息上传失败
             */
            UploadFail
        }
    }
}
