/*
 * Callback interface whose one method receives a ManagedResource on shutdown.
 */
package no.dravivio.mgt;

public interface ShutdownListener
{
	void shutdown(ManagedResource resource);
}
