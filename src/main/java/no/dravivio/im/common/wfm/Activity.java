package no.dravivio.im.common.wfm;

/**
 * One page of a workflow; its state is ENABLED, DISABLED, OK or ERROR.
 */
public interface Activity
{
	String getId();

	void setState(String state);

	String getState();
}
