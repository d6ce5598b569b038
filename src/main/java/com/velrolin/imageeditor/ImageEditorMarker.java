package com.velrolin.imageeditor;

/**
 * Empty class with no members; it only provides a type in this package.
 */
public class ImageEditorMarker {
}
