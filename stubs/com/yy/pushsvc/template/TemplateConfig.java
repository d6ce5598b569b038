// Stand-in for the push SDK's template settings (not served).
package com.yy.pushsvc.template;

public class TemplateConfig {
    public interface ImgFailCallback {
        int getFailImage(int width, int height);
    }

    public int smallIcon;
    public int largeIcon;
    public ImgFailCallback imgFailCallback;

    public TemplateConfig setNofiticationIcon(int smallIcon, int largeIcon) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        return this;
    }

    public TemplateConfig setImgFailCallback(ImgFailCallback callback) {
        imgFailCallback = callback;
        return this;
    }
}
