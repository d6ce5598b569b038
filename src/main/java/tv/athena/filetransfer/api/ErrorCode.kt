/*
 * Numeric result codes from 0 to 5. The failure codes are vars with private setters, so other code
 * can read them but not change them.
 */
package tv.athena.filetransfer.api

object ErrorCode {

    val SUCCESS = 0

    /**
     * 服务被退出了
     */
    var EXITED = 1
        private set

    /**
     * 创建任务失败--下载专用
     */
    var CREATE_TASK_FAIL = 2
        private set

    /**
     * 上传或下载失败
     */
    var TRANSFER_FAIL = 3
        private set

    /**
     * 下载超时
     */
    var TIMEOUT = 4
        private set

    /**
     * 创建网络请求失败,上传专用
     */
    var ACCESS_FAIL = 5
        private set

}
