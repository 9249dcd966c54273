/*
 * Holds a bit mask as a 64-bit long, read back unchanged through value().
 */
package no.dravivio.common.val;

import java.io.Serializable;

/**
 * A bit mask.
 */
public class AxxBitInteger implements Serializable
{
	private static final long serialVersionUID = 1L;
	private long value;

	public AxxBitInteger(long value)
	{
		this.value = value;
	}

	public long value()
	{
		return value;
	}
}
