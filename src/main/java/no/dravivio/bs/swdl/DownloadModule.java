package no.dravivio.bs.swdl;

import java.util.ArrayList;

import no.dravivio.common.Env;

/**
 * The state of one software module of an NE: its banks and the software available for it.
 */
public class DownloadModule
{
	private DownloadModuleId id;
	private ArrayList bankList;
	private ArrayList swList;
	private ArrayList software;		// The list loaded last
	private String eqType;
	private String partNumber;
	private Env config;

	public DownloadModule(DownloadModuleId id)
	{
		this.id = id;
	}

	public DownloadModuleId getDownloadModuleId()
	{
		return id;
	}

	public void setIndex(int index)
	{
		id.setIndex(index);
	}

	public int getType()
	{
		return id.getType();
	}

	public String getTypeString()
	{
		return DownloadModuleId.typeStrings[id.getType()];
	}

	public ArrayList getBankList()
	{
		return bankList;
	}

	public void setBankList(ArrayList bankList)
	{
		this.bankList = bankList;
		this.software = bankList;
	}

	public ArrayList getSwList()
	{
		return swList;
	}

	public void setSwList(ArrayList swList)
	{
		this.swList = swList;
		this.software = swList;
	}

	/**
	 * The bank list or the software list, whichever was loaded last.
	 */
	public ArrayList getSoftware()
	{
		return software;
	}

	public String getEqType()
	{
		return eqType;
	}

	public void setEqType(String eqType)
	{
		this.eqType = eqType;
	}

	public String getPartNumber()
	{
		return partNumber;
	}

	public void setPartNumber(String partNumber)
	{
		this.partNumber = partNumber;
	}

	public void setConfig(Env config)
	{
		this.config = config;
	}
}
