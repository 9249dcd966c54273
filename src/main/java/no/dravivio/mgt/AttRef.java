package no.dravivio.mgt;

import java.io.Serializable;

/**
 * An attribute value that refers to another managed object.
 */
public class AttRef implements Serializable
{
	private static final long serialVersionUID = 1L;
	private MOID moid;

	public AttRef(MOID moid)
	{
		this.moid = moid;
	}

	public MOID getMoid()
	{
		return moid;
	}
}
