package no.dravivio.common;

/**
 * Iterates a result in batches.
 */
public interface AxxIterator
{
	boolean hasNext();

	/**
	 * Returns up to n next elements; fewer at the end.
	 */
	Object[] next_n(int n);

	void close();
}
