/*
 * Management facade that routes software requests to the NEModule of each NE. getNEModule creates
 * and caches one module per NE MOID and rebuilds it when the NE's reported type changes. Most
 * request methods read neModules directly and so only act on NEs that getNEModule has already
 * cached. Requests are then dispatched by the id's NE and index to that NE's ISoftwareDestination.
 * Destinations report progress through the feedback adapter, which forwards to the
 * StatusDistributor keyed by the NE MOID. A polling thread created in the constructor is stopped
 * when the managed resource shuts down.
 */
package no.dravivio.bs.swdl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import no.dravivio.bs.util.BSUtil;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.ShutdownListener;

/**
 * This class is a proxy for NE module handling to remove upper layers from 
 * awareness of the NE specifics. 
 */
public class SWDownload extends DefaultDynamicMBean implements SWDownloadMBean 
{
	
	private static final long serialVersionUID 					= 5722793615385667331L;

	private static Logger log 									= Logger.getLogger(SWDownload.class); 
	
	/**
	 * Epoch zero; restart below passes an equal Date(0).
	 */
	public static final Date immediateDate 						= new Date(0);
	
	private StatusDistributor statusDistributor 				= new StatusDistributor();
	/**
	 * Both maps use the NE MOID as key; neTypes records the type seen when the module was created,
	 * so that getNEModule can detect a change.
	 */
	private HashMap           neModules		 				= new HashMap();
	private HashMap           neTypes			 				= new HashMap();
	/**
	 * Set by the constructor, so the most recently constructed instance is the one returned.
	 */
	private static SWDownload instance;
	private StatusPollingThread pollingThread;
	
	/**
	 * Passed to every destination call; each method turns the module id into its NE MOID so that
	 * listeners registered per NE receive the update.
	 */
	private IDownloadStatus	feedback = new IDownloadStatus()
	{

		public void refreshStatus(SoftwareEntry entry, DownloadModuleId module) 
		{
			// A non-null entry is tagged with its module before distribution; a null entry is
			// still distributed under "REFRESH".
			if ( entry != null )
			{
				entry.setModuleId(module); 
			}
			
			SWDownload.this.statusDistributor.setStatus(module.getNe(), "REFRESH", entry);
		}

		public void setStatusText(DownloadModuleId module, String text)
		{
			SWDownload.this.statusDistributor.setStatusText(module.getNe(), text);
		}

		public void setStatusText(DownloadModuleId module, String text, int mode)
		{
			SWDownload.this.statusDistributor.setStatusText(module.getNe(), text, mode);
		}

		public void setStatusProgress(DownloadModuleId module, int progress)
		{
			SWDownload.this.statusDistributor.setStatusProgress(module.getNe(), progress);
		}

		public void setStatus(DownloadModuleId module, Object id, Object statusValue)
		{
			SWDownload.this.statusDistributor.setStatus( module.getNe(), id, statusValue);
		}};
		
	
	public SWDownload(MBeanInfo info) 
	{
		super(info);
		// The polling thread is given this same feedback adapter, so polled status reaches the
		// same listeners as download progress.
		pollingThread = StatusPollingThread.create(feedback, this);
		instance      = this;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Polling stops when the managed resource shuts down; if the thread was never created,
		// nothing is done.
		resource.addShutdownListener(new ShutdownListener()
		{

			public void shutdown(ManagedResource managedResource) 
			{
				if (pollingThread != null)
				{
					pollingThread.stopAllPolling();
				}
			}
		
		});
	}
	
	public List getDownloadModuleIds(MOID neMoid)
	{
		List list = null;
		NEModule neModule = getNEModule( neMoid );
		if ( neModule != null )
		{
			list = neModule.getDownloadModuleIds();
		}
	
		return list;
	}
	
	public int getDownloadFeatures( MOID neMoid )
	{
		// A plain lookup with no creation, so an NE not yet cached logs an error and reports 0
		// features.
		NEModule neModule = (NEModule) neModules.get( neMoid );
		
		if ( neModule != null )
		{
			return neModule.getFeatures();
		}
		
		log.error("getDownloadFeatures: No NEModule found for " + neMoid);
		return 0;
	} 
	
