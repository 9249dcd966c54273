/*
 * Holds one licensed feature of an NE module. Its name, enabled state and module id are fixed at
 * construction. The licence entries that add or remove it are set later and stay null until then.
 */
package no.dravivio.bs.swdl;

import java.io.Serializable;

/**
 * A licensed feature of an NE, with the licence files that add or remove it.
 */
public class LicensedFeature implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String feature;
	/**
	 * There is no setter, so a change of the enabled state needs a new object.
	 */
	private boolean enabled;
	private DownloadModuleId moduleId;
	private SoftwareEntry addEntry;
	private SoftwareEntry removeEntry;

	public LicensedFeature(String feature, boolean enabled, DownloadModuleId moduleId)
	{
		this.feature = feature;
		this.enabled = enabled;
		this.moduleId = moduleId;
	}

	public String getFeature()
	{
		return feature;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public DownloadModuleId getModuleId()
	{
		return moduleId;
	}

	public SoftwareEntry getAddEntry()
	{
		return addEntry;
	}

	public void setAddEntry(SoftwareEntry addEntry)
	{
		this.addEntry = addEntry;
	}

	public SoftwareEntry getRemoveEntry()
	{
		return removeEntry;
	}

	public void setRemoveEntry(SoftwareEntry removeEntry)
	{
		this.removeEntry = removeEntry;
	}
}
