/*
 * An ordered list of attributes searched by name from the front; add lets names repeat, and then
 * getAttribute, getValue and removeAttribute act on the first match only.
 */
package no.dravivio.mgt;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Attributes in the order they were added.
 */
public class AttributeList implements Serializable
{
	private static final long serialVersionUID = 1L;
	private ArrayList<Attribute> list = new ArrayList<Attribute>();

	public void add(String name, Object value)
	{
		add(new Attribute(name, value));
	}

	public void add(Attribute att)
	{
		list.add(att);
	}

	/**
	 * Replaces the attribute of that name in its place, or adds it.
	 */
	public void set(String name, Object value)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).getName().equals(name))
			{
				// The new pair takes the same index, so the order of the list is kept.
				list.set(i, new Attribute(name, value));
				return;
			}
		}
		add(name, value);
	}

	public Attribute getAttribute(String name)
	{
		for (Attribute a : list)
		{
			if (a.getName().equals(name))
			{
				return a;
			}
		}
		return null;
	}

	public Object getValue(String name)
	{
		Attribute a = getAttribute(name);
		return a == null ? null : a.getValue();
	}

	public void removeAttribute(String name)
	{
		// With no such name, remove(null) is called, which leaves the list unchanged unless a null
		// entry was added.
		list.remove(getAttribute(name));
	}

	public int size()
	{
		return list.size();
	}

	public Object get(int i)
	{
		return list.get(i);
	}
}
