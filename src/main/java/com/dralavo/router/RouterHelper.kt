package com.dralavo.router

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.dralavo.webview.CommonWebViewActivity
import com.dralavo.webview.ExWebViewDelegateActivity

/**
 * The app's routes on top of ARouter. Paths are "/group/name"; the params become the query of the
 * uri and, for the keys a route declares, extras of its intent.
 */
object RouterHelper {

    /**
     * The route tables that ARouter's annotation processor would generate: ARouter's own group
     * (its autowired service) and the web group of [CommonWebViewActivity] and
     * [ExWebViewDelegateActivity]. Added once, on first use.
     */
    private val routes by lazy {
        val webParams = mapOf("url" to TypeKind.STRING.ordinal, "title" to TypeKind.STRING.ordinal)
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$arouter`())
        ARouter.getInstance().addRouteGroup(IRouteGroup { atlas ->
            atlas["/web/interweb"] = RouteMeta.build(
                RouteType.ACTIVITY, CommonWebViewActivity::class.java, "/web/interweb", "web", webParams, -1, Int.MIN_VALUE
            )
            atlas["/web/exweb"] = RouteMeta.build(
                RouteType.ACTIVITY, ExWebViewDelegateActivity::class.java, "/web/exweb", "web", webParams, -1, Int.MIN_VALUE
            )
        })
    }

    fun buildUri(path: String, params: Map<String, Any>): Uri {
        val builder = Uri.parse(path).buildUpon()
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value.toString()) }
        return builder.build()
    }

    fun buildPath(path: String, params: Map<String, Any>): String = buildUri(path, params).toString()

    fun navigate(activity: Activity, path: String) {
        canNavigate(activity, Uri.parse(path))
    }

    /**
     * Opens the route of the uri's path and tells whether one was found.
     */
    fun canNavigate(context: Context, uri: Uri): Boolean {
        routes
        var found = false
        ARouter.getInstance().build(uri).greenChannel().navigation(context, object : NavCallback() {
            override fun onFound(postcard: Postcard?) {
                found = true
            }

            override fun onArrival(postcard: Postcard?) {}
        })
        return found
    }

    /**
     * A url that names an app route is opened here (true); any other url is left to the caller.
     */
    fun handleUrl(context: Context, url: String?, fromWeb: Boolean): Boolean {
        val uri = Uri.parse(url ?: return false)
        return uri.path?.startsWith("/") == true && canNavigate(context, uri)
    }
}
