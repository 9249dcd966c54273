package no.dravivio.common.as;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.msg.SystemException;

/**
 * Finds the services of the host by name.
 */
public class ServiceLocator
{
	private static ServiceLocator instance = new ServiceLocator();

	private Map<String, Object> services = new HashMap<String, Object>();

	public static ServiceLocator getInstance()
	{
		return instance;
	}

	/**
	 * A mandatory service that is not registered throws a SystemException; otherwise null.
	 */
	public synchronized Object lookup(String name, boolean mandatory)
	{
		Object service = services.get(name);
		if (service == null && mandatory)
		{
			throw new SystemException("Service not found: " + name);
		}
		return service;
	}

	public synchronized void register(String name, Object service)
	{
		services.put(name, service);
	}
}
