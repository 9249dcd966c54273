/*
 * A name and value pair with no setters; AttributeList.set replaces the whole pair to change a
 * value.
 */
package no.dravivio.mgt;

import java.io.Serializable;

public class Attribute implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String name;
	private Object value;

	public Attribute(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}
}
