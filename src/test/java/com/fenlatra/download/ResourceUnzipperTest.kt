package com.fenlatra.download

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResourceUnzipperTest {
    @Test
    fun unzipIntoAUsedFolderKeepsOnlyNewFilesAndNomedia() {
        val dir = Files.createTempDirectory("res").toFile()
        val zip = File(dir, "res.zip")
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("new.json")); it.write("{}".toByteArray()) }
        val out = File(dir, "out").apply { mkdirs() }
        File(out, "old.json").writeText("old")
        File(out, ".nomedia").createNewFile()

        ResourceUnzipper.unzip(zip.path, out.path, true).blockingFirst()

        assertEquals(listOf(".nomedia", "new.json"), out.list()!!.sorted())
    }
}
