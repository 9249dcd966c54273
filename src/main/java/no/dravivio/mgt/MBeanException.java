/*
 * A checked exception with no message of its own, only its type.
 */
package no.dravivio.mgt;

public class MBeanException extends Exception
{
	private static final long serialVersionUID = 1L;
}
