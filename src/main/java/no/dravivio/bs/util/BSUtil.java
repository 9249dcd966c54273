package no.dravivio.bs.util;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

public class BSUtil
{
	private static BSUtil instance = new BSUtil();

	public static BSUtil getInstance()
	{
		return instance;
	}

	public ManagementServer getMgtService()
	{
		return (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true);
	}

	/**
	 * The equipment type of the MOID's resource.
	 */
	public String getNeType(MOID moid)
	{
		return getMgtService().getEquipmentType(moid.getResourceId());
	}

	/**
	 * The service registered under that name; throws when there is none.
	 */
	public Object getMBeanProxy(String name)
	{
		return ServiceLocator.getInstance().lookup(name, true);
	}
}
