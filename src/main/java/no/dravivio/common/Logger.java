/*
 * Wraps a java.util.logging logger named after a class, mapping debug to FINE, warn to WARNING and
 * error to SEVERE.
 */
package no.dravivio.common;

import java.util.logging.Level;

/**
 * Logging over java.util.logging, one logger per class name.
 */
public class Logger
{
	private java.util.logging.Logger log;

	private Logger(java.util.logging.Logger log)
	{
		this.log = log;
	}

	public static Logger getLogger(Class cls)
	{
		return new Logger(java.util.logging.Logger.getLogger(cls.getName()));
	}

	public boolean isDebugEnabled()
	{
		// Lets callers skip building debug text that FINE would drop.
		return log.isLoggable(Level.FINE);
	}

	public void debug(Object msg)
	{
		// String.valueOf turns a null message into the text "null" rather than failing.
		log.log(Level.FINE, String.valueOf(msg));
	}

	public void warn(Object msg)
	{
		log.log(Level.WARNING, String.valueOf(msg));
	}

	public void warn(Object msg, Throwable t)
	{
		log.log(Level.WARNING, String.valueOf(msg), t);
	}

	public void error(Object msg)
	{
		log.log(Level.SEVERE, String.valueOf(msg));
	}

	public void error(Object msg, Throwable t)
	{
		log.log(Level.SEVERE, String.valueOf(msg), t);
	}
}
