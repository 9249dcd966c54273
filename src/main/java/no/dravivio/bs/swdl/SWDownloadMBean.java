/*
 * Declares the operations of the software download service, per NE or per module. These cover
 * listing modules, features and software, downloads and uploads, cancelling, restarting, invoking
 * a command and status listeners. initDownload returns the DownloadDataSet that the data-set forms
 * of startDownload, startUpload and invoke take.
 */
package no.dravivio.bs.swdl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.mgt.MOID;

/**
 * The operations of SWDownload.
 */
public interface SWDownloadMBean
{
	List getDownloadModuleIds(MOID neMoid);

	int getDownloadFeatures(MOID neMoid);

	SoftwareEntry getNeStatusInfo(MOID neMoid);

	List getSoftwareEntries(DownloadModuleId id, int swType);

	boolean startDownload(DownloadModuleId id, SoftwareEntry entry, Date resetTime, boolean switchBank);

	/**
	 * Listeners are added for one NE but removed without naming it.
	 */
	void addStatusListener(MOID neMoid, IStatusFeedback status);

	void removeStatusListener(IStatusFeedback status);

	boolean startUpload(DownloadModuleId id, SoftwareEntry entry);

	boolean startUpload(DownloadModuleId id, SoftwareEntry entry, DownloadDataSet ds);

	ArrayList getLicensedFeatures(MOID neMoid);

	boolean restart(DownloadModuleId moduleId);

	DownloadDataSet initDownload(DownloadModuleId id, SoftwareEntry entry);

	boolean startDownload(DownloadDataSet dataset);

	boolean cancelDownload(DownloadModuleId id, SoftwareEntry entry);

	int getFileTransferServiceType(MOID neMoid);

	MOID getFileTransferService(MOID neMoid);

	Date getNeTime(MOID neMoid);

	boolean invoke(DownloadDataSet dataset);
}
