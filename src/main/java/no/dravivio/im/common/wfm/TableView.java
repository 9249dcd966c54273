package no.dravivio.im.common.wfm;

import java.util.List;

/**
 * A model attribute shown as a table.
 */
public interface TableView
{
	List<String> getAllColumnNames();

	String getLabel();
}
