package no.dravivio.im.tech.es;

import java.io.Serializable;

/**
 * An L2CP MAC address given by its last byte.
 */
public class L2CPRangeMacAddress implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Integer value;

	public L2CPRangeMacAddress(Integer value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value.intValue();
	}

	public String toString()
	{
		return String.format("01-80-C2-00-00-%02X", value);
	}
}
