/*
 * ReflectiveChainCleaner turns a certificate List into an X509Certificate array. It passes the
 * array, the fixed auth type "RSA" and the hostname to a Method on a held target, and returns that
 * method's List result. Exceptions raised inside the target surface as an undeclared
 * SSLPeerUnverifiedException.
 */
package net.selladex;

import app.util.SdkUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Cleans a certificate chain by reflectively invoking a verifier method on a target object.
 */
public final class ReflectiveChainCleaner extends SdkUtils {
  public final Object target;
  public final Method method;

  public ReflectiveChainCleaner(Object target, Method method) {
    this.target = target;
    this.method = method;
  }

  @Override
  public List verifyChain(String hostname, List chain) {
    try {
      X509Certificate[] chainArray =
          (X509Certificate[]) chain.toArray(new X509Certificate[chain.size()]);
      // The target method must accept the arguments array, auth type, hostname in exactly that
      // order.
      return (List) method.invoke(this.target, chainArray, "RSA", hostname);
    } catch (InvocationTargetException e) {
      SSLPeerUnverifiedException exception = new SSLPeerUnverifiedException(e.getMessage());
      exception.initCause(e);
      throw sneakyThrow(exception);
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public boolean equals(Object o) {
    // Every instance equals every other, whatever its target or method, which agrees with the
    // constant hash code.
    return o instanceof ReflectiveChainCleaner;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /** Throws a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
