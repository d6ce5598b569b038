/*
 * Indexes CA certificates by subject name; a lookup takes a certificate's issuer name, gathers the
 * CAs with that subject, and returns the first one whose public key verifies the certificate's
 * signature, or null. Equality and hashing use only this index.
 */
package app.tls

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class IssuerCertIndex(vararg caCerts: X509Certificate) : IssuerCertFinder {

    /**
     * Several CAs can share one subject, so each name maps to a set; duplicate certificates
     * collapse, and the sets keep insertion order, so caCerts order decides which match wins.
     */
    val certsByIssuer: Map<X500Principal, Set<X509Certificate>> =
        mutableMapOf<X500Principal, MutableSet<X509Certificate>>().also { map ->
            for (cert in caCerts) {
                val principal = cert.subjectX500Principal
                map.getOrPut(principal) { mutableSetOf() }.add(cert)
            }
        }

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val candidates = certsByIssuer[cert.issuerX500Principal] ?: return null
        for (c in candidates) {
            // The first candidate whose public key verifies the signature is the issuer
            val verified = try {
                cert.verify(c.publicKey)
                true
            } catch (e: Exception) {
                false
            }
            if (verified) return c
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        return other is IssuerCertIndex && other.certsByIssuer == this.certsByIssuer

    }

    override fun hashCode(): Int {
        return certsByIssuer.hashCode()

    }
}
