/*
 * Mutable width and height pair compared by value and printed like 1920x1080.
 */
package app.media;

public final class Size2 {
    public int width;
    public int height;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof Size2) {
            Size2 rhs = (Size2) obj;
            return width == rhs.width && height == rhs.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits and XORs in height: width 1, height 2 gives 65536 ^ 2 = 65538.
        return height ^ ((width << 16) | (width >>> 16));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

}
