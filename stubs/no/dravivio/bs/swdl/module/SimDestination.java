package no.dravivio.bs.swdl.module;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.bs.swdl.DownloadModule;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.IDownloadStatus;
import no.dravivio.bs.swdl.ISoftwareDestination;
import no.dravivio.bs.swdl.NEModule;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.bs.swdl.StatusPollingThread;
import no.dravivio.bs.util.BSUtil;
import no.dravivio.common.Env;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.sim.SimManagementServer;
import no.dravivio.sim.SimTftp;

/**
 * Stand-in for a module of the simulated NE: two banks, kept as MOs of the NE, of which one is
 * active. A download copies a file of the TFTP stand-in into the inactive bank in ten steps; an
 * upload writes a bank's file back to it; a restart switches the active bank. The banks of a LIC
 * module are the NE's features, and a licence download enables or disables its feature.
 */
public class SimDestination implements ISoftwareDestination
{
	private static final String BANK = "no.dravivio.sim.SoftwareBank";
	private static final int STEPS = 10;
	private static final long STEP_MILLIS = 30;

	private MOID ne;
	private DownloadModule module;
	private SimModule neModule;
	private Env config;
	private volatile Thread download;

	public void setNE(MOID ne)
	{
		this.ne = ne;
	}

	public void setModule(DownloadModule module)
	{
		this.module = module;
	}

	public void setNeModule(NEModule neModule)
	{
		this.neModule = (SimModule) neModule;
	}

	public void setConfig(Env config)
	{
		this.config = config;
	}

	private ManagementServer server()
	{
		return BSUtil.getInstance().getMgtService();
	}

	private DownloadModuleId id()
	{
		return module.getDownloadModuleId();
	}

	private MOID bank(int i)
	{
		return new MOID(BANK, id().getName() + "." + i, ne.getResourceId());
	}

	private boolean isActive(int i)
	{
		return Boolean.TRUE.equals(server().getAttribute(bank(i), "Active"));
	}

	private void setBank(int i, Object... atts)
	{
		for (int j = 0; j < atts.length; j += 2)
		{
			((SimManagementServer) server()).setAttribute(bank(i), (String) atts[j], atts[j + 1]);
		}
	}

	/**
	 * The two banks (status 1: active), or for a LIC module one entry per NE feature (status 1:
	 * enabled).
	 */
	public ArrayList getSoftware(boolean refresh)
	{
		ArrayList list = new ArrayList();
		if (module.getType() == DownloadModuleId.LICENSE)
		{
			Map<String, Boolean> features = ((SimManagementServer) server()).getFeatureMap(ne.getResourceId());
			for (Map.Entry<String, Boolean> f : features.entrySet())
			{
				SoftwareEntry e = new SoftwareEntry();
				e.setName(f.getKey());
				e.setStatus(f.getValue().booleanValue() ? 1 : 0);
				list.add(e);
			}
			return list;
		}
		for (int i = 1; i <= 2; i++)
		{
			SoftwareEntry e = new SoftwareEntry();
			e.setName(id().getName());
			e.setVersion((String) server().getAttribute(bank(i), "Version"));
			e.setLocation((String) server().getAttribute(bank(i), "File"));
			e.setDate((Date) server().getAttribute(bank(i), "Date"));
			e.setStatus(isActive(i) ? 1 : 0);
			e.setUserData(bank(i));
			list.add(e);
		}
		return list;
	}

	/**
	 * The part number of this module in the configuration.
	 */
	public String getPartNumber()
	{
		for (Iterator i = config.getList("modules").iterator(); i.hasNext();)
		{
			Env m = (Env) i.next();
			if (id().getName().equals(m.getString("name")))
			{
				return m.getString("partnumber");
			}
		}
		return null;
	}

	private File file(SoftwareEntry entry)
	{
		return ((SimTftp) neModule.getFileTransferService()).getFile(entry.getLocation());
	}

	public void initDownload(DownloadDataSet dataSet)
	{
		SoftwareEntry entry = (SoftwareEntry) dataSet.get(DownloadDataSet.SOFTWARE);
		dataSet.put(DownloadDataSet.FILENAME, entry.getLocation());
		dataSet.put(DownloadDataSet.DOWNLOAD_SIZE, Long.valueOf(file(entry).length()));
	}

