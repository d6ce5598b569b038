package image.glide

/**
 * No-op holder.
 *
 * @param <T> target type.
 */
class NoOpHolder<T> : Holder<T>
