package no.dravivio.im.common.wfm.oldimpl;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.mgt.ManagementServer;

/**
 * One value of a workflow model, entered on the page named by its activity.
 */
public class ModelAttribute
{
	protected Logger log = Logger.getLogger(getClass());
	private String name;
	private String activity;
	private Object value;
	WFModel model;

	/**
	 * Stores the value without calling setValue.
	 */
	public ModelAttribute(String name, String activity, Object value)
	{
		this.name = name;
		this.activity = activity;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Null until the attribute is added to a model.
	 */
	public WFModel getModel()
	{
		return model;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * The constraint container of the model's resource.
	 */
	public ContId getContraintContainerId()
	{
		return new ContId(model.getResourceId().getId());
	}

	public ManagementServer getManagementServer()
	{
		return model.getManagementServer();
	}
}
