package no.dravivio.mgt;

import java.lang.reflect.Proxy;

/**
 * Reaches a managed object through the management server.
 */
public class MBeanProxy
{
	/**
	 * A proxy for the interface named by the MOID's class and "MBean", whose calls go to
	 * ManagementServer.invoke.
	 */
	public static Object createInstance(final MOID moid, final ManagementServer server) throws ClassNotFoundException
	{
		Class itf = Class.forName(moid.getClassname() + "MBean");
		return Proxy.newProxyInstance(itf.getClassLoader(), new Class[] {itf},
				(proxy, method, args) -> server.invoke(moid, method.getName(), args));
	}
}
