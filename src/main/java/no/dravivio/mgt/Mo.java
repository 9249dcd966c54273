package no.dravivio.mgt;

/**
 * A managed object.
 */
public interface Mo
{
	MOID getId();
}
