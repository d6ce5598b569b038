/*
 * Declares an empty class whose only member is an unnamed companion object.
 */
package com.fenlatra.download

class DownloadCompanion {

    companion object

}
