/*
 * Implements X509TrustManager with check methods that return without inspecting any certificate
 * and with a null list of accepted issuers; it keeps the TrustAllSocketFactory given at
 * construction.
 */
package cn.com.solbevel.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

    final TrustAllSocketFactory owner;

    TrustAllManager(TrustAllSocketFactory original) {
        owner = original;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    public void checkClientTrusted(X509Certificate[] certificates, String s) {
    }

    public void checkServerTrusted(X509Certificate[] certificates, String s) {
    }
}
