package no.dravivio.mgt;

import java.util.ArrayList;

/**
 * The host's handle of the MBeans it runs: registering one starts it, shutting down tells the
 * listeners.
 */
public class ManagedResource
{
	private ArrayList<ShutdownListener> listeners = new ArrayList<ShutdownListener>();

	public void register(DefaultDynamicMBean mbean)
	{
		mbean.resource = this;
		mbean.onCreate();
	}

	public void addShutdownListener(ShutdownListener listener)
	{
		listeners.add(listener);
	}

	public void shutdown()
	{
		for (ShutdownListener l : listeners)
		{
			l.shutdown(this);
		}
	}
}
