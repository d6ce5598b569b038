package com.yy.bimodule.resourceselector.resource;

import java.io.Serializable;

/**
 * 加载器
 */
public interface ImageLoader extends Serializable {
}
