/*
 * Finds the certificate that issued and signed a given certificate.
 */
package app.tls

import java.security.cert.X509Certificate

interface IssuerCertFinder {
    fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate?
}
