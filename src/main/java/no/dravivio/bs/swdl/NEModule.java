/*
 * Base class for the per-equipment-type software handlers. create() asks the management service
 * for the NE's equipment type, loads "<type>.software.xml", instantiates the class named by the
 * config key "module", and injects the NE, type and config. addDownloadModule registers each
 * module together with its destination under one integer index, and the two OrderedMaps are kept
 * in step by add and remove. The TFTP and SFTP proxies are static and shared by every instance.
 * initSWList fills a module's list of available software from the file server's XML answer, and
 * getLicensedFeatures matches that list against the bank list.
 */
package no.dravivio.bs.swdl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.util.BSUtil;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.swdl.FileTransferService;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.funcfac.FunctionException;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;
import no.dravivio.ssh.SFTPMBean;
import no.dravivio.tftp.axxtftp.AXXTFTPMBean;

public abstract class NEModule
{
	/**
	 * Looked up lazily in create(); while a lookup fails the field stays null and the next
	 * create() tries again.
	 */
	private static AXXTFTPMBean tftpServer;
	private static SFTPMBean 	sftpServer;
	/**
	 * The config file name is this prefix plus the type plus ".software.xml", e.g. type ABC gives
	 * ../res/config/swdl/ABC.software.xml.
	 */
	private static String 		configRoot 	= "../res/config/swdl/";
	private static Logger log       		= Logger.getLogger(NEModule.class);
	
	protected MOID 		ne;
	protected String 	neType;
	/**
	 * Both maps use the same Integer index as key: the module's state here, and its
	 * ISoftwareDestination in destinations.
	 */
	protected OrderedMap downloadModules = new OrderedMap();
	protected OrderedMap destinations 	 = new OrderedMap();
	/**
	 * Only ever incremented, so removing a module never frees its index for reuse and the indices
	 * of the other modules stay valid.
	 */
	private   int 		 indexCounter 	 = 0;
	protected Env 		 config;
	private   boolean    showLic         = false;

    public boolean showLicenses()
    {
        // Defaults to true, so the result is true when there is no function factory, the property
        // is null or the lookup fails; only a Boolean property value overrides it. The catch
        // covers FunctionException only.
        showLic = true;
        FunctionFactoryMBean ff = (FunctionFactoryMBean) BSLookup.getFunctionFactoryMBean();
        if (ff != null)
        {
            try
            {
                Object eqLic = ff.getValue("BRANDING_PROPERTIES", "EQ_LICENSE");
                if (eqLic != null)
                {
                    showLic =  ((Boolean) eqLic).booleanValue();
                }
            }
            catch (FunctionException e)
            {
                log.warn("Failed to get branding property: EQ_LICENSE", e);
            }
        }
        return showLic;
    }

