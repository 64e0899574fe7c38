// Stand-in for the core runtime's client API: the migration state of an LPAR.
package com.ibm.dpsm.api.data;

/** Migration state of an LPAR; any state but completed, aborted and invalid means a migration is running. */
public enum MigrationState {
	MIGRATION_STATE_INVALID,
	MIGRATION_STATE_IN_PROGRESS,
	MIGRATION_STATE_COMPLETED,
	MIGRATION_STATE_ABORTED
}
