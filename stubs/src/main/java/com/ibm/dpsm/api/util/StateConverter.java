// Stand-in for the core runtime's client API: conversion of element states to primary and detailed states.
package com.ibm.dpsm.api.util;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.DetailedState;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.data.PrimaryState;
import com.ibm.dpsm.api.data.RemoteRestartStatus;

/**
 * Converts CEC, LPAR and frame states into primary states (operating-state codes) and detailed
 * states. A null state gives UNKNOWN; a state without a detail gives DetailedState.NONE. Never
 * returns null.
 */
public final class StateConverter {

	private StateConverter() {
	}

	/** The primary state of a CEC in the given state. */
	public static PrimaryState getCecPrimaryState(CECState state) {
		if (state == null) {
			return PrimaryState.UNKNOWN;
		}
		return switch (state) {
			case STATE_OPERATING, STATE_SERVICE_PROCESSOR_FAILOVER -> PrimaryState.RUNNING;
			case STATE_STANDBY -> PrimaryState.STANDBY;
			case STATE_POWER_OFF -> PrimaryState.STOPPED;
			case STATE_POWER_OFF_IN_PROGRESS -> PrimaryState.STOPPING;
			case STATE_INITIALIZING -> PrimaryState.STARTING;
			case STATE_NO_CONNECTION, STATE_FAILED_AUTHENTICATION -> PrimaryState.NOT_AVAILABLE;
			case STATE_PASSWORD_UPDATES_REQUIRES -> PrimaryState.NEEDS_ATTENTION;
			case STATE_INCOMPLETE, STATE_VERSION_MISMATCH, STATE_ERROR_TERMINATED, STATE_ERROR_DUMP_IN_PROGRESS,
					STATE_RECOVERY, STATE_ERROR -> PrimaryState.ERROR;
		};
	}

	/** The primary state of an LPAR in the given state. */
	public static PrimaryState getLparPrimaryState(PartitionState state) {
		if (state == null) {
			return PrimaryState.UNKNOWN;
		}
		return switch (state) {
			case STATE_RUNNING, STATE_HARDWARE_DISCOVERY -> PrimaryState.RUNNING;
			case STATE_NOT_ACTIVATED -> PrimaryState.STOPPED;
			case STATE_STARTING -> PrimaryState.STARTING;
			case STATE_MIGRATING_NOT_ACTIVE, STATE_MIGRATING_RUNNING -> PrimaryState.MIGRATING;
			case STATE_SHUTTING_DOWN -> PrimaryState.SHUTTING_DOWN;
			case STATE_OPEN_FIRMWARE -> PrimaryState.NEEDS_ATTENTION;
			case STATE_ERROR -> PrimaryState.ERROR;
			case STATE_NOT_AVAILABLE -> PrimaryState.NOT_AVAILABLE;
		};
	}

	/** The primary state of a frame in the given state. */
	public static PrimaryState getFramePrimaryState(FrameState state) {
		if (state == null) {
			return PrimaryState.UNKNOWN;
		}
		return switch (state) {
			case STATE_STANDBY__NOT_AVAILABLE, STATE_STARTING__UNKNOWN, STATE_STANDBY__STARTING,
					STATE_STANDBY__STANDBY, STATE_PENDING_FRAME_NUMBER_CHANGE -> PrimaryState.STANDBY;
			case STATE_FAILED_AUTHENTICATION, STATE_NO_CONNECTION -> PrimaryState.NOT_AVAILABLE;
			case STATE_PENDING_AUTHENTICATION -> PrimaryState.NEEDS_ATTENTION;
			case STATE_INCOMPLETE, STATE_VERSION_MISMATCH -> PrimaryState.UNKNOWN;
		};
	}

	/**
	 * The detailed state of a CEC. The detail follows the CEC state; the defragmentation state has
	 * no detailed-state code of its own and does not change it.
	 */
	public static DetailedState getCecDetailedState(Short defragState, CECState state) {
		if (state == null) {
			return DetailedState.UNKNOWN;
		}
		return switch (state) {
			case STATE_SERVICE_PROCESSOR_FAILOVER -> DetailedState.FAILOVER_IN_PROGRESS;
			case STATE_NO_CONNECTION, STATE_FAILED_AUTHENTICATION, STATE_ERROR -> DetailedState.UNKNOWN;
			case STATE_ERROR_TERMINATED, STATE_RECOVERY -> DetailedState.RECOVERY_REQUIRED;
			case STATE_ERROR_DUMP_IN_PROGRESS -> DetailedState.DUMP_IN_PROGRESS;
			case STATE_VERSION_MISMATCH -> DetailedState.VERSION_MISMATCH;
			case STATE_INCOMPLETE -> DetailedState.INCOMPLETE;
			case STATE_PASSWORD_UPDATES_REQUIRES -> DetailedState.AUTHENTICATION_REQUIRED;
			default -> DetailedState.NONE;
		};
	}

	/** The detailed state of an LPAR in the given state. */
	public static DetailedState getLparDetailedState(PartitionState state) {
		if (state == null) {
			return DetailedState.UNKNOWN;
		}
		return switch (state) {
			case STATE_OPEN_FIRMWARE -> DetailedState.OPEN_FIRMWARE;
			case STATE_HARDWARE_DISCOVERY -> DetailedState.HARDWARE_DISCOVERY;
			case STATE_ERROR, STATE_NOT_AVAILABLE -> DetailedState.UNKNOWN;
			default -> DetailedState.NONE;
		};
	}

	/**
	 * The detailed state of an LPAR. The remote restart status is reported on its own and has no
	 * detailed-state code, so the detail follows the LPAR state.
	 */
	public static DetailedState getLparDetailedState(PartitionState state, RemoteRestartStatus remoteRestartStatus) {
		return getLparDetailedState(state);
	}

	/** The detailed state of a frame in the given state. */
	public static DetailedState getFrameDetailedState(FrameState state) {
		if (state == null) {
			return DetailedState.UNKNOWN;
		}
		return switch (state) {
			case STATE_FAILED_AUTHENTICATION, STATE_NO_CONNECTION -> DetailedState.UNKNOWN;
			case STATE_PENDING_AUTHENTICATION -> DetailedState.AUTHENTICATION_REQUIRED;
			case STATE_INCOMPLETE -> DetailedState.INCOMPLETE;
			case STATE_VERSION_MISMATCH -> DetailedState.VERSION_MISMATCH;
			default -> DetailedState.NONE;
		};
	}
}
