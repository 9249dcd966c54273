package no.dravivio.mgt;

public class MOIDUtil
{
	/**
	 * The object id after its last '.', or all of it.
	 */
	public static String getIndexPart(MOID moid)
	{
		String id = String.valueOf(moid.getObjectId());
		return id.substring(id.lastIndexOf('.') + 1);
	}
}
