package com.yy.pushsvc.template;

/**
 * An image of a template waiting to be loaded: a URL ("image") or a plain colour ("color").
 */
public class YYPushImageTarget {
    public String type = "";
    public String imageUrl;
    public int colorvalue = 0xFFCCCCCC;
    public int width;
    public int height;
    public int cornerradius;
    public int id;
    public ViewEntity mViewEntity;
}
