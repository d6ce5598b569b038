/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package com.dralavo.davinci.editor.segment

class SegmentMarkerTwo
