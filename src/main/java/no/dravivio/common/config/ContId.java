/*
 * A string key for a constraint container; equality and hash follow the string, so two ContIds
 * with equal text share one container.
 */
package no.dravivio.common.config;

import java.io.Serializable;

/**
 * Identifies a constraint container.
 */
public class ContId implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String id;

	public ContId(String id)
	{
		this.id = id;
	}

	public boolean equals(Object o)
	{
		return o instanceof ContId && id.equals(((ContId) o).id);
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
