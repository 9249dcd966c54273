package no.dravivio.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The enum constraints of one container, by enum id. Whoever loads a network element's model
 * fills the container of that element.
 */
public class ConstraintContainer
{
	private static Map<ContId, ConstraintContainer> containers = new HashMap<ContId, ConstraintContainer>();

	private Map<String, Object> constraints = new HashMap<String, Object>();

	/**
	 * The container with this id, created empty the first time.
	 */
	public static synchronized ConstraintContainer getInstance(ContId id)
	{
		ConstraintContainer cc = containers.get(id);
		if (cc == null)
		{
			cc = new ConstraintContainer();
			containers.put(id, cc);
		}
		return cc;
	}

	/**
	 * An AxxEnumConstraint or AxxStringEnumConstraint, or null.
	 */
	public Object getConstraint(String enumId)
	{
		return constraints.get(enumId);
	}

	public void addConstraint(String enumId, Object constraint)
	{
		constraints.put(enumId, constraint);
	}
}
