/*
 * Both check methods return without throwing for any chain or auth type, so nothing is rejected,
 * and getAcceptedIssuers returns null rather than an empty array.
 */
package cn.com.solbevel;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// 接受所有证书的信任管理器
class TrustAllManager implements X509TrustManager {
	final SecureApiClient client;

	TrustAllManager(SecureApiClient client) {
		this.client = client;
	}
	
	@Override
	public void checkClientTrusted(X509Certificate[] arg0, String arg1){
		
	}
	
	@Override
	public void checkServerTrusted(X509Certificate[] arg0, String arg1){
		
	}
	
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

}
