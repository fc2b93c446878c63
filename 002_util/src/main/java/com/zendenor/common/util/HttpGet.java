/*
 * Wraps one pooled Apache HttpClient for sending GET, POST and PUT requests and reading the
 * response body as a string. Each constructor calls init to build a shared RequestConfig and
 * HttpClientBuilder, optionally adds a proxy, and then builds the client that every later request
 * reuses through getHttpClient. parseHttpRequest shapes requests: it appends parameters to the
 * query for GET, or encodes them as a form body for POST and PUT. The entity-based getBodyToString
 * overloads take a ready body instead. On request, the body is decoded again using a charset
 * declared in an HTML meta tag.
 */
package com.zendenor.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpGet {

	// HTTP USER-AGENT
	private static final String USER_AGENT_IE = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727)";
	private static final String USER_AGENT_GOOGLE = "GoogleBot";
	private static final String USER_AGENT_BAIDU = "BaiDuSpider";
	private static final String USER_AGENT_YAHOO = "Inktomi Slurp";
	/**
	 * Sent as the User-Agent header on every request; init sets it once on the builder.
	 */
	private static final String USER_AGENT_CHROME = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.80 Safari/537.36";

	/**
	 * Milliseconds, applied by init to the socket, connect and pool-lease timeouts. It must be set
	 * before init runs, as the int constructor does.
	 */
	private int defaultTimeOut = 3000;
	/**
	 * Pool limit per route (target host and port); the total limit below bounds all routes
	 * together.
	 */
	private int defaultMaxConnectionsPerHost = 500;
	private int defaultMaxConnections = 10000;

	/**
	 * Built once per instance in the constructor and shared by all requests, so one HttpGet can
	 * serve many calls.
	 */
	private CloseableHttpClient client = null;
	private RequestConfig requestConfig = null;
	private HttpClientBuilder builder = null;

	/**
	 * Uses the 3000 ms default timeout with no proxy.
	 */
	public HttpGet() {
		init();
		client = builder.build();
	}

	/**
	 * Sets the timeout before init so the RequestConfig picks it up. For example, 10000 gives 10 s
	 * each for connect, read and pool wait.
	 */
	public HttpGet(int _timeout) {
		defaultTimeOut = _timeout;
		init();
		client = builder.build();
	}

	/**
	 * The proxy is set on the builder after init and before build, so the built client sends every
	 * request through proxyIP:port.
	 */
	public HttpGet(String proxyIP, int port) {
		init();
		this.builder.setProxy(new HttpHost(proxyIP,port));
		client = builder.build();
	}
	
	/**
	 * Uses addHeader, which keeps any header of the same name already on the message instead of
	 * replacing it. A null or empty map adds nothing.
	 */
	private void addHeader(HttpMessage httpMessage, Map<String,String> headerMap){
		if(headerMap == null || headerMap.size() <= 0)
			return;
		Set<Map.Entry<String, String>> set = headerMap.entrySet(); 
		for(Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();){ 
			Map.Entry<String, String> entry=it.next(); 
			httpMessage.addHeader(entry.getKey(),entry.getValue());
		}
	}

	/**
	 * Returns the client built in the constructor. Only if client is still null does it build one
	 * from the builder, and baseUrl is read only on that path.
	 */
	private CloseableHttpClient getHttpClient(String baseUrl) throws Exception {
		if (client == null) {
			if (baseUrl.toLowerCase().startsWith("https")) {
				client = builder.build();
			} else {
				client = builder.build();
			}
		}
		return client;
	}

	/**
	 * 初始化
	 */
	private void init() {

		// One value serves all three limits: socket inactivity, connect, and waiting for a pooled
		// connection.
		requestConfig = RequestConfig.custom().setSocketTimeout(defaultTimeOut).setConnectTimeout(defaultTimeOut)
				.setConnectionRequestTimeout(defaultTimeOut).build();

		// setDefaultRequestConfig makes these timeouts apply to every request the built client
		// executes.
		builder = HttpClientBuilder.create().setUserAgent(USER_AGENT_CHROME).setMaxConnTotal(defaultMaxConnections)
				.setMaxConnPerRoute(defaultMaxConnectionsPerHost).setDefaultRequestConfig(requestConfig);

		try {
			// 使用系统默认的证书校验
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, null);

			builder.setSSLContext(ctx);

		} catch (Exception e) {
			// A failure here is only printed. Construction continues, and the builder keeps its
			// own default SSL setup.
			e.printStackTrace();
		}

	}

	/**
	 * 解析http请求
	 * 
	 * @param url
	 * @param parameters
	 * @param methodtype
	 * @param encoding
	 * @return
	 */
	private HttpRequestBase parseHttpRequest(String url,
                                                                                        Map parameters, String methodtype,
                                                                                        String encoding) throws UnsupportedEncodingException {
		// methodtype is compared case-insensitively. Any value other than GET, POST or PUT leaves
		// request null, and null is returned.
		HttpRequestBase request = null;
		if ("GET".equalsIgnoreCase(methodtype)) {
			// GET carries its parameters in the URL, so here encoding only governs how values are
			// URL-encoded.
			url = transTargetByGet(url, parameters, encoding);

			request = new org.apache.http.client.methods.HttpGet(url);
		} else if ("POST".equalsIgnoreCase(methodtype)) {
			request = new HttpPost(url);
			addPostParameter((HttpPost) request, parameters, encoding);
		} else if ("PUT".equalsIgnoreCase(methodtype)) {
			request = new HttpPut(url);
			addPutParameter((HttpPut) request, parameters, encoding);
		}
		return request;

	}

	/**
	 * 添加POST参数到POST请求
	 * 
	 * @param httpPost
	 * @param parameters
	 * @param encoding
	 * @throws UnsupportedEncodingException
	 */
	private void addPostParameter(HttpPost httpPost, Map parameters,
			String encoding) throws UnsupportedEncodingException {
		if (parameters == null || parameters.size() <= 0)
			return;

		// Every map entry becomes a name/value pair, so keys and values must be Strings for the
		// cast to hold.
		List<BasicNameValuePair> list = new ArrayList();
		for (Iterator iterator = parameters.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<String, String> elem = (Map.Entry) iterator.next();

			list.add(new BasicNameValuePair(elem.getKey(), elem.getValue()));
		}
		if (list.size() > 0) {
			// Encodes the pairs as application/x-www-form-urlencoded in the given charset. For
			// example, {a=1, b=x y} becomes a=1&b=x+y.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
					encoding);
			httpPost.setEntity(entity);
		}
	}

	/**
	 * 添加Put参数到Put请求
	 * 
	 * @param httpPut
	 * @param parameters
	 * @param encoding
	 * @throws UnsupportedEncodingException
	 */

	@SuppressWarnings("unchecked")
	private void addPutParameter(HttpPut httpPut, @SuppressWarnings("rawtypes") Map parameters,
			String encoding) throws UnsupportedEncodingException {
		if (parameters == null || parameters.size() <= 0)
			return;

		// Builds the same form encoding as for POST and places it in the PUT body.
		List<BasicNameValuePair> list = new ArrayList();
		for (Iterator iterator = parameters.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<String, String> elem = (Map.Entry) iterator.next();
			list.add(new BasicNameValuePair(elem.getKey(), elem.getValue()));
		}
		if (list.size() > 0) {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
					encoding);
			httpPut.setEntity(entity);
		}
	}

	/**
	 * 填充url和parameter
	 * 
	 * @param target
	 * @param parameters
	 * @param encoding
	 * @return
	 */
	private String transTargetByGet(String target, Map parameters,
			String encoding) {

		// Returns target unchanged for null or empty parameters.
		if (parameters == null || parameters.isEmpty()) {
			return target;
		}

		Set keySet = parameters.keySet();

		for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {

			Object key = iterator.next();
			Object val = parameters.get(key);
			try {
				// Values must be Strings. If the encoding name is unknown, the trace is printed
				// and the raw value is appended unencoded.
				val = URLEncoder.encode((String) val, encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String p1 = new StringBuilder().append("?").append(key).append("=")
					.append(val).toString();
			String p2 = new StringBuilder().append("&").append(key).append("=")
					.append(val).toString();

			// A pair already present as ?k=v or &k=v, compared after encoding, is skipped, so
			// calling this twice does not duplicate it. The same key with a different value is
			// still appended.
			if ((target.indexOf(p1) != -1) || (target.indexOf(p2) != -1)) {
				continue;
			}
			if (target.indexOf("?") == -1) {
				target = new StringBuilder().append(target).append("?")
						.append(key).append("=").append(val).toString();
			} else {
				target = new StringBuilder().append(target).append("&")
						.append(key).append("=").append(val).toString();
			}

		}

		return target;
	}

	/**
	 * 模拟登陆
	 * 
	 * @throws Exception
	 */
	public String login(String target, Map parameters, String methodtype,
			String charset) throws Exception {
		// Sends one request built by parseHttpRequest and decodes the body with charset. Returns
		// null when the response has no entity.
		String result = null;

		HttpRequestBase httpRequest = parseHttpRequest(target, parameters,
				methodtype, charset);
		HttpResponse response = getHttpClient(target).execute(httpRequest);
		if (response != null) {
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				result = EntityUtils.toString(resEntity, charset);
			}
		}
		return result;

	}

	/**
	 * http请求
	 * 
	 * @param url
	 * @param charset
	 *            目标网页的字符集
	 * @param parameters
	 * @param methodtype
	 *            请求的方法，get，post
	 */
	public String getBodyToString(String url, String charset,
                                                                Map parameters, String methodtype) throws Exception {
		// Skips the HTML charset check and adds no extra headers.
		return getBodyToString(url, charset, parameters, methodtype, false, null);
	}

	public String getBodyToString(String url, String charset,
                                                                Map parameters, String methodtype, Boolean useHtmlCharset)
			throws Exception {
		return getBodyToString(url, charset, parameters, methodtype,
				useHtmlCharset, null);
	}

	/**
	 * Builds the request, adds optional headers, executes it on the shared client and decodes the
	 * body.
	 */
	public String getBodyToString(String url, String charset,
                                                                Map parameters, String methodtype, Boolean useHtmlCharset,
                                                                Map<String, String> headers) throws Exception {
		String result = null;
		HttpRequestBase httpRequest = parseHttpRequest(url, parameters,
				methodtype, charset);

		if (headers != null && headers.size() > 0) {
			addHeader(httpRequest, headers);
		}

		HttpResponse response = getHttpClient(url).execute(httpRequest);
		if (response != null) {
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				// EntityUtils.toString reads and consumes the entity. It uses the charset from the
				// response Content-Type when there is one, and charset only when there is none.
				result = EntityUtils.toString(resEntity, charset);
			}
			// useHtmlCharset is a Boolean unboxed here, so it must not be null.
			if (useHtmlCharset) {
				if (StringUtils.isNotBlank(result)) {
					String _htmlCharset = findHtmlCharset(result);
					Charset headCharset = null;
					// The header charset is the one used for decoding above, so encoding the text
					// back with it recovers the raw bytes before they are decoded with the meta
					// charset.
					ContentType contentType = ContentType.get(resEntity);
					if (contentType != null) {
						headCharset = contentType.getCharset();
					}
					if (StringUtils.isNotBlank(_htmlCharset)) {
						Charset htmlCharset = Charset.forName(_htmlCharset);
						// Decodes again only when both charsets are known and differ. For example,
						// a header of ISO-8859-1 with a meta tag of UTF-8 turns the garbled text
						// into proper UTF-8. An unknown meta charset name makes Charset.forName
						// throw.
						if (htmlCharset != null && headCharset != null
								&& !headCharset.equals(htmlCharset)) {
							result = new String(result.getBytes(headCharset),
									htmlCharset);
						}
					}
				}

			}
		}
		return result;
	}

	/**
	 * Sends a caller-built entity by POST or PUT with no extra headers.
	 */
	public String getBodyToString(String url, String charset, String methodtype, Boolean useHtmlCharset, HttpEntity entity) throws Exception {
		return	getBodyToString(url,charset,methodtype,useHtmlCharset,entity,null);
	}
	
	public String getBodyToString(String url, String charset, String methodtype, Boolean useHtmlCharset, HttpEntity entity,
								  Map<String, String> headers) throws Exception {
		String result = null;
		HttpEntityEnclosingRequestBase httpRequest = null;
		// Only POST and PUT carry a body here; any other methodtype throws before a request is
		// sent.
		if("POST".equalsIgnoreCase(methodtype)) {
			httpRequest = new HttpPost(url);
		} else if("PUT".equalsIgnoreCase(methodtype)){
			httpRequest = new HttpPut(url);
		}else{
			throw new Exception("methodtype error!");
		}

		if (headers != null && headers.size() > 0) {
			addHeader(httpRequest, headers);
		}
		
		// The entity goes in as given, so its own content type applies; the charset argument only
		// affects how the response is decoded.
		httpRequest.setEntity(entity);
		HttpResponse response = getHttpClient(url).execute(httpRequest);
		if (response != null) {
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				result = EntityUtils.toString(resEntity, charset);
			}
			// Performs the same meta-charset decoding as the parameter-map overload.
			if (useHtmlCharset) {
				if (StringUtils.isNotBlank(result)) {
					String _htmlCharset = findHtmlCharset(result);
					Charset headCharset = null;
					ContentType contentType = ContentType.get(resEntity);
					if (contentType != null) {
						headCharset = contentType.getCharset();
					}
					if (StringUtils.isNotBlank(_htmlCharset)) {
						Charset htmlCharset = Charset.forName(_htmlCharset);
						if (htmlCharset != null && headCharset != null
								&& !headCharset.equals(htmlCharset)) {
							result = new String(result.getBytes(headCharset),
									htmlCharset);
						}
					}
				}

			}
		}
		return result;
	}
	
	private String findHtmlCharset(String result) {
		// Line breaks are removed first so a meta tag split across lines still matches. The match
		// is case-insensitive and yields group 1, or null when nothing matches. For example,
		// content="text/html; charset=utf-8" /> gives utf-8.
		String _result = result.replaceAll("\\r", "").replaceAll("\\n", "");
		String p = "<meta http-equiv=\"Content-Type\" content=\".*?charset=([\\w-]+)\\s*\" />";
		return Regex.matchSRowSField(_result, p, false);
	}

	/**
	 * Extracts the charset token from a sample Content-Type value and prints it. \w+ also takes
	 * digits and underscores, so 8859_1 is captured whole.
	 */
	public static void main(String[] args) {

		String str = "text/html;charset=8859_1";

		String p = "charset=(\\w+)";

		String c = Regex.matchSRowSField(str, p, false);

		System.out.println("=========" + c);
	}
}
