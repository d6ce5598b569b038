package tv.athena.filetransfer.impl.iface

/**
 * The transfer process keeps the CPU awake while tasks run: one acquire per new task, one release
 * when it is removed.
 */
interface IFileTransferProcessCallback {

    fun acquireCpuWakeLock()

    fun releaseCpuWakeLock()
}
