package no.dravivio.sim;

import java.io.File;
import java.util.Iterator;

import no.dravivio.common.Env;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;
import no.dravivio.tftp.axxtftp.AXXTFTPMBean;

/**
 * Stand-in for the TFTP server: serves the files of one folder, described by its catalogue.xml
 * (type, partnumber, eqtype, name, file, ics, date, and for licences feature and function). The
 * values are escaped again in the answer.
 */
public class SimTftp implements AXXTFTPMBean, Mo
{
	private static final String[] ENTRY_KEYS = {"name", "file", "ics", "date", "feature", "function"};
	protected File root;

	public SimTftp(File root)
	{
		this.root = root;
	}

	public MOID getId()
	{
		return new MOID("no.dravivio.tftp.axxtftp.AXXTFTP", root.getName(), new RID("localhost"));
	}

	public File getFile(String name)
	{
		return new File(root, name);
	}

	/**
	 * The catalogue entries of that type, part number and equipment type, as the list that
	 * NEModule reads.
	 */
	public Object retrieveFilesForEquipment(String type, String partNumber, String eqType)
	{
		Env catalogue = new Env(getFile("catalogue.xml").getPath(), false);
		StringBuilder sb = new StringBuilder("<files><entries>");
		for (Iterator i = catalogue.getList("entries").iterator(); i.hasNext();)
		{
			Env e = (Env) i.next();
			if (type.equals(e.getString("type")) && String.valueOf(partNumber).equals(e.getString("partnumber"))
					&& eqType.equals(e.getString("eqtype")))
			{
				sb.append("<entry>");
				for (String key : ENTRY_KEYS)
				{
					String v = e.getString(key);
					if (v != null)
					{
						sb.append("<" + key + ">" + v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + key + ">");
					}
				}
				sb.append("</entry>");
			}
		}
		return sb.append("</entries></files>").toString();
	}
}
