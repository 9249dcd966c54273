package no.dravivio.bs;

import no.dravivio.common.as.ServiceLocator;

public class BSLookup
{
	/**
	 * The "FunctionFactory" service, or null.
	 */
	public static Object getFunctionFactoryMBean()
	{
		return ServiceLocator.getInstance().lookup("FunctionFactory", false);
	}
}
