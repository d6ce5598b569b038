package com.zalsaza.api.config;

/**
 * The capture settings of one take-picture request; the camera keeps it and hands it on.
 */
public class TakePictureConfig {
}