    public static NEModule create( MOID ne )
	{

		// A failed lookup is only logged; module creation continues, and getFileTransferService
		// may then return null.
		if ( tftpServer == null )
		{
			try {
				tftpServer = (AXXTFTPMBean) BSUtil.getInstance().getMBeanProxy("no.dravivio.tftp.axxtftp.AXXTFTP");
			}
			catch (Exception e)
			{
				log.warn("Unable to find AXXTFTP. SWDownload will not work!", e);
			}
		}
		if ( sftpServer == null )
		{
			try {
				sftpServer = (SFTPMBean) BSUtil.getInstance().getMBeanProxy("no.dravivio.ssh.SFTP");
			}
			catch (Exception e)
			{
				log.warn("Unable to find SFTPMBean. SFTP will not be supported!", e);
			}
		}

		NEModule module = null;

		String mgt = "ManagementServer";
		ServiceLocator sLocator = ServiceLocator.getInstance();
		ManagementServer mgtService = (ManagementServer) sLocator.lookup(mgt, true);
		String neType = mgtService.getEquipmentType(ne.getResourceId());
		
		// The equipment type comes from the ManagementServer looked up above and becomes part of
		// the file name.
		String configFile = configRoot + neType + ".software.xml";
		
		Env config = new Env(configFile, false);

		// A config with no entries is treated as unsupported equipment, and null is returned.
		if ( config != null && config.size() > 0 )
		{
			try 
			{
				String clsName = config.getString("module", null);
				
				if ( clsName != null )
				{
					// An unqualified name gets the default package, so "Foo" becomes
					// "no.dravivio.bs.swdl.module.Foo". The class must have a public no-argument
					// constructor.
					if ( clsName.indexOf('.') == -1 )
					{
						// An unqualified name gets the default package, so "Foo" becomes
						// "no.dravivio.bs.swdl.module.Foo".
						clsName 	= "no.dravivio.bs.swdl.module." + clsName;
					}
					
					// Any failure here (class not found, no public no-argument constructor, or a
					// class that is not an NEModule) is caught below, logged, and yields null. The
					// module's own initDownloadModules is not called here; SWDownload.getNEModule
					// calls it after create returns.
					Class cls = Class.forName(clsName);
					module = (NEModule) cls.newInstance();
					module.setNe( ne );
					module.setNeType( neType );
					module.setConfig( config );
				}
				else
				{
					log.error("Network Element not supported! Missing configuration!");
				}
			} 
			catch (Exception ex) 
			{
				log.error("Unable to create download module!", ex);
			}				
		} 
		else 
		{
			log.error("Network Element not supported! Missing configuration!");
		} 
		
		return module;
	} 

	private void setConfig(Env config)
	{
		this.config = config;
	}

	public ArrayList getDownloadModuleIds()
	{
		// refresh() is an overridable hook that does nothing by default. The ids are collected in
		// the map's iteration order.
		refresh();
		ArrayList modules = new ArrayList();
		
		Iterator i = downloadModules.values().iterator();
		while ( i.hasNext() )
		{
			DownloadModule m = (DownloadModule) i.next();
			modules.add( m.getDownloadModuleId() );
		}
		
		return modules;
	}


	/**
	 * Add a DownloadModule. This only registers the download module so data like versions, status etc. can be polled
	 * and information about the module is available. This does NOT start the module. All download operations are done on
	 * the ISoftwareDestination object.
	 * 
	 * @param module	- The module which contains context data for the download module: Version and state information etc.
	 * @param dest		- The destination which performs the download session. 
	 */
	public void addDownloadModule(DownloadModule module, ISoftwareDestination dest)
	{
		// The same counter value becomes the key in both maps and the module's index, which is how
		// later calls find the pair again.
		Integer id = new Integer(indexCounter);
		downloadModules.put(id, module);
		// The destination receives its NE, module, owner and config before getSoftware(true) is
		// called on it below.
		dest.setNE(ne);
		dest.setModule(module);
		dest.setNeModule(this);
		dest.setConfig(config);
		module.setIndex( indexCounter );
		destinations.put(id, dest);
		// getSoftware(true) supplies the initial bank list; refreshModule with swType 0 repeats
		// this same call.
		ArrayList list = dest.getSoftware(true);
		module.setBankList( list );
		module.setEqType( neType );
		module.setPartNumber( dest.getPartNumber() );
		module.setConfig( config );
		
		indexCounter++;
	}

	/**
	 * Refreshes the bank list (swType 0) or the list of available software of a module.
	 * 
	 * @param index Index of the module in the list
	 * @return DownloadModule which is updated.
	 */
	public DownloadModule refreshModule(int index, int swType)
	{
		// An unregistered index gives null. swType 0 re-reads the bank list; any other value
		// reloads the available-software list.
		Integer id = new Integer(index);
		// Both maps are filled together, so a non-null module implies a registered destination.
		ISoftwareDestination dest = (ISoftwareDestination) destinations.get(id);
		DownloadModule module   = (DownloadModule) downloadModules.get(id);
		
		if ( module == null )
		{
			return null;
		}
		
		if ( swType == 0 )
		{
			ArrayList list = dest.getSoftware(true);
			module.setBankList(list);
		}
		else
		{
			initSWList(dest, module);
		}
		
		return module;
	}
	
