package no.dravivio.common.swdl;

/**
 * A server that holds the files to download to network elements.
 */
public interface FileTransferService
{
	/**
	 * The XML list of the files held for that module type, part number and equipment type: an
	 * element "entries" with one child per file, each with name, file, ics, date and, for licences,
	 * feature and function.
	 */
	Object retrieveFilesForEquipment(String type, String partNumber, String eqType);
}
