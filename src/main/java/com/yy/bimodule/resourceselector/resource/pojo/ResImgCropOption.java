package com.yy.bimodule.resourceselector.resource.pojo;

import java.io.Serializable;

/** Image crop request: aspect ratio, source and output size, output type (MediaTypeUtils). */
public class ResImgCropOption implements Serializable {
    public int aspectX;
    public int aspectY;
    public int srcWidth;
    public int srcHeight;
    public int outputX;
    public int outputY;
    public int outputType;
}
