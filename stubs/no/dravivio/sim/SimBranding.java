package no.dravivio.sim;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import no.dravivio.mgt.funcfac.FunctionException;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;

/**
 * Stand-in for the branding service: the values of a properties file, each key GROUP.KEY; "true"
 * and "false" are given as Booleans.
 */
public class SimBranding implements FunctionFactoryMBean
{
	private Properties props;

	public SimBranding(Properties props)
	{
		this.props = props;
	}

	public static SimBranding load(String file) throws IOException
	{
		Properties p = new Properties();
		try (Reader r = new FileReader(file))
		{
			p.load(r);
		}
		return new SimBranding(p);
	}

	public Object getValue(String group, String key) throws FunctionException
	{
		if (props.stringPropertyNames().stream().noneMatch(n -> n.startsWith(group + ".")))
		{
			throw new FunctionException("No function group " + group);
		}
		String v = props.getProperty(group + "." + key);
		if ("true".equals(v) || "false".equals(v))
		{
			return Boolean.valueOf(v);
		}
		return v;
	}
}
