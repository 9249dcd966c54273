package no.dravivio.mgt;

/**
 * An attribute value that refers to a table; the table's MOID has class no.dravivio.mgt.AxxMBTable.
 */
public class TableRef extends AttRef
{
	private static final long serialVersionUID = 1L;

	public TableRef(MOID moid)
	{
		super(moid);
	}
}
