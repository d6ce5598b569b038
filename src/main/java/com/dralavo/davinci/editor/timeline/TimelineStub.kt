/*
 * Declares an empty class with no members or behaviour.
 */
package com.dralavo.davinci.editor.timeline

class TimelineStub