	public void startDownload(DownloadDataSet dataSet, IDownloadStatus feedback)
	{
		Date time = (Date) dataSet.get(DownloadDataSet.ACTIVATION_TIME);
		startDownload((SoftwareEntry) dataSet.get(DownloadDataSet.SOFTWARE), time == null ? new Date(0) : time,
				Boolean.TRUE.equals(dataSet.get(DownloadDataSet.SWITCH_BANK)), feedback);
	}

	public void startDownload(final SoftwareEntry entry, final Date resetTime, final boolean switchBank, final IDownloadStatus feedback)
	{
		Thread t = new Thread(() -> download(entry, resetTime, switchBank, feedback), "SIM download " + id().getName());
		download = t;
		neModule.setStatus(1, 0);
		StatusPollingThread.poll(id());
		t.start();
	}

	private void download(SoftwareEntry entry, Date resetTime, boolean switchBank, IDownloadStatus feedback)
	{
		try
		{
			byte[] data = Files.readAllBytes(file(entry).toPath());
			feedback.setStatusText(id(), "Downloading " + entry.getLocation());
			for (int step = 1; step <= STEPS; step++)
			{
				Thread.sleep(STEP_MILLIS);
				if (download != Thread.currentThread())
				{
					neModule.setStatus(0, -1);
					feedback.setStatusText(id(), "Download cancelled");
					return;
				}
				// 100 is kept for the end, when the data is in place
				neModule.setStatus(1, step * 99 / STEPS);
				feedback.setStatusProgress(id(), step * 99 / STEPS);
			}
			if (module.getType() == DownloadModuleId.LICENSE)
			{
				Env lic = (Env) entry.getUserData();
				// The NE's feature of that name, in any case
				String feature = lic.getString("feature");
				for (String f : ((SimManagementServer) server()).getFeatureMap(ne.getResourceId()).keySet())
				{
					if (f.equalsIgnoreCase(feature))
					{
						feature = f;
					}
				}
				((SimManagementServer) server()).setFeature(ne.getResourceId(), feature, !"remove".equals(lic.getString("function", "add")));
			}
			else
			{
				int inactive = isActive(1) ? 2 : 1;
				setBank(inactive, "Version", entry.getVersion(), "File", entry.getLocation(), "Date", new Date(), "Data", data);
				if (switchBank)
				{
					restart(resetTime);
				}
			}
			neModule.setStatus(0, 100);
			feedback.setStatusProgress(id(), 100);
			feedback.setStatusText(id(), "Download complete");
			feedback.refreshStatus(entry, id());
		}
		catch (Exception e)
		{
			neModule.setStatus(2, -2);
			feedback.setStatusText(id(), "Download failed: " + e);
		}
	}

	public void cancelDownload(DownloadDataSet dataSet)
	{
		download = null;
	}

	/**
	 * Writes the file of the bank the entry stands for to the TFTP folder.
	 */
	public void startUpload(DownloadDataSet dataSet, IDownloadStatus feedback)
	{
		SoftwareEntry entry = (SoftwareEntry) dataSet.get(DownloadDataSet.SOFTWARE);
		try
		{
			byte[] data = (byte[]) server().getAttribute((MOID) entry.getUserData(), "Data");
			Files.write(file(entry).toPath(), data);
			feedback.setStatusText(id(), "Upload complete");
			feedback.refreshStatus(entry, id());
		}
		catch (Exception e)
		{
			feedback.setStatusText(id(), "Upload failed: " + e);
		}
	}

	/**
	 * Switches the active bank at that time; a time passed switches now.
	 */
	public void restart(Date resetTime)
	{
		if (module.getType() == DownloadModuleId.LICENSE)
		{
			return;
		}
		TimerTask switchBanks = new TimerTask()
		{
			public void run()
			{
				boolean first = isActive(1);
				setBank(1, "Active", Boolean.valueOf(!first));
				setBank(2, "Active", Boolean.valueOf(first));
			}
		};
		if (resetTime.getTime() <= System.currentTimeMillis())
		{
			switchBanks.run();
		}
		else
		{
			new Timer(true).schedule(switchBanks, resetTime);
		}
	}

	/**
	 * Runs the command of the data set: Restart, at its activation time or now.
	 */
	public boolean invoke(DownloadDataSet dataSet)
	{
		if (DownloadDataSet.RESTART.equals(dataSet.get(DownloadDataSet.COMMAND_ID)))
		{
			Date time = (Date) dataSet.get(DownloadDataSet.ACTIVATION_TIME);
			restart(time == null ? new Date() : time);
			return true;
		}
		return false;
	}
}
