/*
 * Queries MBean data with HTTPS GET requests and turns the JSON reply into Java values. Each
 * public lookup puts its arguments into a parameter map and calls request. request builds the URL
 * from the subclass's getBaseUrl plus a path constant, opens the connection through connect, and
 * decodes the body through read and getResponse. Any failure along this path is logged and comes
 * back as null, which the typed getters turn into 0 or an empty-pattern ObjectName. Subclasses
 * only supply the base URL.
 */
package com.ericsson.cms.monitoring.snmp.rest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

public abstract class RestClient
{
	// timeouts in mSeconds
	protected final static int CONNECTION_TIMEOUT = 10 * 1000;
	protected final static int READ_TIMEOUT = 10 * 1000;

	/**
	 * Path segments appended after the base URL; each one selects a lookup on the server.
	 */
	private static final String MBEAN_BY_NAME_PATH = "mbeanname";
	private static final String MBEAN_BY_PATTERN_PATH = "pattern";
	private static final String MBEAN_COUNT_PATH = "mbeancount";

	private static final Logger logger = Logger.getLogger(RestClient.class);

	/**
	 * Must end with '/', since buildUrl appends the path directly with no separator.
	 */
	protected abstract String getBaseUrl();

	/**
	 * Returns 0 when the lookup fails or the decoded value is not an Integer; Jackson decodes JSON
	 * whole numbers beyond int range as Long, so those also give 0.
	 */
	public int getIntAttributeVal(String mbeanName, String attribute)
	{
		int value = 0;
		Object obj = getMbeanAttribute(mbeanName, attribute);
		if(obj instanceof Integer)
		{
			value = (Integer)obj;
		}
		return value;
	}

	/**
	 * Accepts any decoded Number and truncates fractions, so 2.9 gives 2.
	 */
	public long getLongAttributeVal(String mbeanName, String attribute)
	{
		long value = 0;
		Object obj = getMbeanAttribute(mbeanName, attribute);
		if(obj instanceof Number)
		{
			value = ((Number)obj).longValue();
		}
		return value;
	}

	/**
	 * Only a decoded Double counts, so a JSON whole number such as 3 decodes as Integer and gives
	 * 0 here.
	 */
	public double getDoubleAttributeVal(String mbeanName, String attribute)
	{
		double value = 0.;
		Object obj = getMbeanAttribute(mbeanName, attribute);
		if(obj instanceof Double)
		{
			value = (Double)obj;
		}
		return value;
	}
	
