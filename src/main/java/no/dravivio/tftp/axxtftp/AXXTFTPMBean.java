package no.dravivio.tftp.axxtftp;

import no.dravivio.common.swdl.FileTransferService;

/**
 * The TFTP server.
 */
public interface AXXTFTPMBean extends FileTransferService
{
}
