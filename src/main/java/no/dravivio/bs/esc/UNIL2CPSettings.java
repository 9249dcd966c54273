package no.dravivio.bs.esc;

/**
 * The L2CP settings of a new UNI.
 */
public interface UNIL2CPSettings {
	boolean validate();
}
