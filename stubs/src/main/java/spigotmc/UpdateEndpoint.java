// Stand-in for SpigotMC's update endpoint, as the JVM's https handler: api.spigotmc.org/legacy/update.php?resource=N
// answers the system property spigotmc.resource.N; no such property, or any other host, fails as with no network.
package spigotmc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

public final class UpdateEndpoint {
	private static boolean installed;

	public static synchronized void install() {
		if (installed) return;
		installed = true;
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) {
				return new HttpsURLConnection(url) {
					@Override
					public InputStream getInputStream() throws IOException {
						String query = String.valueOf(url.getQuery());
						String version = url.getHost().equals("api.spigotmc.org") && url.getPath().equals("/legacy/update.php")
								&& query.startsWith("resource=") ? System.getProperty("spigotmc.resource." + query.substring(9)) : null;
						if (version == null) throw new UnknownHostException(url.getHost());
						return new ByteArrayInputStream(version.getBytes(StandardCharsets.UTF_8));
					}

					// Connects nowhere, unlike a real HttpsURLConnection; getInputStream answers
					// from the system property alone.
					@Override
					public void connect() {
					}

					@Override
					public void disconnect() {
					}

					@Override
					public boolean usingProxy() { return false; }
					@Override
					public String getCipherSuite() { return null; }
					@Override
					public Certificate[] getLocalCertificates() { return null; }
					@Override
					public Certificate[] getServerCertificates() { return null; }
				};
			}
		});
	}
}
