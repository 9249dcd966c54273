package no.dravivio.common;

import java.util.Collections;

/**
 * An iterator with no elements.
 */
public class EmptyIterator
{
	public static AxxIterator getInstance()
	{
		return new AxxIteratorWrapper(Collections.EMPTY_LIST);
	}
}
