/*
 * Inserts line breaks into text for a given line width and picks a strategy from the characters
 * present. wrapText looks for ASCII letters and for ideographs in U+4E00 to U+9FA5. Both wrappers
 * first split the input into segments at break characters, where a newline also opens an empty
 * segment, and then rejoin the segments with breaks added. A width of zero or less returns the
 * input unchanged.
 */
package app.media

import java.util.regex.Pattern

class TextWrapper {

    /**
     * 方法实现说明:
     * 1.此方法只能针对中、日、韩、俄罗斯语系，不能对拉丁语系进行assCode编码换行(包含英语）
     * 2.对于拉丁语系文本串进行换行,中文也会被防止在多个子串
     * 3.此功能是对原字符串进行非英文字符检测，同时再对英文字符进行检测进行分类型编码处理
     *
     * 实现效果
     * 1.英文->英文
     * 2.英文、中文->英文
     * 3.中文->中文
     */
    companion object {


        /**
         * 此方法只能针对中、日、韩、俄罗斯语系，不能对拉丁语系进行assCode编码换行(包含英语）
         * @param originString 待分割的文本原字符串
         * @param width 行宽
         * @return 返回添加好换行符的文本字符串
         */
        fun wrapByCharacter(originString: String, width: Int): String {
            if (width <= 0) return originString
            val result = StringBuilder()
            var tempArr = ArrayList<String>()
            for (i in 0 until originString.length) {
                val character = originString[i]
                // Only '\n' matches here; it becomes its own segment, followed by an empty one, so
                // later text starts a new segment.
                if ("\n".indexOf(character) > -1) {
                    tempArr.add("$character")
                    if (character == '\n') {
                        tempArr.add("")
                    }
                    continue
                }
                if (tempArr.isNotEmpty()) {
                    tempArr[tempArr.lastIndex] = tempArr[tempArr.lastIndex] + character
                } else {
                    tempArr.add("$character")
                }

            }
            tempArr.forEach {
                // Each segment gets at most one break: with width 3, "abcdefg" becomes
                // "abc\ndefg".
                if (it.length > width) {
                    val left = it.substring(startIndex = 0, endIndex = width)
                    val right = it.substring(startIndex = width)
                    result.append(left + "\n" + right)
                } else {
                    result.append(it)
                }
            }
            val resultStr = result.toString()
            return resultStr
        }

        /**
         * 对于拉丁语系文本串进行换行,中文也会被防止在多个子串
         * @param originString 待分割的文本原字符串
         * @param width 行宽
         * @return 返回添加好换行符的文本字符串
         */
        fun wrapByWord(originString: String, width: Int): String {
            if (width <= 0) return originString
            val result = StringBuilder()
            var tempArr = ArrayList<String>()
            val regular = " ,，.。\n"
            for (i in 0 until originString.length) {
                val character = originString[i]
                if (regular.indexOf(character) > -1) {
                    // A break character starts a new segment, so the text after it attaches behind
                    // it: "ab cd" gives the segments "ab" and " cd".
                    tempArr.add("$character")
                    if (character == '\n') {
                        tempArr.add("")
                    }
                    continue
                }
                if (tempArr.isNotEmpty()) {
                    tempArr[tempArr.lastIndex] = tempArr[tempArr.lastIndex] + character
                } else {
                    tempArr.add("$character")
                }
            }
            var lineCharCount = 0
            tempArr.forEach {
                // Segments are packed greedily. With width 5, "ab cd ef" gives "ab" (2), then "
                // cd" (2+3=5, fits), then " ef" (5+3>5), so the result is "ab cd\n ef". A single
                // segment longer than the width stays whole on its own line.
                if (it.length + lineCharCount > width) {
                    result.append("\n")
                    lineCharCount = 0
                }
                // A segment holding a newline ends the line, so the count restarts and then counts
                // that newline as one character.
                if (it.contains("\n")) {
                    lineCharCount = 0
                }
                result.append(it)
                lineCharCount += it.length
            }
            val resultString = result.toString()
            // Only one trailing newline is removed, whether it came from wrapping or from the
            // input.
            return if (resultString.endsWith("\n")) {
                resultString.removeSuffix("\n")
            } else resultString
        }


        /**
         * 切割分类语言，对文本进行切割
         */
        fun wrapText(originString: String, width: Int): String {
            val englishRegex: Pattern = Pattern.compile(
                "[a-zA-Z]"
            )
            val chineseRegex: Pattern = Pattern.compile(
                "[\\u4E00-\\u9FA5]"
            )

            // Any ASCII letter selects word wrapping, whether or not ideographs are present; text
            // with neither class, such as digits only, falls through to character wrapping.
            return if (englishRegex.matcher(originString).find() && !chineseRegex.matcher(
                    originString
                ).find()
            ) {
                //不存在汉字，只有字母
                wrapByWord(originString, width)
            } else if (!englishRegex.matcher(originString)
                    .find() && chineseRegex.matcher(originString).find()
            ) {
                //就一种，汉字
                wrapByCharacter(originString, width)
            } else if (englishRegex.matcher(originString)
                    .find() && chineseRegex.matcher(originString).find()
            ) {
                //存在汉字，也存在字母
                wrapByWord(originString, width)
            } else {
                wrapByCharacter(originString, width)
            }
        }
    }


}
