/*
 * Keeps a registry of transformers keyed by a "from-->to" string and runs the matching one on a
 * PInstance. Construction fills the registry with the helper's three built-in transformers, and
 * onlyInstance returns a lazily created shared instance. transformInstance checks its arguments,
 * looks up the transformer through getDataModelTransformer, and wraps any failure in a
 * DataModelException that carries a reason. The registry map is static, so every instance reads
 * and writes the same entries.
 */
package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.datamodel.api.DataModelManager;
import com.ibm.dpsm.datamodel.api.DataModelTransformer;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.api.exception.DataModelExceptionReason;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 
 * This is the main central class that manages all the data model transformers
 * 
 * It uses @link{DataModelManagerImplHelper} to get the transformers
 * </pre>
 */
public class DataModelManagerImpl implements DataModelManager {

	private static final String CLASS_NAME = DataModelManagerImpl.class.getName();

	/**
	 * Set lazily by onlyInstance. The constructor is public, so other instances can still be made,
	 * and each one registers the built-in transformers again in the shared static map.
	 */
	private static DataModelManagerImpl self = null;
	/**
	 * It maps between the String(of "String1"+"-->"+"String2") to the
	 * DataModelTransformer Key: String(of "String1"+"-->"+"String2") Value:
	 * DataModelTransformer
	 */
	private static HashMap<String, DataModelTransformer> transformerMap = new HashMap<String, DataModelTransformer>();

	private static final Loggable logger = IDPSMService.LogService.getLogger(CLASS_NAME);
	private DataModelManagerImplHelper dataModelManagerImplHelper = DataModelManagerImplHelper.onlyInstance();

	public DataModelManagerImpl() {
		init();
	}

	/**
	 * Each non-null helper transformer is registered under its own from and to types. A null one
	 * is skipped without error, so a later lookup for that pair fails with
	 * DATAMODEL_TRANSFORMER_NOT_AVAILABLE.
	 */
	private void init() {
		logger.entering("Data Manager Impl initializing... ");

		// adding PhysicalFrame to PowerUnit
		DataModelTransformer frameTransformer = dataModelManagerImplHelper.getPhysicalFrameToPowerUnitTransformer();

		// adding CEC to Physical_Server
		DataModelTransformer cecTransformer = dataModelManagerImplHelper.getCECToServerTransformer();

		// adding LPAR2VirtualServerTransformer transformer
		DataModelTransformer lparTransformer = dataModelManagerImplHelper.getLparToVirtualServerTransformer();

		if (frameTransformer != null) {
			setDataModelTransformer(frameTransformer.getFromResourceType(), frameTransformer.getToResourceType(), frameTransformer);
			// A rebuild event names the frame a power unit frame, which transforms the same way.
			setDataModelTransformer(frameTransformer.getFromResourceType(), PEntityType.TYPE_POWERUNIT_FRAME.makeResourceType(), frameTransformer);
			if (logger.isLoggable(Loggable.Level.INFO)) {
				logger.log(Loggable.Level.INFO,
						"Data Model Transformer (" + frameTransformer.getFromResourceType() + ") --> (" + frameTransformer.getToResourceType() + ") added. ");
			}
		}

		if (cecTransformer != null) {
			setDataModelTransformer(cecTransformer.getFromResourceType(), cecTransformer.getToResourceType(), cecTransformer);
			if (logger.isLoggable(Loggable.Level.INFO)) {
				logger.log(Loggable.Level.INFO, "Data Model Transformer (" + cecTransformer.getFromResourceType() + ") --> (" + cecTransformer.getToResourceType()
						+ ") added. ");
			}
		}

		if (lparTransformer != null) {
			setDataModelTransformer(lparTransformer.getFromResourceType(), lparTransformer.getToResourceType(), lparTransformer);
			if (logger.isLoggable(Loggable.Level.INFO)) {
				logger.log(Loggable.Level.INFO, "Data Model Transformer (" + lparTransformer.getFromResourceType() + ") --> (" + lparTransformer.getToResourceType()
						+ ") added. ");
			}
		}

		logger.exiting("Data Manager Impl Initialized... ");

	}

