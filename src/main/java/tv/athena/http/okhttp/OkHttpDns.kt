/*
 * Adapts IDns to OkHttp's Dns; a null result from it falls back to system lookup.
 */
package tv.athena.http.okhttp

import java.net.InetAddress
import okhttp3.Dns
import tv.athena.http.api.IDns

class OkHttpDns(val proxyDns: IDns) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        return proxyDns.lookup(hostname) ?: Dns.SYSTEM.lookup(hostname)
    }
}
