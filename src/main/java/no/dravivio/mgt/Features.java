/*
 * A set of enabled feature names copied from the collection given, so later changes to that
 * collection don't alter it.
 */
package no.dravivio.mgt;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The features enabled on a resource.
 */
public class Features
{
	private Set<String> enabled;

	public Features(Collection<String> enabled)
	{
		this.enabled = new HashSet<String>(enabled);
	}

	public boolean isEnabled(String feature)
	{
		return enabled.contains(feature);
	}
}
