package no.dravivio.im.common.wfm.oldimpl;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.im.common.wfm.TableView;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;

/**
 * The values of one workflow, by attribute id, for one network element.
 */
public abstract class WFModel
{
	protected Logger log = Logger.getLogger(getClass());
	Map<String, ModelAttribute> attributes = new LinkedHashMap<String, ModelAttribute>();
	private MOID neMoid;

	public ModelAttribute getAttribute(String id)
	{
		return attributes.get(id);
	}

	/**
	 * Sets the attribute's value; an id that has no attribute gets a plain one. Nothing is
	 * validated here.
	 */
	public void set(String id, Object value)
	{
		ModelAttribute att = attributes.get(id);
		if (att == null)
		{
			addAttribute(new ModelAttribute(id, null, value));
		}
		else
		{
			att.setValue(value);
		}
	}

	protected void addAttribute(ModelAttribute att)
	{
		att.model = this;
		attributes.put(att.getName(), att);
	}

	public Object getValue(String id)
	{
		ModelAttribute att = attributes.get(id);
		return att == null ? null : att.getValue();
	}

	public MOID getNeMoid()
	{
		return neMoid;
	}

	public void setNeMoid(MOID ne)
	{
		this.neMoid = ne;
	}

	public RID getResourceId()
	{
		return neMoid == null ? null : neMoid.getResourceId();
	}

	public ManagementServer getManagementServer()
	{
		return (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true);
	}

	/**
	 * Writes what the workflow set up to the network element.
	 */
	public abstract void commit();

	/**
	 * An HTML table of the attributes' values; a table value is listed row by row, headed by its
	 * label, with the columns it names (all when it names none).
	 */
	protected static String toHtml(String title, Collection<ModelAttribute> atts)
	{
		StringBuilder sb = new StringBuilder("<html><body><h3>" + title + "</h3><table>");
		for (ModelAttribute att : atts)
		{
			Object value = att.getValue();
			if (value instanceof AxxIterator)
			{
				TableView table = (TableView) att;
				sb.append("<tr><th colspan=\"2\">" + table.getLabel() + "</th></tr>");
				AxxIterator it = (AxxIterator) value;
				while (it.hasNext())
				{
					for (Object row : it.next_n(25))
					{
						sb.append("<tr><td></td><td>" + rowText((AttributeList) row, table.getAllColumnNames()) + "</td></tr>");
					}
				}
			}
			else if (value != null)
			{
				sb.append("<tr><td>" + att.getName() + "</td><td>" + value + "</td></tr>");
			}
		}
		return sb.append("</table></body></html>").toString();
	}

	private static String rowText(AttributeList row, List<String> columns)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.size(); i++)
		{
			Attribute a = (Attribute) row.get(i);
			if (columns.isEmpty() || columns.contains(a.getName()))
			{
				sb.append(sb.length() > 0 ? ", " : "").append(a.getName() + "=" + a.getValue());
			}
		}
		return sb.toString();
	}
}
