package image.glide

/** Holds a value of type T. */
interface Holder<T>
