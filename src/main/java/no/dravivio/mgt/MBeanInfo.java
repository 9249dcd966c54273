/*
 * Carries a description text that toString returns unchanged.
 */
package no.dravivio.mgt;

/**
 * Describes an MBean.
 */
public class MBeanInfo
{
	private String description;

	public MBeanInfo(String description)
	{
		this.description = description;
	}

	public String toString()
	{
		return description;
	}
}
