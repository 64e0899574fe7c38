package com.ibm.dpsm.logging.services;

/**
 * Services that the plug-in's classes share.
 */
public interface IDPSMService {

	/**
	 * Hands out the logger of a package.
	 */
	public static final class LogService {

		private LogService() {
		}

		/**
		 * Returns the logger of the given package, built on java.util.logging.
		 *
		 * @param packageName name of the caller's package
		 * @return the package's logger
		 */
		public static Loggable getLogger(String packageName) {
			return new Loggable(java.util.logging.Logger.getLogger(packageName));
		}
	}
}
