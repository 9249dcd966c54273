/*
 * Identifies one software module on a piece of equipment by its type code, its owning NE and a
 * registration index. SWDownload routes each request through getNe() and getIndex() to the right
 * NEModule and destination.
 */
package no.dravivio.bs.swdl;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

public class DownloadModuleId implements Serializable
{
    private static final long serialVersionUID = -5800454909369959189L;
    public  static final int NETWORK        = 0;
    public  static final int SOFTWARE       = 1;
    public  static final int FIRMWARE       = 2;
    public  static final int LICENSE        = 3;
    public  static final int MGTAPP         = 4;
    public  static final int CONFIG         = 5;
    /**
     * Indexed by the type codes above, e.g. LICENSE (3) gives "LIC"; a type outside 0..5 has no
     * entry here.
     */
    public  static String typeStrings[]     = new String[] {"NR","SW","FW","LIC","MGTAPP","CFG"};
	
	protected int 	type;		// NETWORK | SOFTWARE | FIRMWARE | LICENSE | MGTAPP | CONFIG
	protected MOID 	ne;			// The equipment that holds this module
	protected String name;		// Name of software module
	/**
	 * Stays -1 until setIndex runs. NEModule keys its registries from 0 upward, so an id still at
	 * -1 finds no destination.
	 */
	protected int	 index  		= -1;
	protected boolean canRestart  = false;
	
	public DownloadModuleId( MOID ne, String name, int type, boolean canRestart )
	{
		this.ne		 	 = ne;
		this.name 	 	 = name;
		this.type 	 	 = type;
		this.canRestart  = canRestart;
	}

	public int getIndex()
	{
		return index;
	}
	
	public void setIndex( int idx )
	{
		this.index = idx;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public MOID getNe()
	{
		return ne;
	}

	public boolean canRestart()
	{
		return canRestart;
	}
	
	public void setCanRestart( boolean canRestart )
	{
		this.canRestart = canRestart;
	}
}
