package no.dravivio.ssh;

import no.dravivio.common.swdl.FileTransferService;

/**
 * The SFTP server.
 */
public interface SFTPMBean extends FileTransferService
{
}
