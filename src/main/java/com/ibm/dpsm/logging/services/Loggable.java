package com.ibm.dpsm.logging.services;

import java.util.logging.Logger;

/**
 * Logger of one package, written through java.util.logging.
 */
public class Loggable {

	/**
	 * The levels a message is logged at, each standing for a java.util.logging level.
	 */
	public enum Level {
		SEVERE(java.util.logging.Level.SEVERE),
		WARNING(java.util.logging.Level.WARNING),
		INFO(java.util.logging.Level.INFO),
		FINE(java.util.logging.Level.FINE),
		FINER(java.util.logging.Level.FINER),
		FINEST(java.util.logging.Level.FINEST);

		private final java.util.logging.Level julLevel;

		private Level(java.util.logging.Level julLevel) {
			this.julLevel = julLevel;
		}
	}

	private final Logger logger;

	Loggable(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Logs a message at the given level.
	 */
	public void log(Level level, String message) {
		logger.logp(level.julLevel, logger.getName(), null, message);
	}

	/**
	 * Logs a message with the exception that caused it.
	 */
	public void log(Level level, String message, Throwable thrown) {
		logger.logp(level.julLevel, logger.getName(), null, message, thrown);
	}

	/**
	 * Logs a message followed by a detail text.
	 */
	public void log(Level level, String message, String detail) {
		log(level, message + " " + detail);
	}

	/**
	 * Traces the entry into a method.
	 */
	public void entering() {
		log(Level.FINER, "ENTRY");
	}

	/**
	 * Traces the entry into a method, with a message or the object worked on.
	 */
	public void entering(Object message) {
		log(Level.FINER, "ENTRY " + message);
	}

	/**
	 * Traces the return from a method, with a message or the object returned.
	 */
	public void exiting(Object message) {
		log(Level.FINER, "RETURN " + message);
	}

	/**
	 * Tells whether a message of the given level would be logged.
	 */
	public boolean isLoggable(Level level) {
		return logger.isLoggable(level.julLevel);
	}
}
