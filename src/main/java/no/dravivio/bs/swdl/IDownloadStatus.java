package no.dravivio.bs.swdl;

/**
 * How a destination reports the progress of its download, upload or restart.
 */
public interface IDownloadStatus
{
	void refreshStatus(SoftwareEntry entry, DownloadModuleId module);

	void setStatusText(DownloadModuleId module, String text);

	void setStatusText(DownloadModuleId module, String text, int mode);

	void setStatusProgress(DownloadModuleId module, int progress);

	void setStatus(DownloadModuleId module, Object id, Object statusValue);
}
