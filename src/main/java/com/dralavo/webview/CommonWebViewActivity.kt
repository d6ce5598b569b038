/*
 * Shows a URL in a WebView with a title bar, a loading indicator and an error page.
 * BaseActivity.onCreate calls isArgsValid, which finishes the activity when no URL is given.
 * onInitData then configures the WebView, installs a client and loads the URL with custom headers.
 * The client offers each link to RouterHelper first, lets the WebView load plain http(s) links and
 * consumes every other link. It swaps in a bundled error page on load errors and hides the loading
 * indicator whenever a page finishes.
 */
package com.dralavo.webview

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dralavo.router.RouterHelper
import app.ui.dismissLoading
import app.ui.showLoading
import java.util.concurrent.ConcurrentHashMap

/**
 * desc: 加载url页面
 */
@Route(path = "/web/interweb")
class CommonWebViewActivity : BaseActivity(), View.OnClickListener {


    @JvmField
    @Autowired(name = "url")
    var pageUrl: String? = null

    @JvmField
    @Autowired(name = "title")
    var pageTitle: String? = null

    companion object {
        private const val HTTP = "http"
        private const val HTTPS = "https"
    }

    override fun getLayoutId(): Int {
        return R.layout.common_webview_activity
    }

    override fun isArgsValid(): Boolean {
        // The extra is read here because BaseActivity.onCreate calls this inside super.onCreate,
        // before the ARouter inject in onCreate fills pageUrl.
        intent.getStringExtra("url").takeIf { !it.isNullOrEmpty() }?.let { pageUrl = it }
        return !pageUrl.isNullOrEmpty()
    }

    /**
     * Holds the last URL loaded through loadUrl or let through by shouldOverrideUrlLoading.
     */
    private var currentUrl: String? = null

    override fun onInitData(savedInstanceState: Bundle?) {
        val webView = findViewById<WebView>(R.id.mWebView)
        configureWebSettings(webView)

        setupWebViewClient()

        val title = intent.getStringExtra("title")
        findViewById<TextView>(R.id.mTitleTv).text = title ?: pageTitle ?: ""
        showLoading()
        // customHeaders is lateinit, so it must be created before loadUrl touches it.
        initCustomHeaders()
        loadUrl(pageUrl)
    }

    private fun loadUrl(url: String?) {
        if(url == null) return
        // Used both for the page URL and for the error page; each call updates currentUrl and
        // sends the header map with the request.
        currentUrl = url

        customHeaders["dw-uid"] = "0"
        currentUrl?.let { url ->
            val webView = findViewById<WebView>(R.id.mWebView)
            webView.loadUrl(url, customHeaders)
        }
    }

    override fun onClick(v: View?) {
        if (v === findViewById<ImageView>(R.id.mBtnBackIv)) {
            finish()
            return
        }
    }


    /**
     * Vector support must be enabled before super.onCreate inflates the layout. The inject runs
     * afterwards, once the init hooks have already been called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
    }

    private fun configureWebSettings(webView: WebView) {
        val settings: WebSettings = webView.settings

        if (Build.VERSION.SDK_INT >= 21) {
            // Lets an https page load http subresources.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.displayZoomControls = false  // 关闭ZoomControls
        settings.builtInZoomControls = false
        settings.textZoom = 100  // 设置字体缩放比例为100%
        settings.allowFileAccess = false
        settings.loadsImagesAutomatically = true
    }

    private fun setupWebViewClient() {
        findViewById<WebView>(R.id.mWebView).webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                // Example: a tel: link that RouterHelper does not handle falls to the else branch
                // and is consumed, so the WebView does not load it. An https link is recorded, and
                // the default result lets the WebView load it.
                return when {
                    RouterHelper.handleUrl(this@CommonWebViewActivity, url, true) -> true
                    url != null && (url.startsWith(HTTP) || url.startsWith(HTTPS)) -> {
                        currentUrl = url
                        super.shouldOverrideUrlLoading(view, url)
                    }

                    else -> true
                }
            }

            override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
                // 处理按键事件，例如返回键
                if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true keeps the WebView from handling BACK, so the key goes on to
                    // the activity.
                    return true  // 阻止默认处理
                }
                return super.shouldOverrideKeyEvent(view, event)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // The loading indicator is still dismissed by onPageFinished when the error page
                // finishes.
                loadUrl("file:///android_asset/web_error.html")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        }
    }

    private lateinit var customHeaders: MutableMap<String, String>
    private fun initCustomHeaders() {
        customHeaders = ConcurrentHashMap()
    }
}
