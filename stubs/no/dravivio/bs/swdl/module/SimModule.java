package no.dravivio.bs.swdl.module;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import no.dravivio.bs.swdl.DownloadModule;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.ISoftwareDestination;
import no.dravivio.bs.swdl.NEModule;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.common.Env;

/**
 * Stand-in for the download driver of the simulated NE type SIM: registers the modules listed in
 * res/config/swdl/SIM.software.xml, each with a SimDestination, and reports the status of the
 * download that runs on the NE.
 */
public class SimModule extends NEModule
{
	private int status = 0;
	private int progress = -1;

	public void initDownloadModules()
	{
		for (Iterator i = config.getList("modules").iterator(); i.hasNext();)
		{
			Env m = (Env) i.next();
			int type = Arrays.asList(DownloadModuleId.typeStrings).indexOf(m.getString("type"));
			DownloadModuleId id = new DownloadModuleId(ne, m.getString("name"), type, "true".equals(m.getString("restart")));
			addDownloadModule(new DownloadModule(id), new SimDestination());
		}
	}

	/**
	 * The file-transfer type the configuration gives (2: SFTP), or 1 (TFTP).
	 */
	public int getFileTransferServiceType()
	{
		return (int) config.getLong("filetransfer", 1);
	}

	/**
	 * The download features the configuration gives.
	 */
	public int getFeatures()
	{
		return (int) config.getLong("features", 0);
	}

	public boolean restart(Date resetTime)
	{
		for (Iterator i = getDestinations().values().iterator(); i.hasNext();)
		{
			((ISoftwareDestination) i.next()).restart(resetTime);
		}
		return true;
	}

	synchronized void setStatus(int status, int progress)
	{
		this.status = status;
		this.progress = progress;
	}

	public synchronized SoftwareEntry getNeStatusInfo()
	{
		SoftwareEntry info = new SoftwareEntry();
		info.setStatus(status);
		info.setProgress(progress);
		return info;
	}

	/**
	 * The simulated NE's clock is this machine's.
	 */
	public Date getNeTime()
	{
		return new Date();
	}
}
