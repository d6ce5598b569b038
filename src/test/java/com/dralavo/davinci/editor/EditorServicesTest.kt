package com.dralavo.davinci.editor

import com.dralavo.davinci.DavinciOption
import editor.ImagePickerHandler
import editor.SegmentHandler
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class EditorServicesTest {
    @Test
    fun optionClassesBecomeOneInstanceEachUntilTheNextInit() {
        val option = DavinciOption().apply {
            imagePickerClass = ImagePickerHandler::class.java
            segmentClass = SegmentHandler::class.java
        }
        EditorServices.init(option)
        val picker = EditorServices.getImagePicker()
        assertTrue(picker is ImagePickerHandler)
        assertSame(picker, EditorServices.getImagePicker())
        assertTrue(EditorServices.getTrackProvider() is SegmentHandler)
        assertSame(option, EditorServices.davinciOption)

        EditorServices.init(DavinciOption().apply { imagePickerClass = ImagePickerHandler::class.java })
        assertNotSame(picker, EditorServices.getImagePicker())
        assertTrue(EditorServices.getTrackProvider() == null)
    }
}
