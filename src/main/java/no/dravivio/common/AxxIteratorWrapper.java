package no.dravivio.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.collections.Closure;

/**
 * An AxxIterator over a collection, or over another AxxIterator whose elements are handed to a
 * closure as they are yielded.
 */
public class AxxIteratorWrapper implements AxxIterator
{
	private Iterator iter;
	private AxxIterator source;
	private Closure closure;

	public AxxIteratorWrapper(Collection c)
	{
		// A copy, so the collection may change while this iterates.
		iter = new ArrayList(c).iterator();
	}

	public AxxIteratorWrapper(AxxIterator it, Closure c)
	{
		source = it;
		closure = c;
	}

	public boolean hasNext()
	{
		return source != null ? source.hasNext() : iter.hasNext();
	}

	public Object[] next_n(int n)
	{
		if (source != null)
		{
			Object[] rows = source.next_n(n);
			for (int i = 0; i < rows.length; i++)
			{
				closure.execute(rows[i]);
			}
			return rows;
		}
		ArrayList rows = new ArrayList();
		while (rows.size() < n && iter.hasNext())
		{
			rows.add(iter.next());
		}
		return rows.toArray();
	}

	public void close()
	{
		if (source != null)
		{
			source.close();
		}
	}
}
