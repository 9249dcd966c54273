package no.dravivio.mgt.funcfac;

/**
 * Gives the values of the product's function groups, such as its branding properties.
 */
public interface FunctionFactoryMBean
{
	Object getValue(String group, String key) throws FunctionException;
}