	public SoftwareEntry getNeStatusInfo(MOID neMoid)
	{
		NEModule neModule = (NEModule) neModules.get( neMoid );
		
		if ( neModule != null )
		{
			return neModule.getNeStatusInfo();
		}
		
		log.error("getNeStatusInfo: No NEModule found for " + neMoid);
		SoftwareEntry neStatusInfo = new SoftwareEntry();
		// Status 2 and progress -3 tell callers that no module exists, unlike NEModule's default
		// of 0 and -1.
		neStatusInfo.setStatus(2);
		neStatusInfo.setProgress(-3);
		return neStatusInfo;
	}
	
	
	public List getSoftwareEntries( DownloadModuleId id, int swType )
	{
		DownloadModule module 	= null;
		
		NEModule neModule = (NEModule) neModules.get( id.getNe() );
		
		if ( neModule != null )
		{
			// The module is refreshed first so that getSoftware reads the current lists; swType 0
			// refreshes the bank list and any other value the available software.
			neModule.refreshModule(id.getIndex(), swType);
			module 		= neModule.getDownloadModule(id.getIndex());
			
			if ( module != null )
			{
				return module.getSoftware();
			}
		}
		
		return null;
	}
	
	public boolean startDownload(DownloadModuleId id, SoftwareEntry entry, Date resetTime, boolean switchBank)
	{
		NEModule neModule = (NEModule) neModules.get( id.getNe() );

		if ( neModule != null )
		{
			ISoftwareDestination dest = neModule.getDestination(id.getIndex());
			if ( dest != null )
			{
				// true means only that a destination was found and called, not that the download
				// succeeded.
				dest.startDownload(entry, resetTime, switchBank, this.feedback);
				return true;
			}
		}

		return false;
	}

	public void addStatusListener(MOID neMoid, IStatusFeedback status)
	{
		statusDistributor.addListener(neMoid, status);
	}
	
	public void removeStatusListener(IStatusFeedback status)
	{
		statusDistributor.removeListener(status);
	}
	
	public NEModule getNEModule( MOID neMoid )
	{
		NEModule neModule = (NEModule) neModules.get( neMoid );
		// The type is fetched on every call. If it differs from the recorded one, the cached
		// module is replaced. When create fails, the old entries stay in both maps and null is
		// returned.
		String type = BSUtil.getInstance().getNeType(neMoid);

		if ( neModule != null )
		{
			String oldType = (String) neTypes.get(neMoid);
			
			if ( !type.equals(oldType) )
			{
				neModule = null; // Reset - different type
			}
		}
		
		if ( neModule == null )
		{
			neModule = NEModule.create( neMoid );
			
			if ( neModule != null )
			{
				// Modules are initialised before caching, so a cached NEModule has already run
				// initDownloadModules.
				neModule.initDownloadModules();
				neModules.put(neMoid, neModule );
				neTypes.put(neMoid, type);
			}
		}

		return neModule;
	}

	public NEModule getNEModule( DownloadModuleId id )
	{
		return getNEModule( id.getNe() );
	}

	public ISoftwareDestination getDestination( DownloadModuleId id )
	{
		NEModule module = getNEModule( id.getNe() );
		
		if ( module != null )
		{
			return module.getDestination(id.getIndex());
		}

		return null;
	}
	
	
	public boolean startUpload(DownloadModuleId id, SoftwareEntry entry)
	{
		return startUpload(id, entry, null);
	}
	

	
	public boolean startUpload(DownloadModuleId id, SoftwareEntry entry, DownloadDataSet ds)
	{
		if (ds == null)
		{
			// A null dataset is replaced by a new one; in either case the entry is stored under
			// SOFTWARE, overwriting any value the caller put there.
			ds = new DownloadDataSet();
		}
		
		ds.put(DownloadDataSet.SOFTWARE, entry);

		NEModule neModule = (NEModule) neModules.get( id.getNe() );

		if ( neModule != null )
		{
			ISoftwareDestination dest = neModule.getDestination(id.getIndex());
			
			if ( dest != null )
			{
				dest.startUpload( ds, this.feedback);
				return true;
			}
		}

		return false;
	}

	public ArrayList getLicensedFeatures(MOID neMoid) 
	{
		ArrayList list = new ArrayList();
		
		List modules = getDownloadModuleIds( neMoid );

		if ( modules != null )
		{
			Iterator i = modules.iterator();
			while (i.hasNext()) 
			{
				DownloadModuleId m = (DownloadModuleId) i.next();
				if ( m.getType() == DownloadModuleId.LICENSE )
				{
					// Returns the cached module built by getDownloadModuleIds above unless the NE
					// type changed in between.
					NEModule neModule = getNEModule( neMoid );
					List l = neModule.getLicensedFeatures( m );
					if ( l != null )
					{
						list.addAll( l );
					}
				}
			}
		}
		
		return list;
	}
	
