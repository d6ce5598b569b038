/*
 * Keeps the state of one editing screen: lists of materials, cache folders under the app's files
 * directory, the current selection, and LiveData streams that the UI observes. Edits such as
 * replacing the background, adding or copying stickers, transforming, removing and copying
 * effects, and removing a portrait are wrapped in command objects. Most are run through
 * CommandManager inside viewModelScope coroutines on the main dispatcher. initTrack and
 * dragToUpdateTransform call the command's execute directly instead. Values are published with
 * postValue, so observers see them later on the main thread and not at the moment of the call.
 */
package com.dralavo.davinci.editor

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralavo.davinci.editor.cmd.BgReplaceCmd
import com.dralavo.davinci.editor.cmd.CopyCmd
import com.dralavo.davinci.editor.cmd.PortraitRemoveCmd
import com.dralavo.davinci.editor.cmd.RemoveCmd
import com.dralavo.davinci.editor.cmd.StickerAddCmd
import com.dralavo.davinci.editor.cmd.TrackInitCmd
import com.dralavo.davinci.editor.cmd.TransformCmd
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.pojo.EffectWrapper
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.TimelineTrackConfig
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.util.updateFlipState
import command.CommandManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.util.RuntimeInfo
import java.io.File

class EditActViewModel(context: Application, ) : AndroidViewModel(context) {
    var addedItems = mutableListOf<MaterialItem>()
    var materialList = mutableListOf<MaterialItem>()


    //模板资源缓存存放的地址
    val templateDir: String =
        RuntimeInfo.sAppContext.filesDir.absolutePath + File.separator + "template"

    //贴纸资源缓存存放的地址
    val stickerDir: String =
        RuntimeInfo.sAppContext.filesDir.absolutePath + File.separator + "sticker"

    //特效资源缓存存放的地址
    val effectDir: String =
        RuntimeInfo.sAppContext.filesDir.absolutePath + File.separator + "effect"

    //文字模板资源缓存存放的地址
    val textTemplateDir: String =
        RuntimeInfo.sAppContext.filesDir.absolutePath + File.separator + "text_template"
    
    /**
     * Only updateCurrImgPath can write this from outside, because the setter is private.
     */
    var currImgPath : String? = null
        private set

    fun updateCurrImgPath(currImgPath: String) {
        this.currImgPath = currImgPath
    }


    val materialLiveData = MutableLiveData<MaterialItem?>()
    fun getMaterialValue() = materialLiveData.value

    var selectedIndex = -1 //选中的顶部tab的下标
    var currMaterial : MaterialItem ? = null
    set(value) {
        // The backing field is set at once, but the LiveData gets the value only after postValue
        // is delivered. Until then, getMaterialValue can still return the previous item. initTrack
        // posts to the same LiveData without changing this field, so the two can differ.
        field =  value
        materialLiveData.postValue(value)
    }

    //特效
    val effectLiveData = MutableLiveData<EffectWrapper>()

    //选中特效
    val  selectedEffectLiveData = MutableLiveData<EffectWrapper>()

    //文字的效果
    val textLiveData = MutableLiveData<String>()

    //图片和贴纸的效果
    val itemLiveData = MutableLiveData<MaterialItem>()

    /**
     *  背景发生变化
     */
    var background: BgItem? = null


    //人像
    var portraitItem: MaterialItem? = null



    //抠图得到的mask
    var maskBitmap: Bitmap? = null

    fun updateMaskBitmap(maskBmp: Bitmap) {
        maskBitmap = maskBmp
    }

    //是否处于人像选择状态
    var maskEnabled = false


    fun onBgItemSelected(bgItem: BgItem?, bgFile: File, file: File?) {
        // The background is recorded at once, while the replace command runs later in a coroutine.
        // A null bgItem is stored as it is.
        background = bgItem
        viewModelScope.launch(Dispatchers.Main) {
            val bgReplaceCmd = BgReplaceCmd(bgFile)
            CommandManager.execute(bgReplaceCmd)
        }
    }


