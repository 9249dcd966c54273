/*
 * Keeps the status listeners of each NE and passes status text, progress and values on to them.
 * Adding and removing listeners lock the distributor. Each notify method works on a copy of the
 * NE's list taken under that lock. Listeners therefore run outside the lock and may add or remove
 * listeners during the callback without breaking the loop.
 */
package no.dravivio.bs.swdl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.mgt.MOID;

/**
 * Hands the download status of an NE on to the listeners of that NE.
 */
public class StatusDistributor
{
	private Map<MOID, List<IStatusFeedback>> listeners = new HashMap<MOID, List<IStatusFeedback>>();

	public synchronized void addListener(MOID ne, IStatusFeedback listener)
	{
		List<IStatusFeedback> l = listeners.get(ne);
		// A listener added twice is called twice, and removeListener takes out one occurrence per
		// NE.
		if (l == null)
		{
			l = new ArrayList<IStatusFeedback>();
			listeners.put(ne, l);
		}
		l.add(listener);
	}

	public synchronized void removeListener(IStatusFeedback listener)
	{
		Iterator<List<IStatusFeedback>> i = listeners.values().iterator();
		while (i.hasNext())
		{
			// The lists of every NE are searched, and empty lists stay in the map after their last
			// listener goes.
			i.next().remove(listener);
		}
	}

	private synchronized List<IStatusFeedback> get(MOID ne)
	{
		List<IStatusFeedback> l = listeners.get(ne);
		// The copy keeps the loops in the notify methods stable while other threads change the
		// listeners. An unknown NE gives an empty list, so notifying it does nothing.
		return l == null ? new ArrayList<IStatusFeedback>() : new ArrayList<IStatusFeedback>(l);
	}

	public void setStatus(MOID ne, Object id, Object value)
	{
		for (IStatusFeedback f : get(ne))
		{
			f.setStatus(id, value);
		}
	}

	public void setStatusText(MOID ne, String text)
	{
		for (IStatusFeedback f : get(ne))
		{
			f.setStatusText(text);
		}
	}

	public void setStatusText(MOID ne, String text, int mode)
	{
		for (IStatusFeedback f : get(ne))
		{
			f.setStatusText(text, mode);
		}
	}

	public void setStatusProgress(MOID ne, int progress)
	{
		for (IStatusFeedback f : get(ne))
		{
			f.setStatusProgress(progress);
		}
	}
}
