/*
 * Contract that turns a RequestElement of options into an ImageRequestSource.
 */
package app.imagerequest

import element.RequestElement

interface ImageRequestFactory {
    fun create(options: RequestElement): ImageRequestSource
}
