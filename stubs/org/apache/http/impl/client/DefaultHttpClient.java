// Replaces the served httpclient jar's DefaultHttpClient (compiled ahead of the jar) with the behaviour of the one the
// Android platform ships, which the app was written for: its routes go through the proxy that the system properties
// name (http.proxyHost/http.proxyPort), as HttpURLConnection's do.
package org.apache.http.impl.client;

import java.net.ProxySelector;

import org.apache.http.HttpVersion;
import org.apache.http.client.protocol.RequestClientConnControl;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;

@SuppressWarnings("deprecation")
public class DefaultHttpClient extends AbstractHttpClient {

	public DefaultHttpClient() {
		super(null, null);
	}

	public DefaultHttpClient(HttpParams params) {
		super(null, params);
	}

	@Override
	protected HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		return params;
	}

	@Override
	protected BasicHttpProcessor createHttpProcessor() {
		// Only four interceptors. Unlike the library's client, cookies are neither sent nor
		// stored, and no authentication is added.
		BasicHttpProcessor processor = new BasicHttpProcessor();
		processor.addInterceptor(new RequestContent());
		processor.addInterceptor(new RequestTargetHost());
		processor.addInterceptor(new RequestClientConnControl());
		processor.addInterceptor(new RequestUserAgent());
		return processor;
	}

	@Override
	protected HttpRoutePlanner createHttpRoutePlanner() {
		return new ProxySelectorRoutePlanner(getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
	}
}
