package tv.athena.http.api

import tv.athena.core.axis.AxisProvider
import tv.athena.http.HttpService

class `IHttpService$$AxisBinder` : AxisProvider<IHttpService> {
    override fun buildAxisPoint(clazz: Class<IHttpService>): IHttpService = HttpService()
}
