/*
 * ReflectiveTrustRootIndex maps a certificate to a trusted certificate by calling the stored
 * Method on the held trust manager and unwrapping the returned TrustAnchor. A null anchor and a
 * failure inside the method both give null. Equality and hashing use both the trust manager and
 * the method.
 */
package net.selladex;

import app.common.Util;
import net.tls.TrustRootIndex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Finds trusted certificates through a reflectively obtained method of an {@code X509TrustManager}.
 */
public final class ReflectiveTrustRootIndex implements TrustRootIndex {
  public final Method findByIssuerAndSignatureMethod;
  public final X509TrustManager trustManager;

  public ReflectiveTrustRootIndex(X509TrustManager trustManager, Method findByIssuerAndSignatureMethod) {
    this.findByIssuerAndSignatureMethod = findByIssuerAndSignatureMethod;
    this.trustManager = trustManager;
  }

  @Override
  public X509Certificate findTrustedCert(X509Certificate cert) {
    try {
      // The method is called with the certificate as its only argument and must return a
      // TrustAnchor or null.
      TrustAnchor trustAnchor =
          (TrustAnchor) findByIssuerAndSignatureMethod.invoke(trustManager, cert);
      return trustAnchor != null ? trustAnchor.getTrustedCert() : null;
    } catch (IllegalAccessException e) {
      // An access failure is not treated as a miss. It is wrapped by Util.wrapException and
      // thrown.
      throw Util.wrapException("unable to get issues and signature", e);
    } catch (InvocationTargetException e) {
      // Treated as no trusted certificate found.
      return null;
    }
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof ReflectiveTrustRootIndex)) {
      return false;
    }
    ReflectiveTrustRootIndex that = (ReflectiveTrustRootIndex) other;
    return trustManager.equals(that.trustManager)
        && findByIssuerAndSignatureMethod.equals(that.findByIssuerAndSignatureMethod);
  }

  @Override
  public int hashCode() {
    // Both parts compared in equals feed the sum, so equal indexes always hash alike.
    return trustManager.hashCode() + 31 * findByIssuerAndSignatureMethod.hashCode();
  }
}
