package image.glide

/** The request manager that IImageService.with hands out. */
interface ManagerHolder
