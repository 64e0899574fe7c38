// Stand-in for the core runtime's client API: the remote restart status of an LPAR.
package com.ibm.dpsm.api.data;

/** Remote restart status of an LPAR. */
public enum RemoteRestartStatus {
	RR_INVALID,
	RR_REMOTE_RESTARTABLE,
	RR_SRC_REMOTE_RESTARTING,
	RR_DEST_REMOTE_RESTARTING,
	RR_REMOTE_RESTARTED,
	RR_PROFILE_RESTORED,
	RR_PAG_DEV_UPD_FAILED,
	RR_SRC_FORCED_RESTART,
	RR_CLEANUP_FAILED
}
