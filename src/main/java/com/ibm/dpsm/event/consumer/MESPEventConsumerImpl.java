package com.ibm.dpsm.event.consumer;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.api.keys.FspConnectionProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.datamodel.util.DPSMDataModelUtil;
import com.ibm.dpsm.event.api.PEntityID;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventConsumer;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.event.core.PEventRouter;
import com.ibm.dpsm.event.core.PEventRoutingManager;
import com.ibm.dpsm.event.core.exception.PEventException;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.logging.services.Loggable.Level;
import com.ibm.dpsm.perf.OperationProfiler;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingListener;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts both as a router consumer through eventReceived and as a cache listener; of the listener
 * callbacks, only resourcesAdded does any work, and the relationship callbacks, resourcesChanged
 * and resourcesRemoved are empty.
 */
public class MESPEventConsumerImpl implements PEventConsumer,
		ResourceCachingListener {

	private static final String PACKAGE_NAME = MESPEventConsumerImpl.class
			.getPackage().getName();
	private static final String CLASS_NAME = MESPEventConsumerImpl.class
			.getName();

	/**
	 * Shared singleton that performs the create, update and delete calls against the model for the
	 * cases handled directly in the processor below.
	 */
	private static MESPEventConsumerImplHelper helper = MESPEventConsumerImplHelper
			.onlyInstance();

	private static final Loggable logger = IDPSMService.LogService
			.getLogger(PACKAGE_NAME);

	/**
	 * Every new instance calls registerListener twice, once per criteria, so creating several
	 * instances repeats the registration for each of them.
	 */
	public MESPEventConsumerImpl() {
		logger.log(Level.INFO, "registering registerResourceCachingListener");
		registerResourceCachingListener();
		logger.log(Level.INFO, "Done registering registerResourceCachingListener");
	}

	/**
	 * Raw static map from a partition's internal name (LPARProperty.INTERNAL_NAME in the new
	 * property map) to its pending add event. It is filled in the add branch of the processor and
	 * emptied entry by entry in resourcesAdded; an entry whose Server resource never arrives stays
	 * in the map.
	 */
	private static HashMap lpareventmap = new HashMap();

	/**
	 * Null events are dropped. For HMC notification events a profiler is started, keyed by the
	 * entity ID, the entity type and the current time, and any failure while building it is
	 * swallowed so that processing still goes ahead. The processor's run is then called directly,
	 * so the whole dispatch happens on the caller's thread and eventReceived returns only when it
	 * has finished.
	 */
	public void eventReceived(PEvent event) {
		if (event == null) {
			return;
		}
		OperationProfiler opConsumer = null;
		try {

			if (event instanceof HMCNotificationPEventImpl) {
				opConsumer = new OperationProfiler(
						String.valueOf(((HMCNotificationPEventImpl) event)
								.getEntityId().getID())
								+ String.valueOf(((HMCNotificationPEventImpl) event)
										.getEntityType())
								+ String.valueOf(((HMCNotificationPEventImpl) event)
										.getEntityType())
								+ System.currentTimeMillis(), "MES_EVT_RECIEVED");
				opConsumer.startRecording();

			}

		} catch (Throwable e) {

		}
		new MYMESConsumerProcessor(event, opConsumer).run();
	}

	/**
	 * Holds one event and the profiler created for it in eventReceived, which may be null; run
	 * branches on the event type first and then on the entity type.
	 */
	class MYMESConsumerProcessor extends Thread {

		private PEvent event;
		OperationProfiler opConsumerMetric = null;

		MYMESConsumerProcessor(PEvent event, OperationProfiler op1) {
			this.opConsumerMetric = op1;
			this.event = event;
		}

		@Override
		public void run() {

			logger.log(Level.INFO,
					"MESConsumer: Received Event: " + event.dumpToString());
			if (event instanceof HMCNotificationPEventImpl) {
				HMCNotificationPEventImpl hmcNotificationEventImpl = (HMCNotificationPEventImpl) event;
				PEventType eventType = hmcNotificationEventImpl.getEventType();
				PEntityType entityType = hmcNotificationEventImpl
						.getEntityType();
				PEntityID entityId = hmcNotificationEventImpl.getEntityId();
				// Add events are acted on only for virtual servers; any other added entity falls
				// through to stopPerf at the end of run.
				if (eventType.equals(PEventType.EVENT_ADD_OBJECT)) {
					if (entityType.equals(PEntityType.TYPE_VIRTUAL_SERVER)) {
						// This internal name becomes the map key, and resourcesAdded later looks
						// the event up by the Server resource's Name property, so the two values
						// must match for the parked event to be forwarded.
						String lparmtms = (String) (hmcNotificationEventImpl
								.getNewPropertyMap().get(
										LPARProperty.INTERNAL_NAME.name()
												.trim()));
						// The event is parked before createInstanceInMES is called; resourcesAdded
						// consumes it later.
						lpareventmap.put(lparmtms, hmcNotificationEventImpl);

						helper.createInstanceInMES(entityType, entityId,
								hmcNotificationEventImpl.getNewPropertyMap());
					}

				} else if (eventType.equals(PEventType.EVENT_MODIFY_OBJECT)) {
					// For a physical server, the model is updated first, and then
					// CECMesConsumerThread, run inline, refreshes the firmware version and the
					// resource pool values.
					if (entityType.equals(PEntityType.TYPE_PHYSICAL_SERVER)) {
						helper.updateInstanceInMES(entityType, entityId,
								hmcNotificationEventImpl.getNewPropertyMap());
						new CECMesConsumerThread(hmcNotificationEventImpl)
								.run();

					} else if (entityType.equals(PEntityType.TYPE_VIRTUAL_SERVER)) {
						// Partition modifies are handed entirely to LPARMEPHandler; the helper is
						// not called on this path.
						LPARMEPHandler
								.handleLPARModifyEvent(hmcNotificationEventImpl);

					} else if (entityType.equals(PEntityType.TYPE_PHYSICAL_FRAME)) {
						helper.updateInstanceInMES(entityType, entityId,
								hmcNotificationEventImpl.getNewPropertyMap());

					} else {
						// handle connection
						if (entityType
								.equals(PEntityType.TYPE_CONTROLLER_CONNECTION)) {
							// A connection modify may create the software installation and
							// resource pool entries, depending on the connection state; modifies
							// of any other entity type only stop the profiler.
							new ConnectionMESConsumerThread(
									hmcNotificationEventImpl).run();
						} else {

							stopPerf();
							return;
						}

					}

				} else if (eventType.equals(PEventType.EVENT_DELETE_OBJECT)) {

					logger.log(
							Level.FINEST,
							"MESPEventConsumerImplHelper: Creating Manageable Instance -- EntityType:"
									+ entityType.getValue() + " EntityID:"
									+ entityId.getID());

					// Parsed from the entity ID, and null when the ID does not split into two or
					// three slash-separated parts; the partition and connection branches give up
					// on the event in that case.
					String cecMTMS = getCECMTMSFromEvent(hmcNotificationEventImpl);

					// Policy for this CEC: null or DELETE_MEP means entries are really removed,
					// while any other value means they are only marked.
					DeleteEventProcessingState deleteEventProcessingState = DeleteEventProcessor
							.getInstance()
							.getDeleteEventProcessingState(cecMTMS);

					if (entityType.equals(PEntityType.TYPE_PHYSICAL_SERVER)) {
						// The software installation and its installedOn relationship are removed
						// only under the removal policy.
						if (deleteEventProcessingState == null
								|| deleteEventProcessingState
										.equals(DeleteEventProcessingState.DELETE_MEP)) {
							new CECMESDeleteThread(hmcNotificationEventImpl)
									.run();
						}

						// The server record itself is kept under either policy: if the event
						// carries CEC_STATE, that value in the event's new property map is
						// overwritten with STATE_NO_CONNECTION, and the instance is updated rather
						// than deleted.
						Map newmap = hmcNotificationEventImpl
								.getNewPropertyMap();

						if (newmap.containsKey(CECProperty.CEC_STATE.name())) {
							newmap.put(CECProperty.CEC_STATE.name(),
									CECState.STATE_NO_CONNECTION);
						}

						helper.updateInstanceInMES(entityType, entityId, newmap);
					

					} else if (entityType.equals(PEntityType.TYPE_VIRTUAL_SERVER)) {

						// A partition delete is first forwarded to DPSMIEventConsumerImpl, timed
						// by its own profiler, before this class updates or deletes the model
						// entry.
						DPSMIEventConsumerImpl consumerImpl = new DPSMIEventConsumerImpl();
						OperationProfiler op = null;
						try {

							op = new OperationProfiler("DPSMIEventConsumerImpleventReceived"
									+ System.currentTimeMillis(), "DPSMIEventConsumerImpleventReceived");
							op.startRecording();
						} catch (Throwable e1) {

						}
						consumerImpl.eventReceived(event);
						try {
							op.stopRecording();
						} catch (Throwable e1) {
						}
						OperationProfiler op1 = null;
						try {
							op1 = new OperationProfiler("deleteInstanceInMES"
									+ System.currentTimeMillis(), "deleteInstanceInMES");
							op1.startRecording();
						} catch (Throwable e1) {

						}
						// This check comes after the forwarding above, so an event with an
						// unparsable MTMS still reaches DPSMIEventConsumerImpl but leaves the
						// model untouched.
						if (cecMTMS == null || cecMTMS.isEmpty()) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(
										Level.SEVERE,
										"Unable to parse CEC MTMS from LPAR event, not processing LPAR delete event");

							return;
						}

						// Example: if the policy for CEC X is set to any value other than
						// DELETE_MEP, a partition delete on X becomes an update that sets
						// PARTITION_STATE to STATE_NOT_AVAILABLE, and only when the event already
						// carries that key; without the key, nothing is written.
						if (deleteEventProcessingState != null
								&& !deleteEventProcessingState
										.equals(DeleteEventProcessingState.DELETE_MEP)) {
							// Only mark the partition as not available instead of deleting it
							if (logger.isLoggable(Level.INFO))
								logger.log(
										Level.INFO,
										"DELETE EVENT PROCESSING  set not set,Ignoring LPAR delete events  for CEC MTMS="
												+ cecMTMS);
							Map newmap = hmcNotificationEventImpl
									.getNewPropertyMap();
							if (newmap.containsKey(LPARProperty.PARTITION_STATE
									.name())) {
								newmap.put(LPARProperty.PARTITION_STATE.name(),
										PartitionState.STATE_NOT_AVAILABLE);
								helper.updateInstanceInMES(entityType,
										entityId, newmap);
							}

						} else {
							// Reached when no policy is recorded for the CEC or when the policy is
							// DELETE_MEP.
							helper.deleteInstanceInMES(entityType, entityId,
									hmcNotificationEventImpl
											.getNewPropertyMap());
							if (logger.isLoggable(Level.INFO))
								logger.log(
										Level.INFO,
										"DELETE EVENT PROCESSING is either not set or set to DELETE_MEP,\nProcessing LPAR delete events for CEC MTMS"
												+ cecMTMS);
						}

						try {
							op1.stopRecording();
						} catch (Throwable e) {
						}

					} else if (entityType
							.equals(PEntityType.TYPE_CONTROLLER_CONNECTION)) {

						if (cecMTMS == null || cecMTMS.isEmpty()) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(
										Level.SEVERE,
										"Unable to parse CEC MTMS from Controller Connection event, not processing Controller Connection delete event");

							return;
						}

						// Controller connection deletes do not touch the model; they only call
						// delelteRevokeAccessStateEntry for the parsed CEC.
						DeleteEventProcessor.getInstance()
								.delelteRevokeAccessStateEntry(cecMTMS);
						if (logger.isLoggable(Level.INFO))
							logger.log(
									Level.INFO,
									"Deleting revoke access state entry for CEC MTMS="
											+ cecMTMS);

					} else {

						stopPerf();
						return;

					}
				} else {

					stopPerf();
					return;
				}

				stopPerf();
			} else {

				stopPerf();
			}
		}

		/**
		 * Stops the profiler started in eventReceived; does nothing when none was created, and
		 * ignores any failure.
		 */
		private void stopPerf() {
			try {
				if (opConsumerMetric != null) {
					opConsumerMetric.stopRecording();
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Removes a CEC's software installation and its installedOn relationship to the superior
	 * server from the resource cache, holding blockRCSMES so that it cannot run at the same time
	 * as the other blocks in this class that lock the same object.
	 */
	class CECMESDeleteThread extends Thread {

		HMCNotificationPEventImpl hmcNotificationEventImpl;

		CECMESDeleteThread(HMCNotificationPEventImpl hmcNotificationEventImpl) {
			this.hmcNotificationEventImpl = hmcNotificationEventImpl;
		}

		@Override
		public void run() {
			synchronized (DPSMDataModelUtil.blockRCSMES) {
				hmcNotificationEventImpl.getNewPropertyMap();
				// The CEC_NAME value of the event serves as the key for the data-model lookups.
				String cecmtms = (String) (hmcNotificationEventImpl
						.getNewPropertyMap().get(CECProperty.CEC_NAME.name()
						.trim()));

				ResourceInstance si_ri = DPSMDataModelUtil.onlyInstance()
						.getExistingSoftwareInstallation(cecmtms);

				// Nothing is removed when no installation exists for that name.
				if (si_ri != null) {
					// Get the superior server instance
					ResourceInstance serverInstance = DPSMDataModelUtil.onlyInstance()
							.getExistingSuperiorServer(cecmtms);
					// The relationship is built from its two ends, with existence false, so that
					// its getRelationshipId can be passed to removeRelationship; the relationship
					// is removed first, then the installation resource.
					RelationshipInstance siRelationshipIntance = new RelationshipInstance(
							null, "installedOn");
					siRelationshipIntance.setSourceReference(si_ri);
					siRelationshipIntance.setTargetReference(serverInstance);
					siRelationshipIntance.setExistence(false);

					try {
						Activator.getResourceCachingService()
								.removeRelationship(
										siRelationshipIntance
												.getRelationshipId());
						Activator.getResourceCachingService().removeResource(
								si_ri.getResourceReference());
					} catch (ResourceCachingException e) {
						e.printStackTrace();
					}

				}

			}

		}
	}

	/**
	 * Creates the software installation, its installedOn relationship and a resource pool for a
	 * controller connection. This happens only when the corrected state string equals "0" and no
	 * installation already exists for the MTMS, so a second matching event does not add them
	 * again.
	 */
	class ConnectionMESConsumerThread extends Thread {

		HMCNotificationPEventImpl hmcNotificationEventImpl;

		ConnectionMESConsumerThread(
				HMCNotificationPEventImpl hmcNotificationEventImpl) {
			this.hmcNotificationEventImpl = hmcNotificationEventImpl;
		}

		@Override
		public void run() {
			synchronized (DPSMDataModelUtil.blockRCSMES) {
				logger.log(Level.FINE, "in modify of connection");
				Map newEventProperties = this.hmcNotificationEventImpl
						.getNewPropertyMap();
				// Both the MTMS and the state go through getCorrectedValue before use, and the
				// state is compared as a string, not as a number.
				String mtms = DPSMDataModelUtil.onlyInstance()
						.getCorrectedValue(
								(String) newEventProperties
										.get(ConnectionProperty.MTMS.name()));
				logger.log(Level.INFO, "fsp name here is" + mtms);
				String connStrValue = DPSMDataModelUtil
						.onlyInstance()
						.getCorrectedValue(
								(String) newEventProperties
										.get(ConnectionProperty.STATE.name()));
				logger.log(Level.INFO, "fsp conn state here is" + connStrValue);
				if (connStrValue.equals("0")) {
					logger.log(Level.INFO,
							"cec conn state is line up for mtms" + mtms);
					DPSMDataModelUtil.onlyInstance()
							.getIManageableComponent(mtms);

					ResourceInstance si_ri = DPSMDataModelUtil.onlyInstance()
							.getExistingSoftwareInstallation(mtms);
					// if it is a cec then don't install twice the instance
					if (si_ri == null) {
						String firmwareLevel= DPSMDataModelUtil.onlyInstance()
								.getFirmwareVersion(mtms);
						if (firmwareLevel != null) {
							/*
							 * Check whether firmware is starting with ‘01’ for
							 * traditional CEC or ’02’ for power unit
							 */
							boolean fw_flag=false;
							boolean cec_flag=false;
							
							// Example traces: "02ABCD" is a power unit; it is stripped once to
							// "ABCD" for its installation, stripped again to "CD" only for the log
							// below, and because fw_flag is true and cec_flag false, the server
							// block is skipped. "01ABCD" sets cec_flag, is stripped once to "ABCD"
							// and goes through the server block. A level with neither prefix
							// leaves both flags false and goes through the server block
							// unstripped.
							if (firmwareLevel.startsWith("01")|| firmwareLevel.startsWith("02")) {
								logger.log(Level.INFO, "starts with 01 or 02");
								if (firmwareLevel
										.startsWith("02")) {
									logger.log(Level.INFO, "It is a powerunit");
									firmwareLevel = firmwareLevel
											.substring(2);
									logger.log(Level.INFO, "Firmware Level is::"
											+ firmwareLevel);
									// For a power unit, the installation is attached to the power
									// unit instance rather than to the superior server, and no
									// resource pool is created on this path.
									si_ri = DPSMDataModelUtil.onlyInstance()
											.createSoftwareInstallationRI(mtms,
													firmwareLevel);

									// Get the superior power unit
									ResourceInstance powerInstance = DPSMDataModelUtil
											.onlyInstance()
											.getExistingPowerUnit(mtms);
									// The early return also leaves the installation built just
									// above unsaved.
									if (powerInstance == null) {
										logger.log(
												Level.INFO,
												"Unable to find the power unit resource instance for MTMS="
														+ mtms
														+ ", Ignoring Connection event,");
										return;
									}

									// Both ends and the relationship go into one collection, so a
									// single updateResourceCollection call writes all three.
									ResourceCollection collection = new ResourceCollection();
									collection
											.addResourceInstance(
													"SoftwareInstallation",
													si_ri);
									collection.addResourceInstance(
											"Server",
											powerInstance);

									RelationshipInstance siRelationshipIntance = new RelationshipInstance(
											null,
											"installedOn");
									siRelationshipIntance
											.setSourceReference(si_ri);
									siRelationshipIntance
											.setTargetReference(powerInstance);
									siRelationshipIntance.setExistence(true);

									collection
											.addRelationshipInstance(
													"installedOn",
													siRelationshipIntance);
									try {
										Activator.getResourceCachingService()
												.updateResourceCollection(
														collection);
									} catch (ResourceCachingException e) {

										e.printStackTrace();
									}

								} else {
									cec_flag=true;
								}
								firmwareLevel = firmwareLevel
										.substring(2);
								logger.log(Level.INFO, "printing firmware version::"
										+ firmwareLevel);
								fw_flag=true;
								}
								ResourceCollection collection = new ResourceCollection();
								ResourceInstance serverInstance = null;
								// Runs for CECs (prefix "01") and for levels without a known
								// prefix; skipped for power units.
								if(!fw_flag || cec_flag){
								logger.log(Level.INFO, "Firmware Level is::"
										+ firmwareLevel);
								si_ri = DPSMDataModelUtil.onlyInstance()
										.createSoftwareInstallationRI(mtms,
												firmwareLevel);
								serverInstance = DPSMDataModelUtil
										.onlyInstance()
										.getExistingSuperiorServer(mtms);
								// Without a superior server nothing is written, including the
								// resource pool below.
								if (serverInstance == null) {
									logger.log(
											Level.INFO,
											"Unable to find the server resource instance for MTMS="
													+ mtms
													+ ", Ignoring Connection event,");
									return;
								}
								collection
										.addResourceInstance(
												"SoftwareInstallation",
												si_ri);
								collection
										.addResourceInstance(
												"Server",
												serverInstance);

								RelationshipInstance siRelationshipIntance = new RelationshipInstance(
										null,
										"installedOn");
								siRelationshipIntance.setSourceReference(si_ri);
								siRelationshipIntance
										.setTargetReference(serverInstance);
								siRelationshipIntance.setExistence(true);

								collection
										.addRelationshipInstance(
												"installedOn",
												siRelationshipIntance);

								try {
									Activator.getResourceCachingService()
											.updateResourceCollection(
													collection);
								} catch (ResourceCachingException e) {
									e.printStackTrace();
								}

								// A fresh collection holds the second write: the pool from
								// createResourcePoolRI plus a hosts relationship from the server
								// to it. A failure of the first write is only printed, and this
								// second write still runs.
								collection = new ResourceCollection();

								logger.log(
										Level.INFO,
										"creating resourcepool ri for " + mtms);

								ResourceInstance ri = DPSMDataModelUtil
										.onlyInstance().createResourcePoolRI(
												mtms);
								logger.log(Level.INFO, "name in resourcepool is::"
										+ ri.getProperty(
												"Name")
												.getValue());

								collection.addResourceInstance(
										"ResourcePool",
										ri);
								collection.addResourceInstance(
										"Server",
										serverInstance);
								RelationshipInstance riRelationshipIntance = new RelationshipInstance(
										null,
										"hosts");
								riRelationshipIntance
										.setSourceReference(serverInstance);
								riRelationshipIntance.setTargetReference(ri);
								riRelationshipIntance.setExistence(true);

								collection
										.addRelationshipInstance(
												"hosts",
												riRelationshipIntance);

								try {

									Activator.getResourceCachingService()
											.updateResourceCollection(
													collection);
								} catch (ResourceCachingException e) {
									e.printStackTrace();
								}
							

							}

						}
					}
				}
				

			}
		}

	}

	/**
	 * After a physical server modify, refreshes the installation's Version when the CEC leaves
	 * STATE_NO_CONNECTION, then copies the processor counts into the CEC's resource pool, all
	 * under blockRCSMES.
	 */
	class CECMesConsumerThread extends Thread {

		HMCNotificationPEventImpl hmcNotificationEventImpl;

		CECMesConsumerThread(
				HMCNotificationPEventImpl hmcNotificationEventImpl) {
			this.hmcNotificationEventImpl = hmcNotificationEventImpl;
		}

		@Override
		public void run() {
			synchronized(DPSMDataModelUtil.blockRCSMES){
			String cecmtms = (String) hmcNotificationEventImpl
					.getNewPropertyMap().get(CECProperty.CEC_NAME.name().trim());
			logger.log(Level.FINE, "cec mtms here is::"+cecmtms);

			// Comparing oldcecState and newcecState here to refresh the firmware version
			if (hmcNotificationEventImpl != null) {
				if (hmcNotificationEventImpl.getOldPropertyMap() != null) {
					CECState oldcecState = (CECState) hmcNotificationEventImpl
							.getOldPropertyMap().get(
									CECProperty.CEC_STATE.name().trim());
					CECState newcecState = (CECState) hmcNotificationEventImpl
							.getNewPropertyMap().get(
									CECProperty.CEC_STATE.name().trim());
					// Both the old and the new map must carry a CEC_STATE value for a refresh to
					// be considered; a missing value on either side skips straight to the pool
					// update.
					if (oldcecState != null && newcecState != null) {

						// Example: an old state of STATE_NO_CONNECTION with any different new
						// state triggers the refresh; both STATE_NO_CONNECTION, or any other old
						// state, only logs at FINEST.
						if (oldcecState.equals(CECState.STATE_NO_CONNECTION)
								&& !newcecState.equals(oldcecState)) {
							try {
								logger.log(Level.INFO,
										"old cec state is no connection and new state is"
												+ newcecState.toString());
								ResourceInstance si_ri = DPSMDataModelUtil
										.onlyInstance()
										.getExistingSoftwareInstallation(
												cecmtms);
								// Only an existing installation is updated; none is created here,
								// unlike on the connection path.
								if (si_ri != null) {
									DPSMDataModelUtil
											.onlyInstance()
											.getIManageableComponent(cecmtms);

									String firmwareLevel = DPSMDataModelUtil
											.onlyInstance().getFirmwareVersion(
													cecmtms);
									// The installation is written only when a firmware level is
									// found; a null level leaves it untouched.
									if (firmwareLevel != null) {
										// CHANGING VERSION PROPERTY
										si_ri.setProperty(new Property(
												"Version",
												firmwareLevel));
									
									ResourceCollection collection = new ResourceCollection();
									ResourceInstance[] resources = new ResourceInstance[] { si_ri };
									collection
											.setResources(
													"SoftwareInstallation",
													resources);
									Activator.getResourceCachingService()
											.updateResourceCollection(
													collection);
									}
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}

						} else {
							logger.log(Level.FINEST, "oldCecState is :: "
									+ oldcecState + " newCecState is :: "
									+ newcecState);
						}

					}

				} else {
					logger.log(Level.FINEST,
							"hmcNotificationEventImpl.getOldPropertyMap() is null:: ");
				}

			} else {
				logger.log(Level.FINEST,
						"hmcNotificationEventImpl is null:: ");
			}

			// Getting the primordial resource pool from data model
			ResourceInstance rp_ri = DPSMDataModelUtil.onlyInstance()
					.getExistingPrimordialResourcePool(cecmtms);

			// The pool update runs on every physical server modify for which a pool exists,
			// whatever the outcome of the state check above.
			if (rp_ri != null) {

				// Limit takes the installed processor count and Capacity the configurable count,
				// both read as Long; a missing key is passed on as a null value instead of
				// skipping the update.
				Long cec_installed_processors = (Long) (hmcNotificationEventImpl
						.getNewPropertyMap().get(
								CECProperty.CEC_INSTALLED_PROCESSORS.name()
										.trim()));
				Long
						cec_config_processors = (Long) (hmcNotificationEventImpl
								.getNewPropertyMap().get(
										CECProperty.CEC_CONFIGURABLE_PROCESSORS
												.name().trim()));

				try {
					rp_ri.setProperty(new Property(
							"Limit",
							cec_installed_processors));
					rp_ri.setProperty(new Property(
							"Capacity",
							cec_config_processors));
					ResourceCollection collection = new ResourceCollection();
					ResourceInstance[] resources = new ResourceInstance[] { rp_ri };
					collection
							.setResources(
									"ResourcePool",
									resources);
					Activator.getResourceCachingService().updateResourceCollection(
							collection);

				} catch (ResourceCollectionException resourceCollectionException) 
				{
					resourceCollectionException.printStackTrace();
				} catch (ResourceCachingException resourceCachingException) 
				{
					resourceCachingException.printStackTrace();
				}
			
			}
		}
		}
	}

	public String getName() {
		return "MESPEventConsumerImpl";
	}

	/**
	 * Method to subscribe the events.
	 */
	public void subscribeEvents() {
		// Subscribes this instance to nine event and entity pairs, each with a null third
		// argument. This set is wider than what the processor acts on: for example, controller
		// connection adds reach no handler there. A PEventException stops the remaining calls, so
		// a failure partway through leaves only the earlier pairs subscribed.
		PEventRoutingManager eventRoutingManager = PEventRoutingManager
				.onlyInstance();
		PEventRouter eventRouter;
		try
		{
			eventRouter = eventRoutingManager.getEventRouter();
			logger.log(Level.INFO, "subscribing events...");

			eventRouter.subscribe(PEventType.EVENT_ADD_OBJECT,
			PEntityType.TYPE_VIRTUAL_SERVER, null, this);
			eventRouter.subscribe(PEventType.EVENT_DELETE_OBJECT,
			PEntityType.TYPE_PHYSICAL_SERVER, null, this);
			eventRouter.subscribe(PEventType.EVENT_DELETE_OBJECT,
			PEntityType.TYPE_VIRTUAL_SERVER, null, this);
			eventRouter.subscribe(PEventType.EVENT_MODIFY_OBJECT,
			PEntityType.TYPE_PHYSICAL_SERVER,null, this);
			eventRouter.subscribe(PEventType.EVENT_MODIFY_OBJECT,
			PEntityType.TYPE_VIRTUAL_SERVER,null, this);
			eventRouter.subscribe(PEventType.EVENT_MODIFY_OBJECT,
			PEntityType.TYPE_PHYSICAL_FRAME,null, this);
			eventRouter.subscribe(PEventType.EVENT_MODIFY_OBJECT,
					PEntityType.TYPE_CONTROLLER_CONNECTION,null, this);
			
			eventRouter.subscribe(PEventType.EVENT_ADD_OBJECT,
					PEntityType.TYPE_CONTROLLER_CONNECTION,null, this);
			eventRouter.subscribe(PEventType.EVENT_DELETE_OBJECT,
					PEntityType.TYPE_CONTROLLER_CONNECTION,null, this);
			
			logger.log(Level.INFO, "Done subscribe");
		
		} catch (PEventException eventException)
		{
			eventException.printStackTrace();
		}
	}

	public void relationshipsAdded(RelationshipInstance[] added) {
	};

	public void relationshipsChanged(RelationshipInstance[] oldRelationships,
			RelationshipInstance[] newRelationships) {
	};

	public void relationshipsRemoved(RelationshipInstance[] removed) {
	};

	/**
	 * Completes the partition add flow begun in eventReceived, and cuts the SettingID of each new
	 * VirtualSystemSettings resource down to its first field.
	 */
	public void resourcesAdded(ResourceInstance[] resources) {
		logger.log(Level.INFO, "Entering resource added method ");
		for (int i = 0; i < resources.length; i++) {
			ResourceInstance resourceInstance = resources[i];
			// check the HMC resource for the resource type "Server"
			String resourceType = resourceInstance.getResourceType();
			logger.log(Level.INFO, "Resource Type is ::" + resourceType);
			if ("Server".equals(resourceType)) {
				logger.log(Level.INFO, "resource type is server...");
				//if the servers are virtual servers then execute the code
				Property isVirtualProp= resourceInstance.getProperty("Virtual");
				if (isVirtualProp == null) {
					logger.log(Level.INFO, "Can not get attribute isVirtual");

				}
				// The Virtual property must equal the string "true"; a Server resource without
				// that property is logged and skipped.
				if (isVirtualProp != null && isVirtualProp.getValue().equals("true")) {
					logger.log(Level.INFO, "virtual is true.....");
					Property lparNameProperty = resourceInstance
							.getProperty("Name");
					logger.log(Level.INFO, "Lpar Name is ::"
							+ lparNameProperty.getValue());
					try {
						// The parked event is looked up by the resource's trimmed Name but removed
						// by the event's own trimmed INTERNAL_NAME, so the entry is cleared only
						// when those values match.
						HMCNotificationPEventImpl hMCNotificationPEventImpl  = (HMCNotificationPEventImpl) 
								lpareventmap.get(lparNameProperty
									.getValue().trim());
						if(hMCNotificationPEventImpl!=null && hMCNotificationPEventImpl.getNewPropertyMap()!=null){
						String lparmtms = (String) (hMCNotificationPEventImpl.getNewPropertyMap().get(
								LPARProperty.INTERNAL_NAME.name().trim()));
						logger.log(Level.INFO, "Lpar mtms returned from map is ::"
								+ lparmtms);
						lpareventmap.remove(lparmtms.trim());
						logger.log(Level.FINEST,
								"lpareventmap length after removing "+lparmtms +"is ::" + lpareventmap.size());
						Map newpropmap=hMCNotificationPEventImpl.getNewPropertyMap();
						Property oidProperty = resourceInstance
								.getProperty("OID");
						String oidstr = oidProperty.getValue();
						logger.log(Level.INFO, "OID is ::" + oidstr);
						// The resource's OID is added under LparOID to the parked event's new
						// property map, so DPSMIEventConsumerImpl receives the add event together
						// with that OID.
						newpropmap.put("LparOID",oidstr);
						hMCNotificationPEventImpl.setNewPropertyMap(newpropmap);
						
						logger.log(Level.INFO, "calling DPSMIEvent Consumer......"+lparmtms+"::"+
								hMCNotificationPEventImpl.getEventType()+"::"+hMCNotificationPEventImpl.getEntityType());
						DPSMIEventConsumerImpl consumerImpl = new DPSMIEventConsumerImpl();
						consumerImpl.eventReceived(hMCNotificationPEventImpl);

						}
						else{
							logger.log(Level.INFO,"LPAR event map for "+lparNameProperty
								.getValue()+" or associated property name is null");
						}
						

					} catch (Exception ex) {
						// A failure on one resource is printed, and the loop goes on to the next
						// one.
						ex.printStackTrace();
					}

				}
			} else if ("VirtualSystemSettings"
					.equals(resourceType)) {
				logger.log(Level.INFO, "resource type is VirtualSystemSettings...");
				Property settingIDProperty = resourceInstance
						.getProperty("SettingID");
				logger.log(Level.INFO,"settingIDProperty is ::"+ settingIDProperty.getValue());
				String settingid = settingIDProperty.getValue();
				
				// Example: a SettingID of "ABC$1" is split on the literal dollar sign, and "ABC"
				// is written back through changeResource; a value with no dollar sign is written
				// back unchanged.
				String delims = "[$]";
				String[] fields = settingid.split(delims);
				String lpar_mtms=fields[0];
				logger.log(Level.INFO,"lpar_mtms in vss is ::"+lpar_mtms);

				try {
					// set the SettingID property of the resource instance to the LPAR MTMS
					resourceInstance.setProperty(new Property(
							"SettingID",
							lpar_mtms));
							
						
					Activator.getResourceCachingService().changeResource(resourceInstance);

				}catch(Exception ex){						
					ex.printStackTrace();
				}				
			
				}

			}
		}
		

	

	public void resourcesChanged(ResourceInstance[] oldri, ResourceInstance[] newri) {}
	;

	public void resourcesRemoved(ResourceInstance[] removed) {
	};

	/**
	 * Registers this instance with the caching service once per criteria, each time with the same
	 * third argument of 5; a failure on the first registration skips the second.
	 */
	private void registerResourceCachingListener() {
		logger.log(Level.INFO, "registerResourceCachingListener()");
		ResourceListCriteria criteria = getCriteria();
		ResourceListCriteria criteria1 = getCriteria1();
		try {

			Activator.getResourceCachingService().registerListener(this,
					criteria, 5);
			Activator.getResourceCachingService().registerListener(this,
					criteria1, 5);
		} catch (ResourceCachingException rce) {
			logger.log(Level.INFO, "registerResourceCachingListener()");
			rce.printStackTrace();
		} catch (Exception e) {
			logger.log(Level.INFO, "registerResourceCachingListener()");
			e.printStackTrace();
		}
	}

	/**
	 * Matches Server resources whose query also restricts PlatformManagerType to DPSM.
	 */
	private ResourceListCriteria getCriteria() {
		StringBuffer sb = new StringBuffer();
		sb.append("ObjectType='Server'");
		sb.append(" AND PlatformManagerType='DPSM'");
		logger.log(Level.FINEST,"sb.toString() :: " + sb.toString());
		ResourceFilter resourceFilter = new ResourceFilter(
				"Server");

		ResourceListCriteria resLC = new ResourceListCriteria();
		resLC.setResourceType("Server");
		resLC.setQueryString(sb.toString());
		resLC.addResourceFilter(resourceFilter);
		return resLC;

	}

	/**
	 * Matches all VirtualSystemSettings resources, with no further restriction in the query.
	 */
	private ResourceListCriteria getCriteria1() {
		StringBuffer sb = new StringBuffer();
		sb.append("ObjectType='VirtualSystemSettings'");
		logger.log(Level.FINEST,"sb.toString() :: " + sb.toString());
		ResourceFilter resourceFilter = new ResourceFilter(
				"VirtualSystemSettings");

		ResourceListCriteria resLC = new ResourceListCriteria();
		resLC.setResourceType("VirtualSystemSettings");
		resLC.setQueryString(sb.toString());
		resLC.addResourceFilter(resourceFilter);
		return resLC;

	}
	
		
	
	/**
	 * Method retrieves the FSP connection state from the event. 
	 */
	private String getFSPConnection(
			HMCNotificationPEventImpl hmcNotificationEventImpl) {

		String fscConnectionSate = null;
		if (hmcNotificationEventImpl.getNewPropertyMap() != null
				&& !hmcNotificationEventImpl.getNewPropertyMap().isEmpty()) {
			Map newPropertiesMap = hmcNotificationEventImpl.getNewPropertyMap();
			fscConnectionSate = (String) newPropertiesMap
					.get(FspConnectionProperty.STATE.name());

			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "FSP connection state = "
						+ fscConnectionSate);

			return fscConnectionSate;
		} else {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE,
						"Unable to get FSP connection state from lpar event");
		}
		return null;
	}

	/**
	 * Retrieves the CEC MTMS from the event
	 */
	private String getCECMTMSFromEvent(
			HMCNotificationPEventImpl hmcNotificationEventImpl) {

		// get CEC MTMS
		PEntityID entityID = hmcNotificationEventImpl.getEntityId();
		// Example: the entity ID "a/[X]/b" splits into three parts, and the second part, "X" once
		// both brackets are removed, is returned. An ID that is null or empty, that splits into
		// one part or into four or more, or whose second part is empty, as in "a//b", returns null
		// after a SEVERE log.
		if (entityID != null && entityID.getID() != null
				&& !entityID.getID().isEmpty()) {
			String[] entityIDFields = entityID.getID().split("/");
			if (entityIDFields != null
					&& (entityIDFields.length == 2 || entityIDFields.length == 3)) {
				String cecMTMS = entityIDFields[1];
				if (cecMTMS != null && !cecMTMS.isEmpty()) {
					if (cecMTMS.contains("["))
						cecMTMS = cecMTMS.replace("[", "");
					if (cecMTMS.contains("]"))
						cecMTMS = cecMTMS.replace("]", "");
					return cecMTMS;
				} else {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE,
								"Unable to get CEC MTMS from event, CEC MTMS is null or empty");
					return null;
				}
			} else {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(
							Level.SEVERE,
							"Unable to get CEC MTMS from event, split was not successful, length is "
									+ entityIDFields.length);
				return null;
			}
		} else {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE,
						"Unable to get CEC MTMS from event, entityId is null");

			return null;
		}

	}

}
