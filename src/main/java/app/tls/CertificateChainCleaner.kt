/*
 * Abstract hook that trims a peer's certificate chain for a hostname. fromTrustManager builds
 * OkHttp's platform cleaner for a trust manager and adapts it to this type, delegating each clean
 * call to it.
 */
package app.tls

import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.platform.Platform

abstract class CertificateChainCleaner {
    @Throws(SSLPeerUnverifiedException::class)
    abstract fun clean(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        fun fromTrustManager(trustManager: X509TrustManager): CertificateChainCleaner {
            // The platform cleaner is built once per fromTrustManager call and captured by the
            // returned object.
            val cleaner = Platform.get().buildCertificateChainCleaner(trustManager)
            return object : CertificateChainCleaner() {
                override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> =
                    cleaner.clean(chain, hostname)
            }
        }
    }
}
