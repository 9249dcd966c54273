package no.dravivio.bs.esc;

import java.util.Map;

/**
 * The UNIs selected for a new Ethernet service, one row each.
 */
public interface UNISelectionTable {
	/**
	 * The rows by their Id.
	 */
	Map getAddMap();

	/**
	 * Each row names a UNI, and none twice.
	 */
	boolean validateForUNI();

	/**
	 * Each row has a TargetRateLimitation and a CosProfile.
	 */
	boolean validateForBWP();
}
