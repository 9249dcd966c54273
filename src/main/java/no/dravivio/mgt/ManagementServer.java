package no.dravivio.mgt;

/**
 * The server that holds the managed objects of the network elements.
 */
public interface ManagementServer
{
	Object getAttribute(MOID moid, String name);

	AttributeList getAttributes(MOID moid, String[] names);

	/**
	 * The MOIDs that match; a null part matches any.
	 */
	MOIDList queryMBeans(MOID pattern);

	Features getFeatures(MOID moid, boolean refresh);

	String getEquipmentType(RID rid);

	/**
	 * Runs an operation of a managed object (see MBeanProxy).
	 */
	Object invoke(MOID moid, String operation, Object[] args);

	void createMBean(MOID moid, AttributeList attributes);
}
