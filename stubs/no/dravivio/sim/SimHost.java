package no.dravivio.sim;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import no.dravivio.bs.swdl.SWDownload;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;

/**
 * Stand-in for the host that loads the ESC engine and the SWDownload MBean. Run from target/: it
 * builds the sample NE in a management server, copies stubs/tftp to the TFTP folder tftp/,
 * registers the services, and registers a SWDownload through a ManagedResource.
 */
public class SimHost
{
	public final SimManagementServer server = new SimManagementServer();
	public final MOID ne;
	public final SimTftp tftp;
	public final ManagedResource resource = new ManagedResource();
	public final SWDownload swdl;

	public SimHost() throws IOException
	{
		File root = new File("tftp");
		root.mkdirs();
		for (File f : new File("../stubs/tftp").listFiles())
		{
			Files.copy(f.toPath(), new File(root, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		tftp = new SimTftp(root);
		ne = SimNE.build(server, "SIM1");
		ServiceLocator sl = ServiceLocator.getInstance();
		sl.register("ManagementServer", server);
		sl.register("no.dravivio.tftp.axxtftp.AXXTFTP", tftp);
		sl.register("FunctionFactory", SimBranding.load("../stubs/branding.properties"));
		swdl = new SWDownload(new MBeanInfo("Software download"));
		resource.register(swdl);
	}
}
