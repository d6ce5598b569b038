/*
 * Carries one upload's file path, resulting url and progress, and its defaults describe a finished
 * upload with zero sizes.
 */
package app.network

/*
 * The upload result
 */
data class UploadResult(
        val filePath: String?,
        val url: String?,
        val isComplete: Boolean = true,
        val currSize: Long = 0,
        val totalSize: Long = 0
) {
    override fun toString(): String {
       return "UploadResult(filePath=$filePath, url=$url, complete=$isComplete, currSize=$currSize, totalSize=$totalSize)"
    }
}
