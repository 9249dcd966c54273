package no.dravivio.bs.swdl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import no.dravivio.common.Logger;

/**
 * Polls the status of the NEs whose download asks for it: at each interval it reads
 * SWDownload.getNeStatusInfo(ne) and passes it to the feedback, until the progress shows the
 * download done (below 0 or at 100).
 */
public class StatusPollingThread extends Thread
{
	public static final long INTERVAL = 200;

	private static Logger log = Logger.getLogger(StatusPollingThread.class);
	private static StatusPollingThread current;

	private IDownloadStatus feedback;
	private SWDownload swdl;
	private Set<DownloadModuleId> polled = new LinkedHashSet<DownloadModuleId>();
	private volatile boolean running = true;

	private StatusPollingThread(IDownloadStatus feedback, SWDownload swdl)
	{
		super("SWDL status polling");
		this.feedback = feedback;
		this.swdl = swdl;
		setDaemon(true);
	}

	/**
	 * Starts the polling thread of an SWDownload; the last one created is the one that poll()
	 * reaches.
	 */
	public static synchronized StatusPollingThread create(IDownloadStatus feedback, SWDownload swdl)
	{
		current = new StatusPollingThread(feedback, swdl);
		current.start();
		return current;
	}

	/**
	 * Asks for the status of the module's NE to be polled while its download runs.
	 */
	public static synchronized void poll(DownloadModuleId module)
	{
		if (current != null)
		{
			current.add(module);
		}
	}

	private synchronized void add(DownloadModuleId module)
	{
		polled.add(module);
	}

	public void run()
	{
		while (running)
		{
			try
			{
				Thread.sleep(INTERVAL);
			}
			catch (InterruptedException e)
			{
				break;
			}
			ArrayList<DownloadModuleId> modules;
			synchronized (this)
			{
				modules = new ArrayList<DownloadModuleId>(polled);
			}
			for (DownloadModuleId module : modules)
			{
				try
				{
					SoftwareEntry status = swdl.getNeStatusInfo(module.getNe());
					feedback.refreshStatus(status, module);
					if (status.getProgress() < 0 || status.getProgress() >= 100)
					{
						synchronized (this)
						{
							polled.remove(module);
						}
					}
				}
				catch (RuntimeException e)
				{
					log.error("Status polling failed for " + module.getName(), e);
				}
			}
		}
	}

	public void stopAllPolling()
	{
		running = false;
		synchronized (this)
		{
			polled.clear();
		}
		interrupt();
	}
}
