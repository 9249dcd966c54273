/*
 * Checked exception carrying only a message; FunctionFactoryMBean.getValue declares it.
 */
package no.dravivio.mgt.funcfac;

public class FunctionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public FunctionException(String msg)
	{
		super(msg);
	}
}
