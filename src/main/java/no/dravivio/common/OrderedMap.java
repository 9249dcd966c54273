package no.dravivio.common;

import java.util.LinkedHashMap;

/**
 * A map that keeps insertion order.
 */
public class OrderedMap extends LinkedHashMap
{
	private static final long serialVersionUID = 1L;
}
