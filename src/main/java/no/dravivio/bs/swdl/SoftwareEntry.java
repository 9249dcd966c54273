/*
 * A plain bean for one software version, with its module, file location, status and progress.
 * Every field starts at its Java default, with editable false. StatusPollingThread reads its
 * progress to decide when polling of a module stops.
 */
package no.dravivio.bs.swdl;

import java.io.Serializable;
import java.util.Date;

/**
 * A software version: in a bank of a module, on the file-transfer server, or the status of a
 * download in progress.
 */
public class SoftwareEntry implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String 	name;
	private String 	version;
	private int 	type;
	private Date 	date;
	private String 	location;		// The file name on the file-transfer server
	private int 	status;
	/**
	 * StatusPollingThread stops polling a module once this is below 0 or at least 100.
	 */
	private int 	progress;
	private boolean editable 	= false;
	/**
	 * Any object the caller attaches; this class only stores it.
	 */
	private Object 	userData;
	private DownloadModuleId moduleId;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public int getStatusInt()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getProgress()
	{
		return progress;
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public Object getUserData()
	{
		return userData;
	}

	public void setUserData(Object userData)
	{
		this.userData = userData;
	}

	public DownloadModuleId getModuleId()
	{
		return moduleId;
	}

	public void setModuleId(DownloadModuleId moduleId)
	{
		this.moduleId = moduleId;
	}
}
