/*
 * A checked exception with no message, signalled only by its type.
 */
package no.dravivio.mgt;

public class OperationException extends Exception
{
	private static final long serialVersionUID = 1L;
}
