package no.dravivio.bs.esc;

/**
 * The bandwidth profiles per CoS value group of the selected UNIs.
 */
public interface ES_BWPCosSettings extends ESAttribute {
	/**
	 * Renews the profile enums of every row.
	 */
	void updateProfileEnumerators();
}