	private void initSWList(ISoftwareDestination dest, DownloadModule dlModule)
	{
		// The part number used for the server query depends on the type: LICENSE uses the NE
		// serial number, MGTAPP uses the config key "MGTAPP.Application.partnumber", and every
		// other type uses the module's own part number.
		int    type  			= dlModule.getType();
		String entryType  		= dlModule.getTypeString();
		String partNumber 		= null;

		if ( type == DownloadModuleId.LICENSE )
		{
			partNumber = getSerialNumber();
		}
		else if (type == DownloadModuleId.MGTAPP )
		{
			partNumber = config.getString("MGTAPP.Application.partnumber");
		}
		else
		{
			partNumber = dlModule.getPartNumber();
		}
		
		String eqType     		= dlModule.getEqType();
		String xmlData 			= null;
		
		try 
		{
			// On any exception xmlData stays null, and an empty list replaces the module's
			// previous software list.
			xmlData = (String)getFileTransferService().retrieveFilesForEquipment(
					entryType, partNumber, eqType);
		} 
		catch (Exception ex) 
		{
			log.error("Unable to get files from server.", ex);
		}
		
		ArrayList swList = new ArrayList();

		if ( xmlData != null )
		{
			Env data = new Env();
			StringReader sr = new StringReader(xmlData);
			// The second argument is built as entryType-partNumber-eqType, e.g. "SW-P1-E1". A
			// return value of 2 is treated as a parse failure; any other value continues.
			int r = data.load( sr, entryType +  "-" + partNumber + "-" + eqType );
			
			if ( r == 2 )
			{
				log.error("Unable to parse result from TFTP server!");
			}
			else
			{
				ArrayList entries = data.getList("entries");
				
				Iterator i = entries.iterator();
				
				while ( i.hasNext() )
				{
					// Each "entries" element becomes one SoftwareEntry. The type is fixed at 11, a
					// missing date defaults to the current time, and only CONFIG modules get
					// editable entries.
					SoftwareEntry entry = new SoftwareEntry();
					Env e = (Env) i.next();
					String ics = e.getString("ics", "");
					entry.setVersion(ics);
					entry.setType( 11 );
					long dateL = e.getLong("date", new Date().getTime());
					Date date = new Date( dateL );
					entry.setDate( date );
					String name = e.getString("name");
					entry.setName( name );
					String loc = e.getString("file");
					entry.setLocation( loc );
					if ( dlModule.getType() == DownloadModuleId.CONFIG )
					{
						entry.setEditable( true );
					}
					// The raw Env is kept as user data so that getLicensedFeatures can later read
					// its "feature" and "function" keys.
					entry.setUserData( e );
					swList.add( entry );
				}
			}
		}
		
		// This always runs, so a failed fetch or parse leaves an empty list rather than stale
		// entries.
		dlModule.setSwList(swList);
	}
	
	public MOID getNe()
	{
		return ne;
	}

	private void setNe(MOID ne)
	{
		this.ne = ne;
	}

	public String getSerialNumber()
	{
		if ( ne != null )
		{
			try
			{
				// The serial number is read from the NEInfo object that has the NE's resource id.
				// The attribute name comes from config key "serial" and defaults to
				// "SerialNumber". Null is returned when there is no NE, no value or an error.
				MOID neInfoMoid = new MOID("no.dravivio.im.common.NEInfo", "neInfo", ne.getResourceId());
				String snrAtt = config.getString("serial", "SerialNumber");
				Object snr = BSUtil.getInstance().getMgtService().getAttribute( neInfoMoid, snrAtt );

				if ( snr == null )
				{
					log.error("Unable to find serial number!");
					return null;
				}
				else
				{
					return snr.toString().trim();
				}
				
			}
			catch (Exception ex)
			{
				log.error("Unable to find serial number!", ex);
			}
		}
		
		return null;
	}

	public abstract void  initDownloadModules();

	public DownloadModule getDownloadModule( int index )
	{
		return (DownloadModule) downloadModules.get(new Integer(index));
	}

