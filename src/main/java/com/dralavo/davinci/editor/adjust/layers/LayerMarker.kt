/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.dralavo.davinci.editor.adjust.layers

class LayerMarker
