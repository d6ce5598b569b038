package com.dralavo.davinci.editor.cmd

import android.os.Looper
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.TimelineTrackConfig
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TimelineUpdateListener
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.editor.util.StickerConfigParser
import com.dralavo.davinci.util.DeBitmapLoader
import com.google.gson.Gson
import com.google.gson.JsonObject
import command.CommandManager
import java.io.File
import java.net.URL
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StickerAddCmdTest {

    @Test
    fun stickerFromTheServerAddedThenUndoneAndRedoneThroughTheCommandManager() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.appContext(app)
        DeBitmapLoader.init(app, app.cacheDir)
        val track = LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
            val reply = Gson().fromJson(URL("${server.base}/picCut/material/getMaterialConfById?id=136").readText(), JsonObject::class.java)
            val item = Gson().fromJson(reply["data"], MaterialItem::class.java)
            val parser = StickerConfigParser().apply { setRootDir(File(app.filesDir, "sticker").path) }
            val parsing = GlobalScope.async(Dispatchers.IO) { parser.parseFromMaterial(item) }
            val end = System.currentTimeMillis() + 10000
            while (!parsing.isCompleted && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            parsing.getCompleted()!!
        }
        TimelineSession.createTimeline()
        val config = TimelineTrackConfig()
        TimelineUpdateDispatcher.dispatchUpdate(UpdateDesc(UpdateType.TemplateInit, config))
        val seen = mutableListOf<UpdateType>()
        TimelineUpdateDispatcher.addListener(object : TimelineUpdateListener {
            override fun onTimelineUpdated(updateDesc: UpdateDesc) {
                seen += updateDesc.updateType
            }
        })
        val timeline = TimelineSession.timeline!!

        CommandManager.execute(StickerAddCmd(track))
        val name = track.skyTrackName!!
        assertNotNull(timeline.findTrackByName(name))
        assertEquals(360, track.resWidth)
        assertEquals(listOf(track), config.tracks)

        CommandManager.undo()
        assertNull(timeline.findTrackByName(name))
        assertEquals(emptyList<TrackInfo>(), config.tracks)

        CommandManager.redo()
        assertNotNull(timeline.findTrackByName(name))
        assertEquals(listOf(UpdateType.AddSticker, UpdateType.RemoveAdd, UpdateType.AddSticker), seen)
    }
}
