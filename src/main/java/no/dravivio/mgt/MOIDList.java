/*
 * An ordered, resizable list of MOIDs as ArrayList provides.
 */
package no.dravivio.mgt;

import java.util.ArrayList;

public class MOIDList extends ArrayList<MOID>
{
	private static final long serialVersionUID = 1L;
}
