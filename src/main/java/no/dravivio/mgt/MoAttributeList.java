package no.dravivio.mgt;

/**
 * The attributes of one managed object.
 */
public class MoAttributeList extends AttributeList
{
	private static final long serialVersionUID = 1L;
	private MOID moid;

	public MoAttributeList(MOID moid)
	{
		this.moid = moid;
	}

	public MOID getMOID()
	{
		return moid;
	}
}
