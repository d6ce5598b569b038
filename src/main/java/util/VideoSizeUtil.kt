package util

object VideoSizeUtil {
    /**
     * The largest size of the video's shape (vw x vh) that fits inside cw x ch, as [w, h]; the
     * container's size when the video's is unknown.
     */
    @JvmStatic
    fun fitSize(vw: Int, vh: Int, cw: Int, ch: Int): IntArray {
        if (vw <= 0 || vh <= 0) return intArrayOf(cw, ch)
        return if (vw.toLong() * ch > vh.toLong() * cw) {
            intArrayOf(cw, (cw.toLong() * vh / vw).toInt())
        } else {
            intArrayOf((ch.toLong() * vw / vh).toInt(), ch)
        }
    }
}
