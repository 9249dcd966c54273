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
 * builds the sample NE in a management server, copies stubs/tftp and stubs/sftp to the folders
 * tftp/ and sftp/ of the TFTP and SFTP servers, registers the services, and registers a SWDownload
 * through a ManagedResource.
 */
public class SimHost
{
	public final SimManagementServer server = new SimManagementServer();
	public final MOID ne;
	public final SimTftp tftp;
	public final SimSftp sftp;
	public final ManagedResource resource = new ManagedResource();
	public final SWDownload swdl;

	public SimHost() throws IOException
	{
		tftp = new SimTftp(serve("tftp"));
		sftp = new SimSftp(serve("sftp"));
		ne = SimNE.build(server, "SIM1");
		ServiceLocator sl = ServiceLocator.getInstance();
		sl.register("ManagementServer", server);
		sl.register("no.dravivio.tftp.axxtftp.AXXTFTP", tftp);
		sl.register("no.dravivio.ssh.SFTP", sftp);
		sl.register("FunctionFactory", SimBranding.load("../stubs/branding.properties"));
		swdl = new SWDownload(new MBeanInfo("Software download"));
		resource.register(swdl);
	}

	/**
	 * Copies stubs/NAME to the folder NAME, which a file-transfer stand-in serves.
	 */
	private static File serve(String name) throws IOException
	{
		File root = new File(name);
		root.mkdirs();
		for (File f : new File("../stubs/" + name).listFiles())
		{
			Files.copy(f.toPath(), new File(root, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return root;
	}
}