	/**
	 * Synchronized on the class, so concurrent first calls through this method create only one
	 * instance.
	 */
	public synchronized static DataModelManagerImpl onlyInstance() {
		if (self == null) {
			self = new DataModelManagerImpl();
		}
		return self;
	}

	/**
	 * {@link DataModelManager#transformInstance(PInstance, String)}
	 */
	@Override
	public PInstance transformInstance(PInstance fromInstance, String toType) throws DataModelException {

		if (logger.isLoggable(Loggable.Level.FINE)) {
			// This runs before the null checks, so it reads the type only when fromInstance is
			// non-null.
			logger.log(Loggable.Level.FINE, "Data Transforming fromType --> toType (" + (fromInstance == null ? null : fromInstance.getType()) + " --> " + toType + ")");
		}
		
		// The three null checks run in order and each throws DATAMODEL_TRANSFORM_INPUT_ERROR, so a
		// null fromInstance is reported before its type or toType is examined.
		if (fromInstance == null) {
			throw new DataModelException("The parameter fromInstance:PInstance of DataModelManagerImpl::transformInstance can not be null.",
					DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
		}

		else if (fromInstance.getType() == null) {
			throw new DataModelException("The parameter fromInstance.getType:String of DataModelManagerImpl::transformInstance can not be null.",
					DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
		}
		
		else if (toType == null) {
			throw new DataModelException("The parameter toType:String of DataModelManagerImpl::transformInstance can not be null.",
					DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
		}

		// The key is built from the instance's current type, which must exactly match a registered
		// from type; a type that differs only in case or spacing finds nothing.
		DataModelTransformer transformer = getDataModelTransformer(fromInstance.getType(), toType);

		if (transformer == null) {
			throw new DataModelException("Transformer of " + fromInstance.getType() + " --> " + toType + " doesn't exist. ",
					DataModelExceptionReason.DATAMODEL_TRANSFORMER_NOT_AVAILABLE);
		}
		logger.log(Loggable.Level.FINE, "Got the DataModelTransformer::" + transformer.toString());

		PInstance toInstance = null;
		// A failure inside transform is thrown on as DATAMODEL_TRANSFORM_ERROR.
		try {
			// Any exception, checked or unchecked, is wrapped, including a DataModelException
			// thrown by the transformer, so callers see the original only as the cause.
			toInstance = transformer.transform(fromInstance);
		} catch (Exception e) {
			throw new DataModelException("Transforming " + fromInstance.getType() + " --> " + toType + " failed. ", e,
					DataModelExceptionReason.DATAMODEL_TRANSFORM_ERROR);
		}

		if (logger.isLoggable(Loggable.Level.FINE)) {
			logger.log(Loggable.Level.FINE, "Not logging now");
		}
		return toInstance;
	}

	/**
	 * {@link DataModelManager#transformProps(String, Map, String)}
	 */
	public Map<String, Object> transformProps(String fromType, Map<String, Object> fromProps, String toType) throws DataModelException {
		return null;
	}

	/**
	 * {@link DataModelManager#getDataModelTransformer(String, String)}
	 */
	@Override
	public DataModelTransformer getDataModelTransformer(String fromResourceType, String toResourceType) {
		// Keys are plain concatenations, e.g. from "A" and to "B" give "A-->B"; a null type
		// becomes the text "null", as in "null-->B".
		String id = fromResourceType + "-->" + toResourceType;
		return transformerMap.get(id);
	}

	/**
	 * {@link DataModelManager#setDataModelTransformer(String, String, DataModelTransformer)}
	 */
	@Override
	public void setDataModelTransformer(String fromResourceType, String toResourceType, DataModelTransformer transformer) {
		String id = fromResourceType + "-->" + toResourceType;
		// A second registration for the same pair replaces the earlier transformer. A null
		// transformer is stored as well, and transformInstance then treats it like an absent one.
		transformerMap.put(id, transformer);
	}
}
