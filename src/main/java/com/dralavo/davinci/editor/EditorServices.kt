/*
 * Builds and caches one instance of each provider class named in the current DavinciOption,
 * creating it by reflection on the first call to its accessor. Every accessor follows the same
 * path: return the cached field if set, otherwise lock on the companion, read the class from the
 * option and call newInstance. init must run first, because with no option every accessor returns
 * null. Calling init again swaps the option and empties every cache, so later calls build
 * instances from the new classes.
 */
package com.dralavo.davinci.editor

import com.dralavo.davinci.ActivityCallback
import com.dralavo.davinci.AnalyticsListener
import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.DialogProvider
import com.dralavo.davinci.EditorCallback
import com.dralavo.davinci.ImageProcessor
import com.dralavo.davinci.Logger

/**
 * 图片编辑器动态方法创建实现类的实始化入口
 */
class EditorServices {

    companion object {

        /**
         * Cached instances, one per accessor below; null until first built, and reset to null by
         * init.
         */
        private var trackProvider: ImageProcessor? = null
        private var cutoutProvider: AnalyticsListener? = null
        private var bgProvider: DialogProvider? = null
        private var imageProvider: EditorCallback? = null
        /**
         * Readable from anywhere but set only through init, so changing it always clears the
         * cached instances.
         */
        var davinciOption: DavinciOption? = null
            private set
        private var stickerProvider: Logger? = null
        private var fragmentFactory: ActivityCallback? = null

        /**
         * The returned instance is shared by every caller until init runs again.
         */
        @JvmStatic
        fun logger(): Logger? {
            if (stickerProvider != null)
                return stickerProvider
            synchronized(this) {
                // With no option set, apply is skipped and the field stays null, so null is
                // returned.
                davinciOption?.apply {
                    try {
                        // Needs a public no-argument constructor; loggerClass is read without a
                        // null check, unlike the nullable classes used by other accessors.
                        stickerProvider = loggerClass.newInstance()
                    } catch (e: Exception) {
                        // Any reflection failure, such as an abstract class or a private
                        // constructor, surfaces as a RuntimeException naming the class.
                        throw RuntimeException("newInstance from $loggerClass failed!")
                    }
                }
            }
            return stickerProvider
        }

        @JvmStatic
        fun getFragmentFactory(): ActivityCallback? {
            if (fragmentFactory != null)
                return fragmentFactory
            synchronized(this) {
                davinciOption?.apply {
                    try {
                        // When callbackClass is null, nothing is built and null is returned; each
                        // later call enters the lock and checks again.
                        fragmentFactory = callbackClass?.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $callbackClass failed!")
                    }
                }
            }
            return fragmentFactory
        }

        @JvmStatic
        fun dialogProvider(): DialogProvider? {
            if (bgProvider != null)
                return bgProvider
            synchronized(this) {
                davinciOption?.apply {
                    try {
                        bgProvider = dialogProviderClass.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $dialogProviderClass failed!")
                    }
                }
            }
            return bgProvider
        }

        @JvmStatic
        fun getImagePicker(): EditorCallback? {
            if (imageProvider != null)
                return imageProvider
            synchronized(this) {
                davinciOption?.apply {
                    try {
                        imageProvider = imagePickerClass?.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $imagePickerClass failed!")
                    }
                }
            }
            return imageProvider
        }

        @JvmStatic
        fun getTrackProvider(): ImageProcessor? {
            // Same fast path as the accessors above, written with let; a non-null cache returns
            // without locking.
            trackProvider?.let { return it }
            synchronized(this) {
                davinciOption?.apply {
                    try {
                        trackProvider = segmentClass?.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $segmentClass failed!")
                    }
                }
            }
            return trackProvider
        }

        @JvmStatic
        fun analytics(): AnalyticsListener? {
            cutoutProvider?.let { return it }
            synchronized(this) {
                davinciOption?.apply {
                    try {
                        cutoutProvider = cutoutClass?.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $cutoutClass failed!")
                    }
                }
            }
            return cutoutProvider
        }

        /**
         * Replaces the option and drops every cached instance under the same lock the accessors
         * use.
         */
        @JvmStatic
        fun init(option: DavinciOption) {
            synchronized(this) {
                this.davinciOption = option
                // Without this reset, accessors would keep returning instances built from the
                // previous option's classes.
                this.trackProvider = null
                this.cutoutProvider = null
                this.bgProvider = null
                this.imageProvider = null
                this.stickerProvider = null
                this.fragmentFactory = null
            }
        }
    }
}
