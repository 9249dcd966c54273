/*
 * A plain Activity holding an id and a state string, which starts as ENABLED and takes any text
 * setState gives it.
 */
package no.dravivio.im.common.wfm.oldimpl;

import no.dravivio.im.common.wfm.Activity;

public class GenericActivity implements Activity
{
	private String id;
	private String state = "ENABLED";

	public GenericActivity(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getState()
	{
		return state;
	}
}
