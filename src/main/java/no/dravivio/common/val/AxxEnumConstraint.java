package no.dravivio.common.val;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of an integer enum with their labels, in the order they were added.
 */
public class AxxEnumConstraint
{
	private Map<Integer, String> labels = new LinkedHashMap<Integer, String>();

	public void addValue(int value, String label, String description)
	{
		labels.put(Integer.valueOf(value), label);
	}

	String getLabel(int value)
	{
		return labels.get(Integer.valueOf(value));
	}

	/**
	 * The first value, or 0 when there is none.
	 */
	int getDefault()
	{
		return labels.isEmpty() ? 0 : labels.keySet().iterator().next().intValue();
	}
}
