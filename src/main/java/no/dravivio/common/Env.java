package no.dravivio.common;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Configuration read from XML. Under the root element, a leaf element is a String under its tag
 * and an element with child elements is a nested Env. A dotted key walks nested Envs.
 */
public class Env
{
	private static Logger log = Logger.getLogger(Env.class);

	// Tags and values in document order; a tag may repeat.
	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<Object> values = new ArrayList<Object>();

	public Env()
	{
	}

	/**
	 * A missing or unreadable file gives an empty Env. The flag is not used here.
	 */
	public Env(String file, boolean flag)
	{
		try (Reader r = new FileReader(file))
		{
			load(r, file);
		}
		catch (Exception e)
		{
			log.debug("No configuration in " + file + ": " + e);
		}
	}

	/**
	 * Returns 0 when read, 2 when the text cannot be parsed.
	 */
	public int load(Reader reader, String name)
	{
		try
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
			read(root);
			return 0;
		}
		catch (Exception e)
		{
			log.warn("Unable to parse " + name, e);
			return 2;
		}
	}

	private void read(Element element)
	{
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				Element child = (Element) n;
				keys.add(child.getTagName());
				if (hasElements(child))
				{
					Env sub = new Env();
					sub.read(child);
					values.add(sub);
				}
				else
				{
					values.add(child.getTextContent().trim());
				}
			}
		}
	}

	private static boolean hasElements(Element e)
	{
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				return true;
			}
		}
		return false;
	}

	public int size()
	{
		return keys.size();
	}

	private Object get(String key)
	{
		int dot = key.indexOf('.');
		if (dot > 0)
		{
			Object sub = get(key.substring(0, dot));
			return sub instanceof Env ? ((Env) sub).get(key.substring(dot + 1)) : null;
		}
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}

	public String getString(String key)
	{
		return getString(key, null);
	}

	public String getString(String key, String def)
	{
		Object v = get(key);
		return v instanceof String ? (String) v : def;
	}

	public long getLong(String key, long def)
	{
		try
		{
			return Long.parseLong(getString(key, null));
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/**
	 * The child elements of key that are Envs, in order; empty when key holds none.
	 */
	public ArrayList getList(String key)
	{
		ArrayList list = new ArrayList();
		Object v = get(key);
		if (v instanceof Env)
		{
			for (Object o : ((Env) v).values)
			{
				if (o instanceof Env)
				{
					list.add(o);
				}
			}
		}
		return list;
	}
}
