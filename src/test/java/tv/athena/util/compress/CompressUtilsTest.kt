package tv.athena.util.compress

import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Test

class CompressUtilsTest {
    @Test
    fun zipsAndUnzipsFoldersAndFileLists() {
        val root = Files.createTempDirectory("zip").toFile()
        val src = File(root, "logs").apply { mkdirs() }
        File(src, "a.txt").writeText("alpha")
        File(src, "deep/b.txt").apply { parentFile!!.mkdirs() }.writeText("beta")

        val zip = CompressUtils.compress(src)
        assertEquals(File(root, "logs.zip"), zip)
        CompressUtils.decompress(zip, File(root, "out").path)
        assertEquals("beta", File(root, "out/logs/deep/b.txt").readText())

        val list = File(root, "list.zip").path
        CompressUtils.compressFilesIgnoreSubSub(listOf(src), list)
        val names = ZipFile(list).use { z -> z.entries().toList().map { it.name }.filter { !it.endsWith("/") } }
        assertEquals(listOf("logs/a.txt"), names)
    }
}
