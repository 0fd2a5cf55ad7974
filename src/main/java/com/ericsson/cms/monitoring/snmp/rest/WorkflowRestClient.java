/*
 * Hands out one lazily created RestClient whose MBean queries all go to the base URL below,
 * created on the first getInstance call.
 */
package com.ericsson.cms.monitoring.snmp.rest;

public class WorkflowRestClient extends RestClient
{
	private static WorkflowRestClient _restClient = null;
	private static final String BASE_URL = "https://localhost:7443/workflow/snmp/";
	
	public static synchronized WorkflowRestClient getInstance()
	{
		if(_restClient == null)
		{
			_restClient = new WorkflowRestClient();
		}
		return _restClient;
	}
	
	@Override
	protected String getBaseUrl()
	{
		return BASE_URL;
	}
}