	/**
	 * Returns the destination registered at the given module index.
	 * @param index
	 * @return
	 */
	public ISoftwareDestination getDestination( int index )
	{
		return (ISoftwareDestination) destinations.get(new Integer(index));
	}

	public String getNeType()
	{
		return neType;
	}

	private void setNeType(String neType)
	{
		this.neType = neType;
	}
	
	public int getFileTransferServiceType()
	{
		// Subclasses override this; 2 selects SFTP in getFileTransferService, and any other value
		// selects TFTP.
		return 1;
	}
	
	public FileTransferService getFileTransferService()
	{
		if ( getFileTransferServiceType() == 2 )
		{
			return sftpServer;
		}
		
		return tftpServer;
	}

	public SoftwareEntry getNeStatusInfo()
	{
		SoftwareEntry neStatusInfo = new SoftwareEntry();
		// Defaults are status 0 and progress -1; SWDownload uses 2 and -3 when no module exists at
		// all.
		neStatusInfo.setStatus(0);
		neStatusInfo.setProgress(-1);
		return neStatusInfo;
	}

	public ArrayList getLicensedFeatures( DownloadModuleId id )
	{
		ArrayList retList 		 = new ArrayList();
		int index = id.getIndex();
		// swType 0 re-reads only the bank list, so swList is whatever the last initSWList call
		// left; it may be null if that call never ran.
		DownloadModule module   = refreshModule(index, 0);
		ArrayList bankList		 = module.getBankList();
		ArrayList swList		 = module.getSwList();
		
		Iterator i = bankList.iterator();
		while ( i.hasNext() )
		{
			SoftwareEntry bankEntry = (SoftwareEntry) i.next();
			// Matching is case-insensitive because both names are lowercased, e.g. bank entry
			// "Vpn" matches a software entry whose feature is "VPN". A bank status of 1 means
			// enabled.
			String feature = bankEntry.getName().toLowerCase();
			boolean  enabled = bankEntry.getStatusInt() == 1;
			LicensedFeature lf = new LicensedFeature(feature, enabled, id);
			
			if ( swList != null )
			{
				Iterator j = swList.iterator();
				while ( j.hasNext() )
				{
					SoftwareEntry swEntry = (SoftwareEntry) j.next();

					Env e = (Env) swEntry.getUserData();
					String licFeature = e.getString("feature", "").toLowerCase();
					
					if ( feature.equals(licFeature) )
					{
						// "function" defaults to "add", and values other than "add" or "remove"
						// are ignored. When several entries match, the last one wins.
						String function = e.getString("function", "add");
						
						if ( function.equals("add") )
						{
							lf.setAddEntry(swEntry);
						}
						else if ( function.equals("remove") )
						{
							lf.setRemoveEntry(swEntry);
						}
					}
				}
			}
		
			retList.add(lf);
		}
		return retList;
	}

	public void removeDownloadModule(ISoftwareDestination dest)
	{
		Integer remId = null;
		// Comparison is by identity (==), and only the first matching index is removed from both
		// maps.
		Iterator i = destinations.keySet().iterator();
		
		while ( i.hasNext() )
		{
			Integer id = (Integer) i.next();
			ISoftwareDestination shouldBeDest = (ISoftwareDestination) destinations.get(id);
			
			if ( shouldBeDest == dest )
			{
				remId = id;
				break;
			}
		}
		
		if ( remId != null )
		{
			destinations.remove(remId);
			downloadModules.remove(remId);
		}
	}

	/**
	 * Overridable hook, called at the start of getDownloadModuleIds; it does nothing by default.
	 */
	public void refresh()
	{
		
	}
	
	public abstract int     getFeatures();

	public abstract boolean restart( java.util.Date resetTime );

	public Map getDestinations()
	{
		// Returns the live registry, so callers see later additions and removals.
		return destinations;
	}

	public Env getConfig()
	{
		return config;
	}

	public Date getNeTime() {
		// Default NE time is the epoch; subclasses that can read a clock override this.
		return new Date(0);
	}
}
