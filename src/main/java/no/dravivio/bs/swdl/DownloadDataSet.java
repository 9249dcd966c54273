/*
 * A string-keyed map that carries the parameters of one software request to a destination's
 * initDownload, startDownload, startUpload, cancelDownload or invoke. The constants are the shared
 * key names. Values are plain Objects, so readers must cast them, e.g. MODULE holds a
 * DownloadModuleId and SOFTWARE a SoftwareEntry.
 */
package no.dravivio.bs.swdl;

import java.util.HashMap;

public class DownloadDataSet extends HashMap<String,Object> 
{
	private static final long serialVersionUID = 8879135212114985130L;
	public static final String SOFTWARE        	= "SoftwareEntry";                // SoftwareEntry
	public static final String MODULE           = "DownloadModuleId";             // DownloadModuleId
    public static final String COMMAND_ID       = "Command";
    public static final String RESTART          = "Restart";
    public static final String SWITCH_BANK      = "AutoSwitchBank";

    public static final String SW_INFO          = "SoftwareInfo";
    public static final String ACTIVATION_TIME  = "ActivationTime";
    public static final String DOWNLOAD_TIME    = "DownloadTime";
    public static final String DOWNLOAD_SIZE    = "DownloadSize";
    public static final String SLOT_RESULT      = "SlotResult";
    public static final String AUTO_NR_COMMIT   = "AutomaticNrCommit";
    public static final String NR_COMMIT_TIME   = "NrCommitTime";
    public static final String FILENAME			= "Filename";
}
