/*
 * Holds a string choice and finds its label and description in a constraint: one set with
 * setDynamicConstraint wins, otherwise the one registered under constraintId in the ContId's
 * container. The constraint is looked up again on each call, so one added to the container later
 * is still found.
 */
package no.dravivio.common.val;

import java.io.Serializable;

import no.dravivio.common.config.ConstraintContainer;
import no.dravivio.common.config.ContId;

/**
 * A string choice whose labels come from a constraint of a container, or from a constraint given
 * to it.
 */
public class AxxStringEnum implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String value;
	private String constraintId;
	private ContId contId;
	private AxxStringEnumConstraint dynamic;

	public AxxStringEnum()
	{
	}

	/**
	 * The default value of that enum: its first value.
	 */
	public AxxStringEnum(String enumId, ContId contId)
	{
		this.constraintId = enumId;
		this.contId = contId;
		AxxStringEnumConstraint c = getConstraint();
		// With no constraint registered yet the value stays null.
		this.value = c == null ? null : c.getDefault();
	}

	public AxxStringEnum(String value, String constraintId, ContId contId)
	{
		this.value = value;
		this.constraintId = constraintId;
		this.contId = contId;
	}

	public String value()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setDynamicConstraint(AxxStringEnumConstraint constraint)
	{
		this.dynamic = constraint;
	}

	public AxxStringEnumConstraint getConstraint()
	{
		if (dynamic != null)
		{
			return dynamic;
		}
		if (constraintId == null || contId == null)
		{
			return null;
		}
		return (AxxStringEnumConstraint) ConstraintContainer.getInstance(contId).getConstraint(constraintId);
	}

	public String getConstraintId()
	{
		return constraintId;
	}

	public ContId getContainerId()
	{
		return contId;
	}

	private String part(int i)
	{
		AxxStringEnumConstraint c = getConstraint();
		String[] entry = c == null ? null : c.get(value);
		// Index 0 is the label and 1 the description, as AxxStringEnumConstraint.addValue stores
		// them; a value not in the constraint gives null for both.
		return entry == null ? null : entry[i];
	}

	public String getLabel()
	{
		return part(0);
	}

	public String getDescription()
	{
		return part(1);
	}

	/**
	 * The label.
	 */
	public String toString()
	{
		return getLabel();
	}
}
