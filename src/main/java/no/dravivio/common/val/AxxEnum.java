package no.dravivio.common.val;

import java.io.Serializable;

import no.dravivio.common.config.ConstraintContainer;
import no.dravivio.common.config.ContId;

/**
 * An integer choice whose labels come from an enum constraint of a container.
 */
public class AxxEnum implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int value;
	private String enumId;
	private ContId contId;

	public AxxEnum(int value)
	{
		this.value = value;
	}

	/**
	 * The default value of that enum: its first value.
	 */
	public AxxEnum(String enumId, ContId contId)
	{
		this.enumId = enumId;
		this.contId = contId;
		AxxEnumConstraint c = getConstraint();
		this.value = c == null ? 0 : c.getDefault();
	}

	public AxxEnum(int value, String enumId, ContId contId)
	{
		this.value = value;
		this.enumId = enumId;
		this.contId = contId;
	}

	public int value()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	public AxxEnumConstraint getConstraint()
	{
		if (enumId == null || contId == null)
		{
			return null;
		}
		return (AxxEnumConstraint) ConstraintContainer.getInstance(contId).getConstraint(enumId);
	}

	/**
	 * The constraint's label for the value, or null.
	 */
	public String getLabel()
	{
		AxxEnumConstraint c = getConstraint();
		return c == null ? null : c.getLabel(value);
	}

	public String toString()
	{
		String label = getLabel();
		return label != null ? label : String.valueOf(value);
	}
}
