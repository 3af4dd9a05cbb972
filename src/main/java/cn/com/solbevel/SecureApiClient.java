/*
 * Gets two 16-byte values from a server and posts data to it over HTTP or HTTPS. requestKeys draws
 * eight random ints and sends them with a charset as JSON through requestServerData and postData.
 * It then decrypts the reply's data field with AES/CBC, using the first four ints as key and the
 * last four as IV, and returns the first 16 bytes of each Base64 string in the decrypted JSON
 * array. postData and postForm build a fresh TLSv1.2 context and pooled client for every call and
 * close them afterwards. A failed request or decryption during key retrieval logs a message and
 * ends the process.
 */
package cn.com.solbevel;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 与服务器通信类
 */
public class SecureApiClient {

	/**
	 * 创建SSL
	 * @return SSLContext
	 */
	public SSLContext createSslContext() {
		try {
			SSLContext sc = SSLContext.getInstance("TLSv1.2");

			// Passing null for key managers, trust managers and random source makes init fall back
			// to the JVM's default providers, so server certificates are checked against the
			// default trust store.
			sc.init(null, null, null);
			return sc;

		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 解析服务器返回数据，返回密钥与Iv
	 * @param urlGetKey url
	 * @param charset  编码
	 * @return 密钥
	 */
	public byte[][] requestKeys(String urlGetKey, String charset){
		byte[][] _k = new byte[2][16];
		String address = urlGetKey+"/addressInfo/getAddress";

		int[] k = new int[8];
		SecureRandom sr2 = new SecureRandom();
		// Eight random ints give 256 bits: ints 0-3 become the AES key and ints 4-7 the IV once
		// intsToBytes turns each group into 16 big-endian bytes.
		for(int i=0;i<8;i++){
			k[i] = sr2.nextInt();
		}
		int[] a = Arrays.copyOfRange(k, 0, 4);
		int[] b = Arrays.copyOfRange(k, 4, 8);
		// 网络请求获取服务器返回值
		String aesStr = requestServerData(address, a, b, charset);

		String aa = "";
		String bb = "";

		// 生成AesKey与Iv
		byte[] t = intsToBytes(a);
		byte[] u = intsToBytes(b);
		byte[][] keyAndIv = new byte[2][16];
		for (int i = 0; i < 16; i++) {
			keyAndIv[0][i] = t[i];
			keyAndIv[1][i] = u[i];
		}

		// 解析服务器返回的字符串
		String dataStr = "";
		try {
			dataStr = decryptAes(aesStr,t,u);
		} catch (Exception e) {
			LoggerHolder.getLogger().info("解析服务器返回数据失败，引擎授权问题");
			// System.exit does not return, so the JSON parse below never sees the empty string
			// left by a failed decryption.
			System.exit(1);
		}
		// The decrypted text must be a JSON array whose first two elements are Base64 strings.
		JSONArray jsonarray =  JSONArray.fromObject(dataStr);
		aa = jsonarray.get(0).toString();
		bb = jsonarray.get(1).toString();
		dataStr = null;
		jsonarray = null;

		// Each decoded value must be at least 16 bytes long, because the copy loop reads indexes 0
		// to 15; any further bytes are dropped.
		byte[] c = Base64.decodeBase64(aa);
		byte[] d = Base64.decodeBase64(bb);
		for (int i = 0; i < 16; i++) {
			_k[0][i] = c[i];
			_k[1][i] = d[i];
		}

		return _k;
	}

	/**
	 * 解析服务器返回字符串
	 * @param encryptData 服务器返回数据
	 * @param keyByte 密钥
	 * @param ivByte  向量
	 * @return 返回字符串
	 */
	public String decryptAes(String encryptData, byte[] keyByte, byte[] ivByte) {
		try {
			SecretKeySpec sKeySpec = new SecretKeySpec(keyByte, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// AES needs a 16-byte IV and a 16, 24 or 32-byte key; requestKeys passes 16 bytes of
			// each, which gives AES-128.
			cipher.init(Cipher.DECRYPT_MODE, sKeySpec, new IvParameterSpec(ivByte));
			byte[] data = Base64.decodeBase64(encryptData);
			data = cipher.doFinal(data);
			return new String(data, "utf-8");
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 从服务器获取秘钥
	 * @param url url
	 * @param a 数据1
	 * @param b 数据2
	 * @param charset 编码
	 * @return String
	 */
	public String requestServerData(String url, int[] a, int[] b, String charset) {
		String encryptData = "";
		// The request JSON carries the two int arrays as a and b and the charset as c; the data
		// field of the JSON reply holds the Base64 ciphertext that decryptAes reads.
		JSONObject content = new JSONObject();
		content.put("a", a);
		content.put("b", b);
		content.put("c", charset);
		try {
			String responseDataStr = postData(url, content.toString(), "UTF-8");
			JSONObject responseData = null;
			if (responseDataStr != null) {
				responseData = JSONObject.fromObject(responseDataStr);
				encryptData = responseData.get("data").toString();
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().info("从服务器请求数据失败，引擎授权问题");
			System.exit(1);
		}
		return encryptData;
	}

	private static byte[] intsToBytes(int[] n) {
		byte[] b = new byte[16];
		for (int i = 0; i < b.length; i++) {
			// Takes byte i%4 of int i/4, most significant first: the left shift moves that byte to
			// the top and the shift right by 24 brings it down, and the cast keeps only the low
			// eight bits, so sign extension does no harm. For 0x12345678 and i=1, the shift gives
			// 0x34567800 >> 24 = 0x34.
			b[i] = (byte) ((n[i / 4] << ((i % 4) * 8)) >> 24);
		}
		return b;
	}

	/**
	 * 以表单方式提交指定参数
	 * @param url 请求地址
	 * @param parames 表单参数
	 * @param charset 编码
	 * @return 返回响应字符串
	 */
	public String postForm(String url, final Map<String, String> parames, String charset) {
		try {
			String res = "";
			HttpPost httppost = null;
			SSLContext sslcontext = createSslContext();
			SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(sslcontext,
					SSLConnectionSocketFactory.getDefaultHostnameVerifier());

			// 注册客户端信息
			Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.INSTANCE)
					.register("https", socketFactory).build();

			PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
			HttpClients.custom().setConnectionManager(cm);
			// 创建客户端实例,并设置信任证书
			try (CloseableHttpClient httpclient = HttpClients.custom().setConnectionManager(cm).build()) {
				httppost = new HttpPost(url);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				// A null map sends an empty form body.
				if (parames != null) {
					for (Iterator<Entry<String, String>> it = parames.entrySet().iterator(); it.hasNext();) {
						Entry<String, String> e = it.next();
						formparams.add(new BasicNameValuePair(e.getKey(), e.getValue()));
					}
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, charset);
				httppost.setEntity(entity);
				httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
				httppost.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

				// 执行客户端请求请求数据
				CloseableHttpResponse response = httpclient.execute(httppost);
				HttpEntity he = response.getEntity();
				if (he != null) {
					res = EntityUtils.toString(he, charset);
				}
				// Consuming the entity before the response is closed lets the connection go back
				// to the pool; consume does nothing when the entity is null.
				EntityUtils.consume(he);
				response.close();
			}
			return res;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 向服务器传递数据
	 * @param url 服务器地址
	 * @param data 要传递的字符串
	 * @param charset 字符集编码
	 * @return 返回字符串
	 */
	public String postData(String url, final String data, String charset) {
		try {
			String res = "";
			HttpPost httppost = null;
			SSLContext sslcontext = createSslContext();
			SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(sslcontext,
					SSLConnectionSocketFactory.getDefaultHostnameVerifier());

			// 注册客户端信息
			Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.INSTANCE)
					.register("https", socketFactory).build();

			PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
			HttpClients.custom().setConnectionManager(cm);
			// 创建客户端实例,并设置信任证书
			try (CloseableHttpClient httpclient = HttpClients.custom().setConnectionManager(cm).build()) {
				httppost = new HttpPost(url);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				// The whole payload travels as one form field named data and is always encoded as
				// UTF-8; the charset argument only decodes the response.
				formparams.add(new BasicNameValuePair("data", data));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
				httppost.setEntity(entity);

				// 执行客户端请求！请求数据
				CloseableHttpResponse response = httpclient.execute(httppost);
				HttpEntity he = response.getEntity();
				if (he != null) {
					res = EntityUtils.toString(he, charset);
				}
				EntityUtils.consume(he);
				response.close();
			}
			return res;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// 不声明受检异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original checked exception propagates
		// unchanged, and the RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
