/*
 * Exercises SWDownload against the host's sample NE: module lists, banks and files, downloads,
 * uploads, restarts, licences and NE facts. Downloads run in the background and report through an
 * IStatusFeedback listener that records every text, progress step and refreshed entry; waitFor
 * polls that record under the listener's lock until a condition holds. Entries are read through
 * module(i) and entry(module, swType, i), where swType 0 lists the NE's banks and 1 the files
 * offered for download, as banksAndFiles shows.
 */
package no.dravivio.bs.swdl;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Before;
import org.junit.Test;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.sim.SimBranding;
import no.dravivio.sim.SimHost;

/**
 * The operations of SWDownload, registered by the host on the sample NE of type SIM.
 */
public class SWDownloadTest
{
	private SimHost host;
	private SWDownload swdl;
	/**
	 * Status ids, texts and progress steps in arrival order; the listener's methods are
	 * synchronized on the listener itself, the lock waitFor and polledRefreshes take.
	 */
	private List<String> events = new ArrayList<String>();
	/**
	 * The entries passed with setStatus; polledRefreshes counts those without a location.
	 */
	private List<SoftwareEntry> refreshed = new ArrayList<SoftwareEntry>();

	private IStatusFeedback listener = new IStatusFeedback()
	{
		// Records the id's text, such as REFRESH, and casts the value to SoftwareEntry, so any
		// other value type would throw here.
		public synchronized void setStatus(Object id, Object value)
		{
			events.add(id.toString());
			refreshed.add((SoftwareEntry) value);
		}

		public synchronized void setStatusText(String text)
		{
			events.add(text);
		}

		public synchronized void setStatusText(String text, int mode)
		{
			events.add(text);
		}

		public synchronized void setStatusProgress(int progress)
		{
			events.add("progress " + progress);
		}
	};

	@Before
	public void start() throws Exception
	{
		host = new SimHost();
		swdl = host.swdl;
	}

	/**
	 * Reads the NE's current module list on each call.
	 */
	private DownloadModuleId module(int i)
	{
		return (DownloadModuleId) swdl.getDownloadModuleIds(host.ne).get(i);
	}

	private SoftwareEntry entry(DownloadModuleId id, int swType, int i)
	{
		return (SoftwareEntry) swdl.getSoftwareEntries(id, swType).get(i);
	}

	/**
	 * Polls up to 100 times, 50 ms apart, about 5 seconds, testing the events under the listener's
	 * lock so a report can't change the list mid-test; on timeout it fails listing the events
	 * seen.
	 */
	private void waitFor(Predicate<List<String>> done) throws InterruptedException
	{
		for (int i = 0; i < 100; i++)
		{
			synchronized (listener)
			{
				if (done.test(events))
					return;
			}
			Thread.sleep(50);
		}
		fail("Not reported: " + events);
	}

	@Test
	public void modulesOfTheNe()
	{
		List ids = swdl.getDownloadModuleIds(host.ne);
		String[] names = {"Main software", "Firmware", "Licences", "Configuration", "Management application"};
		int[] types = {DownloadModuleId.SOFTWARE, DownloadModuleId.FIRMWARE, DownloadModuleId.LICENSE,
				DownloadModuleId.CONFIG, DownloadModuleId.MGTAPP};
		assertEquals(5, ids.size());
		for (int i = 0; i < 5; i++)
		{
			DownloadModuleId id = (DownloadModuleId) ids.get(i);
			assertEquals(names[i], id.getName());
			assertEquals(types[i], id.getType());
			assertEquals(i, id.getIndex());
			// Only the first two modules, Main software and Firmware, can restart.
			assertEquals(i < 2, id.canRestart());
		}
		NEModule neModule = swdl.getNEModule(host.ne);
		// getNEModule keeps one NEModule per NE.
		assertSame(neModule, swdl.getNEModule(host.ne));
		// Removing the Firmware module drops it from the list and from getDownloadModule, and its
		// old id then gives no entries.
		neModule.removeDownloadModule(neModule.getDestination(1));
		assertEquals(4, swdl.getDownloadModuleIds(host.ne).size());
		assertNull(neModule.getDownloadModule(1));
		assertNull(swdl.getSoftwareEntries((DownloadModuleId) ids.get(1), 0));
	}

