package image.glide

import com.bumptech.glide.RequestManager

/**
 * Manager holder created from a Glide request manager.
 */
class GlideManagerHolder(glideRequestManager: RequestManager) : ManagerHolder
