/*
 * Stand-in for the two monitoring REST services the agent reads, the workflow service
 * (https://localhost:7443/workflow/snmp/) and the CMS service (https://localhost:8443/services/snmp/),
 * which cannot be had here. One process serves one or more services:
 *
 *   java -cp target/classes restservice.MonitoringRestService KEYSTORE PORT CONTEXT VALUES_FILE [PORT CONTEXT VALUES_FILE ...]
 *
 * The values file holds one "MBeanName Attribute Value" line for each attribute and is read at every
 * request. HTTPS uses a self-signed key that keytool makes at start in the PKCS12 file KEYSTORE
 * (password "stand-in"), which the agent takes as its trust store.
 */
package restservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MonitoringRestService {

	public static void main(String[] args) throws Exception {
		SSLContext sslContext = selfSignedContext(Paths.get(args[0]));
		for (int i = 1; i + 2 < args.length; i += 3) {
			start(sslContext, Integer.parseInt(args[i]), args[i + 1], Paths.get(args[i + 2]));
		}
	}

	public static HttpsServer start(SSLContext sslContext, int port, String context, Path valuesFile) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext(context, exchange -> answer(exchange, context, valuesFile));
		server.start();
		return server;
	}

	/**
	 * mbeanname?mbeanName=N&amp;attribute=A gives the value; pattern?pattern=P the canonicalName of the
	 * first MBean that P matches; mbeancount?mbeanPrefix=P the number of MBeans whose name starts with
	 * P. 404 when there is no such value or MBean.
	 */
	private static void answer(HttpExchange exchange, String context, Path valuesFile) throws IOException {
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		List<String[]> values = Files.readAllLines(valuesFile).stream().map(String::trim)
				.filter(line -> !line.isEmpty() && !line.startsWith("#")).map(line -> line.split("\\s+", 3))
				.collect(Collectors.toList());
		List<String> mbeans = values.stream().map(value -> value[0]).distinct().collect(Collectors.toList());
		String body = null;
		try {
			switch (exchange.getRequestURI().getPath().substring(context.length())) {
			case "mbeanname":
				for (String[] value : values) {
					if (value[0].equals(query.get("mbeanName")) && value[1].equals(query.get("attribute"))) {
						body = value[2];
					}
				}
				break;
			case "pattern":
				ObjectName pattern = new ObjectName(query.get("pattern"));
				for (String mbean : mbeans) {
					ObjectName name = new ObjectName(mbean);
					if (pattern.apply(name)) {
						body = "{\"canonicalName\": \"" + name.getCanonicalName() + "\"}";
						break;
					}
				}
				break;
			case "mbeancount":
				body = Long.toString(mbeans.stream().filter(mbean -> mbean.startsWith(query.get("mbeanPrefix"))).count());
				break;
			default:
			}
		} catch (JMException e) {
			throw new IOException(e);
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static SSLContext selfSignedContext(Path keyStoreFile) throws Exception {
		Files.deleteIfExists(keyStoreFile);
		String password = "stand-in";
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keyalg", "RSA", "-alias", "rest-service", "-dname", "CN=localhost", "-validity", "30",
				"-storetype", "PKCS12", "-keystore", keyStoreFile.toString(), "-storepass", password).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool could not make a key");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStoreFile)) {
			keyStore.load(in, password.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password.toCharArray());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);
		return sslContext;
	}
}
