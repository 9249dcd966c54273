package no.dravivio.sim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Features;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;

/**
 * Stand-in for the management server that talks to the network elements: it holds the managed
 * objects of simulated NEs in memory (MOID to attributes, tables of rows), their equipment types
 * and their features.
 */
public class SimManagementServer implements ManagementServer
{
	public static final String TABLE_CLASS = "no.dravivio.mgt.AxxMBTable";

	private Map<MOID, MoAttributeList> mos = new LinkedHashMap<MOID, MoAttributeList>();
	private Map<MOID, List<MoAttributeList>> tables = new HashMap<MOID, List<MoAttributeList>>();
	private Map<RID, String> types = new HashMap<RID, String>();
	private Map<RID, Map<String, Boolean>> features = new HashMap<RID, Map<String, Boolean>>();

	/**
	 * Adds an MO with the given attributes: name, value, name, value...
	 */
	public MoAttributeList addMO(MOID moid, Object... atts)
	{
		MoAttributeList list = new MoAttributeList(moid);
		for (int i = 0; i < atts.length; i += 2)
		{
			list.add((String) atts[i], atts[i + 1]);
		}
		mos.put(moid, list);
		return list;
	}

	/**
	 * Gives the MO an attribute that refers to a new, empty table.
	 */
	public TableRef addTable(MOID owner, String attribute)
	{
		TableRef ref = new TableRef(new MOID(TABLE_CLASS, owner.getObjectId() + "." + attribute, owner.getResourceId()));
		mos.get(owner).set(attribute, ref);
		tables.put(ref.getMoid(), new ArrayList<MoAttributeList>());
		return ref;
	}

	/**
	 * Adds a row, with its MOID as Id and the given attributes, to a table.
	 */
	public void addRow(TableRef table, MOID rowId, Object... atts)
	{
		MoAttributeList row = new MoAttributeList(rowId);
		row.add("Id", rowId);
		for (int i = 0; i < atts.length; i += 2)
		{
			row.add((String) atts[i], atts[i + 1]);
		}
		tables.get(table.getMoid()).add(row);
	}

	/**
	 * Sets an attribute of an MO, creating the MO when there is none.
	 */
	public void setAttribute(MOID moid, String name, Object value)
	{
		if (!mos.containsKey(moid))
		{
			addMO(moid);
		}
		mos.get(moid).set(name, value);
	}

	public void setEquipmentType(RID rid, String type)
	{
		types.put(rid, type);
	}

	public void setFeature(RID rid, String feature, boolean enabled)
	{
		if (!features.containsKey(rid))
		{
			features.put(rid, new LinkedHashMap<String, Boolean>());
		}
		features.get(rid).put(feature, Boolean.valueOf(enabled));
	}

	/**
	 * The NE's features, enabled or not, in the order they were added.
	 */
	public Map<String, Boolean> getFeatureMap(RID rid)
	{
		Map<String, Boolean> f = features.get(rid);
		return f == null ? new LinkedHashMap<String, Boolean>() : new LinkedHashMap<String, Boolean>(f);
	}

	public Object getAttribute(MOID moid, String name)
	{
		MoAttributeList list = mos.get(moid);
		return list == null ? null : list.getValue(name);
	}

	public AttributeList getAttributes(MOID moid, String[] names)
	{
		AttributeList list = new AttributeList();
		for (String name : names)
		{
			list.add(name, getAttribute(moid, name));
		}
		return list;
	}

	public MOIDList queryMBeans(MOID pattern)
	{
		MOIDList list = new MOIDList();
		for (MOID m : mos.keySet())
		{
			if ((pattern.getClassname() == null || pattern.getClassname().equals(m.getClassname()))
					&& (pattern.getObjectId() == null || pattern.getObjectId().equals(m.getObjectId()))
					&& (pattern.getResourceId() == null || pattern.getResourceId().equals(m.getResourceId())))
			{
				list.add(m);
			}
		}
		return list;
	}

	public Features getFeatures(MOID moid, boolean refresh)
	{
		List<String> enabled = new ArrayList<String>();
		for (Map.Entry<String, Boolean> f : getFeatureMap(moid.getResourceId()).entrySet())
		{
			if (f.getValue().booleanValue())
			{
				enabled.add(f.getKey());
			}
		}
		return new Features(enabled);
	}

	public String getEquipmentType(RID rid)
	{
		return types.get(rid);
	}

	/**
	 * Answers getRowIterator(columns) of a table: copies of its rows with those columns, or all.
	 */
	public Object invoke(MOID moid, String operation, Object[] args)
	{
		List<MoAttributeList> rows = tables.get(moid);
		if (rows == null || !"getRowIterator".equals(operation))
		{
			throw new UnsupportedOperationException(operation + " on " + moid);
		}
		String[] columns = (String[]) args[0];
		List<MoAttributeList> copies = new ArrayList<MoAttributeList>();
		for (MoAttributeList row : rows)
		{
			MoAttributeList copy = new MoAttributeList(row.getMOID());
			for (int i = 0; i < row.size(); i++)
			{
				Attribute a = (Attribute) row.get(i);
				if (columns == null || Arrays.asList(columns).contains(a.getName()))
				{
					copy.add(a.getName(), a.getValue());
				}
			}
			copies.add(copy);
		}
		return new AxxIteratorWrapper(copies);
	}

	/**
	 * Creates the MO, or replaces the attributes of an existing one.
	 */
	public void createMBean(MOID moid, AttributeList attributes)
	{
		MoAttributeList list = addMO(moid);
		for (int i = 0; i < attributes.size(); i++)
		{
			list.add((Attribute) attributes.get(i));
		}
	}
}
