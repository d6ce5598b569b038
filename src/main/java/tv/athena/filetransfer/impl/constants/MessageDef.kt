/*
 * Holds the bundle keys, the service action string and the integer message codes shared by client
 * and service messages.
 */
package tv.athena.filetransfer.impl.constants

object MessageDef {

    /**
     * The setter is private and no assignment is shown, so HEART stays 3000.
     */
    var HEART = 3000
        private set

    //bundle中Key
    const val BUNDLE_RESPOND_KEY_URL = "bundle_respond1"
    const val BUNDLE_RESPOND_KEY_STATUS = "bundle_respond3"
    const val BUNDLE_RESPOND_KEY_MSG = "bundle_respond_msg"
    const val SERVICE_ACTION = "tv.athena.filetransfer.impl.service.FileTransferProcess"




    const val BUNDLE_SEND_STATUS = "status"
    const val BUNDLE_SEND_URL = "url"
    const val BUNDLE_SEND_DOWNLOAD = "download_info"
    const val BUNDLE_SEND_UPLOAD = "upload_info"

    //Message.what
    const val DEFAULT = -1
    /**
     * Task-state codes use 1001–1008 and request codes 2001–2003, so the two groups never overlap.
     */
    const val CREATE_TASK = 1001 //创建状态
    const val START_TASK = 1002 //开始状态
    const val PAUSE_TASK = 1003 //暂停状态
    const val CANCEL_TASK = 1004 //取消状态
    const val TRANSMISSION = 1005 //传输中状态
    const val FINISH = 1006 //完成
    const val FAILURE = 1007 //失败状态
    const val CONTINUE = 1008 //继续任务
    const val DOWNLOAD = 2001 //下载
    const val UPLOAD = 2002 //上传
    const val STATUS = 2003 //返回状态

}
