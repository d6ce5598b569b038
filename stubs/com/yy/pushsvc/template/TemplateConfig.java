// Stand-in for the push SDK's template settings (not served): the notification icons and the
// placeholder for template images.
package com.yy.pushsvc.template;

public class TemplateConfig {
    private int smallIcon;
    private int largeIcon;
    private IImgFailCallback imgFailCallback;

    public TemplateConfig setNofiticationIcon(int smallIcon, int largeIcon) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        return this;
    }

    public TemplateConfig setImgFailCallback(IImgFailCallback callback) {
        imgFailCallback = callback;
        return this;
    }

    public int getSmallIconResourceId() {
        return smallIcon;
    }

    public int getLargeIconResourceId() {
        return largeIcon;
    }

    public IImgFailCallback getImgFailCallback() {
        return imgFailCallback;
    }
}
