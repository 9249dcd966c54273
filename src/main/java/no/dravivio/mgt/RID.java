/*
 * Identifies a network element by a string; equality, hash and text all come from that string, so
 * equal ids give equal RIDs.
 */
package no.dravivio.mgt;

import java.io.Serializable;

/**
 * Identifies a resource: a network element.
 */
public class RID implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String id;

	public RID(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public boolean equals(Object o)
	{
		return o instanceof RID && id.equals(((RID) o).id);
	}

	public int hashCode()
	{
		return id.hashCode();
	}

	public String toString()
	{
		return id;
	}
}
