package no.dravivio.common.val;

import java.io.Serializable;

import no.dravivio.mgt.AttributeList;

/**
 * A choice whose label is an AttributeList describing the chosen object.
 */
public class AxxAttributeListEnum implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Object value;
	private AttributeList label;

	public AxxAttributeListEnum(Object value, AttributeList label)
	{
		this.value = value;
		this.label = label;
	}

	public Object getValue()
	{
		return value;
	}

	public Object getLabel()
	{
		return label;
	}

	/**
	 * The value as text.
	 */
	public String toString()
	{
		return String.valueOf(value);
	}
}
