/*
 * Shadows AbstractHttpClient so that its route planner follows the JVM's proxy settings, and
 * Apache HTTP requests reach the Backend set in AppTest.
 */
package com.cytalia.express;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The phone's DefaultHttpClient: Android's copy plans its routes by the system proxy settings. */
@Implements(AbstractHttpClient.class)
public class DefaultHttpClientShadow {
	@RealObject
	private AbstractHttpClient client;

	@Implementation
	protected HttpRoutePlanner createHttpRoutePlanner() {
		// Keeps the client's own scheme registry. The null selector makes the planner use the
		// default ProxySelector.
		return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null);
	}
}