	@Test
	public void unsupportedTypeGivesNoModules()
	{
		List<String> logged = new ArrayList<String>();
		java.util.logging.Logger log = java.util.logging.Logger.getLogger(NEModule.class.getName());
		// Collects the messages logged by NEModule's logger to find the warning.
		Handler h = new Handler()
		{
			public void publish(LogRecord r)
			{
				logged.add(r.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		log.addHandler(h);
		try
		{
			assertNotNull(swdl.getDownloadModuleIds(host.ne));
			// An equipment type with no configuration gives null modules and a null NE time, and
			// logs the message.
			host.server.setEquipmentType(host.ne.getResourceId(), "OTHER");
			assertNull(swdl.getDownloadModuleIds(host.ne));
			assertNull(swdl.getNeTime(host.ne));
			assertTrue(logged.contains("Network Element not supported! Missing configuration!"));
		}
		finally
		{
			// The handler is removed even when an assertion fails, since the logger lives beyond
			// the test.
			log.removeHandler(h);
		}
	}

	@Test
	public void banksAndFiles()
	{
		DownloadModuleId sw = module(0);
		List banks = swdl.getSoftwareEntries(sw, 0);
		// Two banks: the first runs 1.0 with status 1, the second has no version.
		assertEquals(2, banks.size());
		assertEquals("1.0", ((SoftwareEntry) banks.get(0)).getVersion());
		assertEquals(1, ((SoftwareEntry) banks.get(0)).getStatusInt());
		assertNull(((SoftwareEntry) banks.get(1)).getVersion());

		List files = swdl.getSoftwareEntries(sw, 1);
		assertEquals(2, files.size());
		SoftwareEntry f = (SoftwareEntry) files.get(1);
		assertEquals("1.2", f.getVersion());
		assertEquals("sw-1.2.bin", f.getLocation());
		assertEquals("Main software", f.getName());
		assertEquals(new Date(1780272000000L), f.getDate());
		assertFalse(f.isEditable());

		// LIC files are found by the NE's serial number, MGTAPP by the configured part number
		assertEquals(3, swdl.getSoftwareEntries(module(2), 1).size());
		assertTrue(entry(module(3), 1, 0).isEditable());
		assertEquals("3.0", entry(module(4), 1, 0).getVersion());

		// A module id of an unknown resource gives null entries.
		assertNull(swdl.getSoftwareEntries(new DownloadModuleId(new MOID("x", "y", new RID("NONE")), "m", DownloadModuleId.SOFTWARE, false), 0));
	}

	@Test
	public void fileNamesKeepTheirSpecialCharacters() throws Exception
	{
		// Rewrites the TFTP server's catalogue with XML entities in a name; the entry's name comes
		// back with them decoded.
		File catalogue = host.tftp.getFile("catalogue.xml");
		String text = new String(Files.readAllBytes(catalogue.toPath()));
		Files.write(catalogue.toPath(), text.replace("<name>Firmware</name>", "<name>R&amp;D &lt;1&gt;</name>").getBytes());
		assertEquals("R&D <1>", entry(module(1), 1, 0).getName());
	}

	@Test
	public void downloadIntoTheInactiveBank() throws Exception
	{
		DownloadModuleId sw = module(0);
		swdl.addStatusListener(host.ne, listener);
		SoftwareEntry file = entry(sw, 1, 1);
		// The immediate download of file 1.2 is reported as Downloading, progress up to 99,
		// Download complete and a REFRESH carrying the file; the second bank then holds 1.2 with
		// status 1.
		assertTrue(swdl.startDownload(sw, file, SWDownload.immediateDate, true));
		waitFor(e -> e.contains("Download complete") && e.contains("REFRESH"));
		assertTrue(events.contains("Downloading sw-1.2.bin"));
		assertTrue(events.contains("progress 99"));
		assertTrue(refreshed.contains(file));
		assertSame(sw, file.getModuleId());
		SoftwareEntry bank = entry(sw, 0, 1);
		assertEquals("1.2", bank.getVersion());
		assertEquals(1, bank.getStatusInt());

		swdl.removeStatusListener(listener);
		events.clear();
		// initDownload fills a data set, here with the 13-byte size of the Firmware file, which
		// startDownload(ds) then runs.
		DownloadDataSet ds = swdl.initDownload(module(1), entry(module(1), 1, 0));
		assertEquals(Long.valueOf(13), ds.get(DownloadDataSet.DOWNLOAD_SIZE));
		assertTrue(swdl.startDownload(ds));
		// With no listener the test polls the bank instead, for up to 5 seconds.
		for (int i = 0; i < 100 && entry(module(1), 0, 1).getVersion() == null; i++)
			Thread.sleep(50);
		assertEquals("2.0", entry(module(1), 0, 1).getVersion());
		assertEquals(1, entry(module(1), 0, 0).getStatusInt());
		// The removed listener received nothing.
		assertTrue(events.isEmpty());
	}

	@Test
	public void downloadErrorsAndCancel() throws Exception
	{
		DownloadModuleId sw = module(0);
		swdl.addStatusListener(host.ne, listener);
		swdl.startDownload(sw, entry(sw, 1, 0), SWDownload.immediateDate, false);
		// Cancelling right after the start succeeds before the file lands, so the second bank
		// stays empty.
		assertTrue(swdl.cancelDownload(sw, null));
		waitFor(e -> e.contains("Download cancelled"));
		assertNull(entry(sw, 0, 1).getVersion());

		DownloadModuleId elsewhere = new DownloadModuleId(new MOID("x", "y", new RID("NONE")), "m", DownloadModuleId.SOFTWARE, false);
		// A module of an unknown resource, or an empty data set, is refused.
		assertFalse(swdl.startDownload(elsewhere, entry(sw, 1, 0), SWDownload.immediateDate, false));
		assertFalse(swdl.startDownload(new DownloadDataSet()));
	}

	@Test
	public void uploadWritesTheBankToTheServer() throws Exception
	{
		DownloadModuleId sw = module(0);
		DownloadDataSet ds = new DownloadDataSet();
		// The SOFTWARE slot starts as a string; startUpload replaces it with a SoftwareEntry and
		// writes the bank's contents to sw-1.0.bin on the TFTP server.
		ds.put(DownloadDataSet.SOFTWARE, "other");
		assertTrue(swdl.startUpload(sw, entry(sw, 0, 0), ds));
		assertTrue(ds.get(DownloadDataSet.SOFTWARE) instanceof SoftwareEntry);
		assertEquals("Main software.1 1.0\n", new String(Files.readAllBytes(host.tftp.getFile("sw-1.0.bin").toPath())));
	}

	@Test
	public void restartAndInvokeSwitchTheBank()
	{
		DownloadModuleId sw = module(0);
		// restart moves status 1 to the second bank, the RESTART command through invoke moves it
		// back, and an unknown command id is refused.
		assertTrue(swdl.restart(sw));
		assertEquals(1, entry(sw, 0, 1).getStatusInt());
		DownloadDataSet ds = new DownloadDataSet();
		ds.put(DownloadDataSet.MODULE, sw);
		ds.put(DownloadDataSet.COMMAND_ID, DownloadDataSet.RESTART);
		assertTrue(swdl.invoke(ds));
		assertEquals(1, entry(sw, 0, 0).getStatusInt());
		ds.put(DownloadDataSet.COMMAND_ID, "Erase");
		assertFalse(swdl.invoke(ds));
	}

	@Test
	public void licensedFeatures() throws Exception
	{
		// Before the licence files are read, oam has no removal entry; listing module 2's files
		// links them to the features.
		ArrayList features = swdl.getLicensedFeatures(host.ne);
		assertEquals(3, features.size());
		LicensedFeature oam = (LicensedFeature) features.get(1);
		assertEquals("oam", oam.getFeature());
		assertTrue(oam.isEnabled());
		assertNull(oam.getRemoveEntry());

		DownloadModuleId lic = module(2);
		swdl.getSoftwareEntries(lic, 1);
		features = swdl.getLicensedFeatures(host.ne);
		oam = (LicensedFeature) features.get(1);
		LicensedFeature synce = (LicensedFeature) features.get(2);
		assertEquals("OAM removal", oam.getRemoveEntry().getName());
		assertFalse(synce.isEnabled());
		assertEquals("SyncE licence", synce.getAddEntry().getName());
		assertEquals("SyncE removal", synce.getRemoveEntry().getName());

		swdl.addStatusListener(host.ne, listener);
		swdl.startDownload(lic, synce.getAddEntry(), SWDownload.immediateDate, false);
		waitFor(e -> e.contains("Download complete"));
		assertTrue(((LicensedFeature) swdl.getLicensedFeatures(host.ne).get(2)).isEnabled());

		// The licence names the feature "oam"; the NE's "OAM" is turned off
		swdl.startDownload(lic, oam.getRemoveEntry(), SWDownload.immediateDate, false);
		// Waits for a second Download complete after the first.
		waitFor(e -> e.lastIndexOf("Download complete") > e.indexOf("Download complete"));
		features = swdl.getLicensedFeatures(host.ne);
		assertEquals(3, features.size());
		assertFalse(((LicensedFeature) features.get(1)).isEnabled());
	}

	@Test
	public void neFacts() throws Exception
	{
		// Before getNeTime the download features read 0, progress -3 and no transfer service;
		// after it they read 3 and -1, and the TFTP service is known.
		assertEquals(0, swdl.getDownloadFeatures(host.ne));
		assertEquals(2, swdl.getNeStatusInfo(host.ne).getStatusInt());
		assertEquals(-3, swdl.getNeStatusInfo(host.ne).getProgress());
		assertNull(swdl.getFileTransferService(host.ne));
		assertNotNull(swdl.getNeTime(host.ne));
		assertEquals(3, swdl.getDownloadFeatures(host.ne));
		assertEquals(-1, swdl.getNeStatusInfo(host.ne).getProgress());
		assertEquals(1, swdl.getFileTransferServiceType(host.ne));
		assertEquals(host.tftp.getId(), swdl.getFileTransferService(host.ne));

		NEModule neModule = swdl.getNEModule(host.ne);
		assertTrue(neModule.showLicenses());
		Properties p = new Properties();
		p.setProperty("BRANDING_PROPERTIES.EQ_LICENSE", "false");
		// showLicenses follows the FunctionFactory registered with ServiceLocator: EQ_LICENSE
		// false hides licences, and once p no longer has that key they show again.
		ServiceLocator.getInstance().register("FunctionFactory", new SimBranding(p));
		assertFalse(neModule.showLicenses());
		p.remove("BRANDING_PROPERTIES.EQ_LICENSE");
		p.setProperty("BRANDING_PROPERTIES.PRODUCT_NAME", "x");
		assertTrue(neModule.showLicenses());
	}

	@Test
	public void sftpTypeUsesTheSftpServer()
	{
		// Type SIM-SFTP offers sw-2.0.bin first and uses the SFTP server, service type 2.
		host.server.setEquipmentType(host.ne.getResourceId(), "SIM-SFTP");
		assertEquals("sw-2.0.bin", entry(module(0), 1, 0).getLocation());
		assertEquals(2, swdl.getFileTransferServiceType(host.ne));
		assertEquals(host.sftp.getId(), swdl.getFileTransferService(host.ne));
	}

	/**
	 * Counts refreshed entries that have no location, under the listener's lock.
	 */
	private long polledRefreshes()
	{
		synchronized (listener)
		{
			return refreshed.stream().filter(e -> e.getLocation() == null).count();
		}
	}

	@Test
	public void pollingReportsUntilShutdown() throws Exception
	{
		DownloadModuleId sw = module(0);
		swdl.addStatusListener(host.ne, listener);
		swdl.startDownload(sw, entry(sw, 1, 0), SWDownload.immediateDate, false);
		waitFor(e -> e.contains("Download complete"));
		// Three polling intervals give the poller time to report.
		Thread.sleep(3 * StatusPollingThread.INTERVAL);
		assertTrue(polledRefreshes() > 0);

		// After the resource shuts down, a second download still completes, but no entry without a
		// location is reported any more.
		host.resource.shutdown();
		refreshed.clear();
		swdl.startDownload(sw, entry(sw, 1, 1), SWDownload.immediateDate, false);
		waitFor(e -> e.lastIndexOf("Download complete") > e.indexOf("Download complete"));
		Thread.sleep(3 * StatusPollingThread.INTERVAL);
		assertEquals(0, polledRefreshes());
	}
}
