/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package no.dravivio.common.msg;

public class SystemException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public SystemException(String msg)
	{
		super(msg);
	}
}
