package no.dravivio.im.common;

import java.io.Serializable;

/**
 * Groups of class of service values. Each group is a bit mask: bit i is value i, or in range 1
 * DSCP value 32+i.
 */
public class CosValueGroups implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int[] groups;
	private int range;

	public CosValueGroups()
	{
		this(new int[0]);
	}

	public CosValueGroups(int[] groups)
	{
		this(groups, 0);
	}

	public CosValueGroups(int[] groups, int range)
	{
		this.groups = groups;
		this.range = range;
	}

	public int[] getValue()
	{
		return groups;
	}

	/**
	 * The values of all groups, ascending and comma separated: mask 5 gives "0,2".
	 */
	public String toString()
	{
		long all = 0;
		for (int g : groups)
		{
			all |= g & 0xFFFFFFFFL;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++)
		{
			if ((all >>> i & 1) == 1)
			{
				sb.append(sb.length() > 0 ? "," : "").append(range * 32 + i);
			}
		}
		return sb.toString();
	}
}
