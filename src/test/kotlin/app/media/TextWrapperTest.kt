package app.media

import org.junit.Assert.assertEquals
import org.junit.Test

class TextWrapperTest {

    @Test
    fun latinWrapsByWordAndCjkByCharacter() {
        assertEquals("hello world\n foo", TextWrapper.wrapText("hello world foo", 11))
        assertEquals("你好\n世界", TextWrapper.wrapText("你好世界", 2))
    }
}
