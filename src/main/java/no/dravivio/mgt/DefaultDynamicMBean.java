package no.dravivio.mgt;

import no.dravivio.common.Logger;

/**
 * Base of an MBean that the host registers through a ManagedResource.
 */
public class DefaultDynamicMBean
{
	private MBeanInfo info;
	protected ManagedResource resource;

	public DefaultDynamicMBean(MBeanInfo info)
	{
		this.info = info;
	}

	/**
	 * Called once the MBean is registered and its resource set.
	 */
	public void onCreate()
	{
		Logger.getLogger(getClass()).debug("Created " + info);
	}
}
