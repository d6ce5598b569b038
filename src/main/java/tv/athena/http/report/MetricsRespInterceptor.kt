/*
 * Reports every HTTP response as a metric: inside a CoroutinesTask it builds a result code and a
 * query-free URL, logs them with the cost and appScode, then passes them to
 * WellatoUtils.reportReturnCode.
 */
package tv.athena.http.report

import android.util.Log
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.IResponseInterceptor
import tv.athena.util.wellato.WellatoUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class MetricsRespInterceptor(var appScode: Int) : IResponseInterceptor {
    override fun intercept(request: IRequest<*>, response: IResponse<*>?, cost: Long, error: Throwable?) {
        //请求返回时，请求时间统计，接口返回码统计
        CoroutinesTask({
            //先确定统计的返回码
            val requestResultCode = response?.getStatusCode()?.let {
                // A missing response or status code is reported as "-1".
                it.toString()
            } ?: "-1"
            val url = request.getUrl()?.let {
                // Drops the query string, so "/api/list?page=2" is reported as "/api/list".
                if (it.contains("?")) {
                    it.substring(0, it.indexOf("?"))
                } else {
                    it
                }
            } ?: "unKnow"
            Log.d("HttpReport", "sCode : $appScode ,url : $url---> statusCode : $requestResultCode  --->cost : $cost")
            //上报接口返回
            WellatoUtils.reportReturnCode(appScode, url, cost, requestResultCode)
        }).run()

    }
}
