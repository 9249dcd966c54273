package no.dravivio.common.val;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of a string enum with their labels and descriptions, in the order they were added.
 */
public class AxxStringEnumConstraint
{
	private Map<String, String[]> values = new LinkedHashMap<String, String[]>();

	public void addValue(String value, String label, String description)
	{
		values.put(value, new String[] {label, description});
	}

	public AxxStringEnum[] getAxxValueSet()
	{
		AxxStringEnum[] set = new AxxStringEnum[values.size()];
		int i = 0;
		for (String v : values.keySet())
		{
			set[i] = new AxxStringEnum();
			set[i].setDynamicConstraint(this);
			set[i++].setValue(v);
		}
		return set;
	}

	String[] get(String value)
	{
		return values.get(value);
	}

	/**
	 * The first value, or null when there is none.
	 */
	String getDefault()
	{
		return values.isEmpty() ? null : values.keySet().iterator().next();
	}
}
