package tv.athena.filetransfer.impl.iface

import tv.athena.filetransfer.impl.model.FileTransferTask

/**
 * 文件传输接口
 */
 interface IFileTransferCenter {

    /**
     *  取消任务
     *  @param url 下载链接
     */
    fun cancelTask(url: String)

    /**
     * 任务继续下载
     * @param url 下载链接
     */
    fun continuing(url: String)


    /**
     *  创建任务
     */
    fun createTask(task: FileTransferTask)


    /**
     *  删除任务
     */
    fun deleteTask(url: String, cancelFile: Boolean)

    /**
     *  暂停任务
     */
    fun pauseTask(url: String)


}
