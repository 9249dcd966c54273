package no.dravivio.im.common.wfm.oldimpl;

import no.dravivio.mgt.MOID;

public class Committable
{
	/**
	 * A short text for a key in messages: for a MOID its object id.
	 */
	public static String prettyPrint(Object key)
	{
		return key instanceof MOID ? String.valueOf(((MOID) key).getObjectId()) : String.valueOf(key);
	}
}
