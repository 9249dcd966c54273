/*
 * Lets a client drive a workflow: read and set values by id, pick the network element and current
 * activity, summarise and commit.
 */
package no.dravivio.im.common.wfm;

import no.dravivio.mgt.MOID;

/**
 * A workflow as its client drives it.
 */
public interface WFEngine
{
	String getProcessDefinitionName();

	Object get(String id);

	void set(String id, Object value);

	void setNe(MOID ne);

	void setCurrentActivity(String id);

	Activity getActivity(String id);

	String getModificationSummary();

	void commit();
}