    /**
     * 添加贴纸
     */
    fun addSticker(item: MaterialItem?, trackInfo: TrackInfo, copy: Boolean) {
        if (copy) {
            // In copy mode, trackInfo is ignored. The last primary track is copied instead, with
            // the count argument 1. With no track config or no primary tracks, no command runs. A
            // found track must have a non-null skyTrackName, or the !! throws.
            val last: TrackInfo? =
                TimelineUpdateDispatcher.trackConfig?.getPrimaryTracks()?.lastOrNull()
            if (last != null) {
                val skyCopyCommand = CopyCmd(last.skyTrackName!!, 1)
                CommandManager.execute(skyCopyCommand)
            }
        } else {
            val skyAddCommand = StickerAddCmd(trackInfo)
            CommandManager.execute(skyAddCommand)
        }

        // The item is recorded whether or not a command ran. A null item is skipped.
        item?.let {
            addedItems.add(item)
        }
    }

    //新建工程为什么不更新面板状态
    fun initTrack(materialItem: MaterialItem, trackConfig: TimelineTrackConfig) {
        materialLiveData.postValue(materialItem)
        val skyInitCommand = TrackInitCmd(trackConfig)
        // This runs at once on the caller's thread and not through CommandManager. notifyData must
        // follow execute so the timeline is told about the tracks that were set up.
        skyInitCommand.execute()
        skyInitCommand.notifyData()
    }

    /**
     * 更新累积控制矩阵
     * @param oldWrapper:旧的效果参数，可能为null
     * @param after:新的效果参数
     */
    fun pointUpToUpdateTransform(oldWrapper: EffectWrapper?, after: EffectWrapper) {
        viewModelScope.launch(Dispatchers.Main) {
            val transformCmd = TransformCmd(oldWrapper, after)
            CommandManager.execute(transformCmd)
        }

    }

    fun removeEffect(effectWrapper: EffectWrapper) {
        viewModelScope.launch(Dispatchers.Main) {
            // With no text on the wrapper, no RemoveCmd is built and nothing runs.
            effectWrapper.text?.let { RemoveCmd(it, effectWrapper.layerIndex) }
                ?.let { CommandManager.execute(it) }
        }

    }

    fun removePortrait(effectWrapper: EffectWrapper) {
        viewModelScope.launch(Dispatchers.Main) {
            // currMaterial is read when the coroutine runs, not when removePortrait is called. If
            // it is null, the command gets a null effect item.
            val portraitRemoveCmd = PortraitRemoveCmd(effectWrapper, currMaterial?.currEffectItem)
            CommandManager.execute(portraitRemoveCmd)
        }
    }

    /**
     * 主动选择了某个特定的特效
     */
    fun postSelectedEffect(effectWrapper: EffectWrapper?) {
        selectedEffectLiveData.postValue(effectWrapper)
    }

    fun postItem(item: MaterialItem?) {
        itemLiveData.postValue(item)
    }

    var transformChanged = false
    var transforming = false

    fun updateTransforming(newVal: Boolean) {
        // This is true only when the call changes the state. For example, false then true gives
        // true, and a second true gives false.
        transformChanged = transforming != newVal
        transforming = newVal
    }

    //复制
    fun copyEffect(effectWrapper: EffectWrapper) {
        viewModelScope.launch(Dispatchers.Main) {
            // As in removeEffect, a wrapper without text leads to no command.
            val baseCmd = effectWrapper.text?.let { CopyCmd(it, effectWrapper.layerIndex) }
            baseCmd?.let { CommandManager.execute(it) }
        }
    }

    /**
     * 更新累积控制矩阵
     */
    fun dragToUpdateTransform(wrapper: EffectWrapper?) {
        viewModelScope.launch(Dispatchers.Main) {
            // Unlike pointUpToUpdateTransform, there is no old wrapper here, and execute is called
            // directly instead of through CommandManager. A null wrapper does nothing.
            val cmd = wrapper?.let { TransformCmd(null, it) }
            cmd?.execute()
        }
    }

    fun postEffectValue(effectWrapper: EffectWrapper) {
        effectLiveData.postValue(effectWrapper)
    }

    fun flipEffect(effectWrapper: EffectWrapper) {
        viewModelScope.launch(Dispatchers.Main) {
            // A missing start keyframe counts as not flipped, so the flip state is then set to
            // true.
            val b = effectWrapper.startKeyframe?.flip == 1
            updateFlipState(effectWrapper, !b)
        }
    }

    //完成后回调：编辑界面完成才执行
    var completionCallback: (() -> Unit)? = null

    companion object
}
