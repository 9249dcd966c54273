/*
 * Holds an integer as a long; value() keeps only its low 32 bits, so 4294967297 gives 1, while
 * toString shows the whole long.
 */
package no.dravivio.common.val;

import java.io.Serializable;

public class AxxInteger implements Serializable
{
	private static final long serialVersionUID = 1L;
	private long value;

	public AxxInteger(long value)
	{
		this.value = value;
	}

	public int value()
	{
		return (int) value;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
