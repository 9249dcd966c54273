package no.dravivio.bs.swdl;

import java.util.ArrayList;
import java.util.Date;

import no.dravivio.common.Env;
import no.dravivio.mgt.MOID;

/**
 * The side of an NE that a module's software is downloaded to, uploaded from and restarted on.
 */
public interface ISoftwareDestination
{
	void setNE(MOID ne);

	void setModule(DownloadModule module);

	void setNeModule(NEModule neModule);

	void setConfig(Env config);

	/**
	 * The banks of the module, as SoftwareEntries.
	 */
	ArrayList getSoftware(boolean refresh);

	String getPartNumber();

	void startDownload(SoftwareEntry entry, Date resetTime, boolean switchBank, IDownloadStatus feedback);

	void startDownload(DownloadDataSet dataSet, IDownloadStatus feedback);

	void startUpload(DownloadDataSet dataSet, IDownloadStatus feedback);

	void restart(Date resetTime);

	void initDownload(DownloadDataSet dataSet);

	void cancelDownload(DownloadDataSet dataSet);

	/**
	 * Runs the command the data set names; false when it is not run.
	 */
	boolean invoke(DownloadDataSet dataSet);
}