	/**
	 * Returns the raw decoded JSON value, or null after logging when connecting, reading or
	 * decoding failed, the status was 400 or more, or the body was empty.
	 */
	public Object getMbeanAttribute(String mbeanName, String attribute)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mbeanName", mbeanName);
		paramsMap.put("attribute", attribute);
		Object obj = request(MBEAN_BY_NAME_PATH, paramsMap);
		if(obj == null)
		{
			logger.error("[Monitoring Error] Unable to retrieve attribute: "+attribute+" for MBean:"+mbeanName);
		}
		return obj;
	}
	
	/**
	 * Reads the canonicalName entry of a JSON object reply and parses it. When the reply is null,
	 * lacks that key, is not a map, or holds a malformed name, the empty-pattern ObjectName below
	 * is returned after logging.
	 */
	public ObjectName getMbeanByPattern(String pattern)
	{
		ObjectName name = null;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pattern", pattern);
		Object obj = request(MBEAN_BY_PATTERN_PATH, paramsMap);
		try
		{
			if(obj instanceof ObjectName)return (ObjectName) obj;
			
			// Set before any parsing so that every failure path after it returns this name rather
			// than null.
			name = new ObjectName("");
			// Unchecked cast: null passes through to the check below, while a non-map reply such
			// as a list throws ClassCastException into the catch.
			LinkedHashMap<String, String> map = (LinkedHashMap	<String, String>) obj;
			if(map != null && map.containsKey("canonicalName"))
			{
				name = new ObjectName(map.get("canonicalName"));
				return name;
			}
		}
		catch(Exception ex)
		{
			logger.error("Error parsing response from workflow", ex);
		}
		logger.error("[Monitoring Error] Unable to retrieve MBean for pattern:"+pattern);
		
		return name;
	}
	
	/**
	 * Returns 0 both for a real zero count and for any failure; only the log tells them apart.
	 */
	public int getMbeanCount(String mbeanPrefix)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mbeanPrefix", mbeanPrefix);
		Object obj = request(MBEAN_COUNT_PATH, paramsMap);
		if(obj instanceof Integer)
			return (Integer)obj;

		logger.error("[Monitoring Error] Unable to retrieve count for MBean prefix: "+mbeanPrefix);
		return 0;
	}

	/**
	 * Example: base .../snmp/, path mbeancount, {mbeanPrefix: "a b"} gives
	 * .../snmp/mbeancount?mbeanPrefix=a+b. HashMap iteration decides the pair order, and an empty
	 * map leaves the URL ending in '?'.
	 */
	protected String buildUrl(String path, Map<String, String> paramsMap)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getBaseUrl());
		sb.append(path);
		sb.append("?");
		for(Map.Entry<String, String> entry : paramsMap.entrySet())
		{
			sb.append(encode(entry.getKey(), entry.getValue()));
			sb.append("&");
		}
		String url = sb.toString();
		// Drops the '&' appended after the last pair.
		if(url.endsWith("&"))
		{
			return url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * Returns name=value with both parts form-encoded in UTF-8. If encoding throws, for example on
	 * a null value, it logs and returns what was built so far, such as "name=".
	 */
	protected String encode(String name, String value)
	{
		String query = "";
		try
		{
			query += URLEncoder.encode(name, "UTF-8");
			query += "=";
			query += URLEncoder.encode(value, "UTF-8");
		}
		catch(Exception ex)
		{
			logger.error("Broken VM does not support UTF-8", ex);
		}
		return query;
	}

	/**
	 * Never throws: any error while building, connecting, reading or decoding is logged and yields
	 * null, and the connection is disconnected afterward either way.
	 */
	protected Object request(String path, Map<String, String> paramsMap)
	{
		HttpURLConnection connection = null;
		Object result = null;
		try
		{
			String url = buildUrl(path, paramsMap);
			connection = connect(url);
			result = getResponse(connection);
		}
		catch(Exception e)
		{
			logger.error("Error making rest call",e);
		}
		finally
		{
			if(connection != null)
				connection.disconnect();
		}
		return result;
	}
	
	/*
     * Trust manager that checks every certificate chain against the default trust store
     */
    protected class TrustManager implements X509TrustManager
    {
    	/**
    	 * Every check method forwards to this delegate, so acceptance follows the default trust
    	 * store.
    	 */
    	private final X509TrustManager trustStore;

    	/**
    	 * A null KeyStore makes the factory load the platform default trust store; its first
    	 * manager is cast to X509TrustManager.
    	 */
    	public TrustManager() throws GeneralSecurityException
    	{
    		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    		factory.init((KeyStore) null);
    		trustStore = (X509TrustManager) factory.getTrustManagers()[0];
    	}

    	@Override
    	public X509Certificate[] getAcceptedIssuers() { return trustStore.getAcceptedIssuers(); }
   	    
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			trustStore.checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			trustStore.checkClientTrusted(chain, authType);
		} 
    }
 
	/**
	 * Only prepares the connection; nothing is sent until read asks for the response code. For
	 * https URLs it sets a socket factory and hostname verifier on this connection alone. If that
	 * setup throws, the error is logged and the connection keeps its existing settings.
	 */
	protected HttpURLConnection connect(String spec) throws IOException
	{
		URL url = new URL(spec);
		
		logger.debug("request url: " + url);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if(connection instanceof HttpsURLConnection)
		{
			HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
			try 
			{
	            // Create a trust manager that validates certificate chains against the default trust store
	            TrustManager[] trustManagers = new TrustManager[] { this.new TrustManager()};
	 
	            // Apply the trust manager to this connection only
	            SSLContext sc = SSLContext.getInstance("SSL");
	            // A null key manager array means no client certificate is offered.
	            sc.init(null, trustManagers, new SecureRandom());
	            httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
	 
	            // Create a host name verifier that accepts no host beyond the certificate's own names
		            HostnameVerifier certificateHosts = new HostnameVerifier() {
		        		@Override
		        		public boolean verify(String hostname, SSLSession session)
		        		{
		        			// Looks up the default verifier each time a host is checked, not once
		        			// when this verifier is made.
		        			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		        		}
		        	};
	 
		        	// Apply the host verifier to this connection only
				    httpsConnection.setHostnameVerifier(certificateHosts);
	       
	       } catch (Exception e) { logger.error("Error creating trust manager for connection", e); }
		}
		// Plain GET with both 10-second timeouts applied to every request.
		connection.setDoInput(true);
		connection.setRequestMethod("GET");
		connection.setConnectTimeout(CONNECTION_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		return connection;
	}
	
	/**
	 * Returns the body with its line breaks dropped, or null for any status of 400 or more without
	 * reading the error body.
	 */
	protected String read(HttpURLConnection connection) throws Exception
	{
		InputStream inputStream = null;

		if(connection.getResponseCode() >= 400)
		{
			inputStream = connection.getErrorStream();
			logger.error("Received internal server error");
			return null;
		}
		else
		{
			inputStream = connection.getInputStream();
		}

		StringBuffer sb = new StringBuffer();
		String line;
		BufferedReader br;
		if(inputStream != null)
		{
			br = new BufferedReader(new InputStreamReader(inputStream));
			while((line = br.readLine()) != null)
			{
				sb.append(line);
			}
		}
		// An empty body also maps to null, so getResponse skips decoding.
		if(sb.length() == 0){
			return null;
		}

		return sb.toString();
	}

	/**
	 * With TypeReference<Object>, Jackson yields LinkedHashMap for JSON objects, ArrayList for
	 * arrays and Integer, Long or Double for numbers; the typed getters above test for these
	 * types.
	 */
	private Object getResponse(HttpURLConnection connection) throws Exception
	{
		JsonFactory factory = new JsonFactory();
		ObjectMapper mapper = new ObjectMapper(factory);
		TypeReference<Object> ref = new TypeReference<Object>()
		{
		};
		String response = read(connection);
		if(response != null)
		{
			logger.debug("response of rest call = " + response);
			return mapper.readValue(response, ref);
		}
		return null;
	}

}
