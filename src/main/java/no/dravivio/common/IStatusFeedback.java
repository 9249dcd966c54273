package no.dravivio.common;

/**
 * Listens to the download status of one network element.
 */
public interface IStatusFeedback
{
	void setStatus(Object id, Object value);

	void setStatusText(String text);

	void setStatusText(String text, int mode);

	void setStatusProgress(int progress);
}
