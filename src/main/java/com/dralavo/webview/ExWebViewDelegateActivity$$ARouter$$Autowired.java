package com.dralavo.webview;

import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * The injector that ARouter's annotation processor generates for the @Autowired field of
 * ExWebViewDelegateActivity: the "url" extra of its intent.
 */
public class ExWebViewDelegateActivity$$ARouter$$Autowired implements ISyringe {
    @Override
    public void inject(Object target) {
        ExWebViewDelegateActivity substitute = (ExWebViewDelegateActivity) target;
        if (substitute.getIntent().getExtras() != null) {
            substitute.pageUrl = substitute.getIntent().getExtras().getString("url", substitute.pageUrl);
        }
    }
}
