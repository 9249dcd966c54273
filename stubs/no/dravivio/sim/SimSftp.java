package no.dravivio.sim;

import java.io.File;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.ssh.SFTPMBean;

/**
 * Stand-in for the SFTP server: serves the files of one folder by its catalogue.xml, as the TFTP
 * stand-in does.
 */
public class SimSftp extends SimTftp implements SFTPMBean
{
	public SimSftp(File root)
	{
		super(root);
	}

	public MOID getId()
	{
		return new MOID("no.dravivio.ssh.SFTP", root.getName(), new RID("localhost"));
	}
}
