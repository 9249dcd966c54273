/*
 * A value key for a managed object: equality and hash cover class name, object id and resource,
 * each compared null-safely, so MOIDs can serve as map keys and as query patterns.
 */
package no.dravivio.mgt;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a managed object: its class, its object id and its resource.
 */
public class MOID implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String classname;
	private Object objectId;
	private RID rid;

	public MOID(String classname, Object objectId, RID rid)
	{
		this.classname = classname;
		this.objectId = objectId;
		this.rid = rid;
	}

	public String getClassname()
	{
		return classname;
	}

	public Object getObjectId()
	{
		return objectId;
	}

	public RID getResourceId()
	{
		return rid;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof MOID))
		{
			return false;
		}
		MOID m = (MOID) o;
		return Objects.equals(classname, m.classname) && Objects.equals(objectId, m.objectId) && Objects.equals(rid, m.rid);
	}

	public int hashCode()
	{
		// Objects.hash uses the same three fields as equals, so equal MOIDs always hash alike.
		return Objects.hash(classname, objectId, rid);
	}

	/**
	 * classname:objectId,resource
	 */
	public String toString()
	{
		return classname + ":" + objectId + "," + rid;
	}
}
