package no.dravivio.bs.esc;

/**
 * A model attribute of the ES pages that validates its own value.
 */
public interface ESAttribute {
	boolean validate();
}
