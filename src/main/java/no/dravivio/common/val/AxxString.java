/*
 * Wraps a string value; toString returns it as is, so a null value gives a null string.
 */
package no.dravivio.common.val;

import java.io.Serializable;

public class AxxString implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String value;

	public AxxString(String value)
	{
		this.value = value;
	}

	public String value()
	{
		return value;
	}

	public String toString()
	{
		return value;
	}
}