	public static SWDownload getInstance()
	{
		return instance;
	}

	public boolean restart( DownloadModuleId moduleId )
	{
		NEModule neModule = (NEModule) neModules.get( moduleId.getNe() );

		if ( neModule != null )
		{
			ISoftwareDestination dest = neModule.getDestination(moduleId.getIndex());
			
			if ( dest != null )
			{
				// Passes epoch zero, the same value as immediateDate.
				dest.restart( new Date(0) );
				return true;
			}
		}
		
		return false;
	}

	public DownloadDataSet initDownload(DownloadModuleId id, SoftwareEntry entry) 
	{
		DownloadDataSet set  = new DownloadDataSet();
		set.put(DownloadDataSet.SOFTWARE , entry);
		set.put(DownloadDataSet.MODULE, id);
		NEModule neModule = (NEModule) neModules.get( id.getNe() );

		if ( neModule != null )
		{
			ISoftwareDestination dest = neModule.getDestination(id.getIndex());
			
			if ( dest != null )
			{
				// The destination may add keys to the set. The set is returned even when no
				// destination exists, then holding only SOFTWARE and MODULE.
				dest.initDownload( set );
			}
		}
		
		return set;
	}

	public boolean startDownload(DownloadDataSet dataset) 
	{
		DownloadModuleId id = (DownloadModuleId) dataset.get(DownloadDataSet.MODULE);
		// A dataset without a MODULE entry gives false instead of failing.
		NEModule neModule = id != null ? (NEModule) neModules.get( id.getNe() ) : null;
		
		if ( neModule != null )
		{
			if ( id != null )
			{
				ISoftwareDestination dest = neModule.getDestination(id.getIndex());
				
				if ( dest != null )
				{
					dest.startDownload(dataset, feedback);
					return true;
				}
			}
		}

		return false;
	}

	public boolean cancelDownload(DownloadModuleId id, SoftwareEntry entry) 
	{
		DownloadDataSet set  = new DownloadDataSet();
		set.put(DownloadDataSet.SOFTWARE , entry);
		set.put(DownloadDataSet.MODULE, id);
		NEModule neModule = (NEModule) neModules.get( id.getNe() );
		
		if ( neModule != null )
		{
			ISoftwareDestination dest = neModule.getDestination(id.getIndex());
			
			if ( dest != null )
			{
				// Any cancel result from the destination is not reported back.
				dest.cancelDownload(set);
			}
		}

		// Always true, whether or not a destination was found.
		return true;
	}

	public int getFileTransferServiceType(MOID neMoid)
	{
		NEModule neModule = (NEModule) neModules.get( neMoid );
		if ( neModule != null )
		{
			return neModule.getFileTransferServiceType();
		}
		else
		{
			log.error("Unable to find NEModule for " + neMoid + ". Returning 'TFTP'");
			// Falls back to type 1, the same default NEModule uses, which selects TFTP.
			return 1;
		}
	}

	public MOID getFileTransferService(MOID neMoid)
	{
		NEModule neModule = (NEModule) neModules.get( neMoid );
		if ( neModule != null )
		{
			// The service proxy is cast to Mo to obtain its MOID.
			return ((Mo) neModule.getFileTransferService()).getId();
		}
		else
		{
			log.error("Unable to find NEModule for " + neMoid + ". Returning 'null'");
			return null;
		}

	}

	public Date getNeTime(MOID neMoid) 
	{
		// Goes through getNEModule, so it may create the module first; null when none can be made.
		NEModule neModule = getNEModule(neMoid);
		// Goes through getNEModule, so it may create the module first; the result is null when
		// none can be made.
		return neModule != null ? neModule.getNeTime() : null;
	}

	public boolean invoke(DownloadDataSet dataset)
	{
		DownloadModuleId id = (DownloadModuleId) dataset.get(DownloadDataSet.MODULE);
		NEModule neModule = id != null ? (NEModule) neModules.get( id.getNe() ) : null;
		
		if ( neModule != null )
		{
			if ( id != null )
			{
				ISoftwareDestination dest = neModule.getDestination(id.getIndex());
				
				if ( dest != null )
				{
					// Unlike the other dispatchers, this returns the destination's own result.
					return dest.invoke(dataset);
				}
			}
		}

		return false;
	}

}
