package no.dravivio.mgt;

import no.dravivio.common.AxxIterator;

/**
 * A table of managed objects; its rows are MoAttributeLists.
 */
public interface AxxMBTableMBean
{
	/**
	 * The rows with these columns; null gives all.
	 */
	AxxIterator getRowIterator(String[] columns);
}
