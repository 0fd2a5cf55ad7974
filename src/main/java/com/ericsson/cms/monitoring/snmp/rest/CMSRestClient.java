/*
 * Hands out one lazily created RestClient whose MBean queries all go to the base URL below,
 * created on the first getInstance call.
 */
package com.ericsson.cms.monitoring.snmp.rest;

public class CMSRestClient extends RestClient
{
	private static CMSRestClient _restClient = null;
	private static final String BASE_URL = "https://localhost:8443/services/snmp/";
	
	public static synchronized CMSRestClient getInstance()
	{
		if(_restClient == null)
		{
			_restClient = new CMSRestClient();
		}
		return _restClient;
	}
	
	@Override
	protected String getBaseUrl()
	{
		return BASE_URL;
	}

}
