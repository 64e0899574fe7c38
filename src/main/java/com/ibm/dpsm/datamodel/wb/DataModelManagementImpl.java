/*
 * Translates between element IDs, machine-type-model-serial (MTMS) strings and manageable-element
 * GUIDs, and reports operating and detailed states, either read from stored elements or converted
 * from raw CEC, partition and frame states. A single lazily created instance is handed out by
 * onlyInstance. Each GUID-based lookup goes through getME, which asks the element service from
 * Activator for the element and requires exactly one match. getElementID and getMTMS then read
 * properties off that element, while getGUID parses an MTMS string and asks DPSMDataModelUtil for
 * a matching server or power unit. The resync methods delegate to DPSMDataModelUtil and its static
 * RESYNC_MAP.
 */
package com.ibm.dpsm.datamodel.wb;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.DetailedState;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.data.PrimaryState;
import com.ibm.dpsm.api.data.ResyncDataModelState;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.ops.DataModelManagement;
import com.ibm.dpsm.api.util.StateConverter;
import com.ibm.dpsm.datamodel.util.DPSMDataModelUtil;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.event.util.DPSMEventUtil;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.usmi.properties.OperatingStateProperty;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataModelManagementImpl implements DataModelManagement {

	/**
	 * Shared instance, created on the first onlyInstance call and kept for the life of the class;
	 * main constructs its own instance instead of using this one.
	 */
	private static DataModelManagementImpl self = null;
	/**
	 * The logger is named after the package of DPSMEventUtil, not after this class's package.
	 */
	private static final String PACKAGE_NAME = DPSMEventUtil.class.getPackage().getName();
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

	private DataModelManagementImpl() {
	}

	/**
	 * Synchronized so that two threads making the first call at the same time still end up with
	 * one shared instance.
	 */
	public static synchronized DataModelManagementImpl onlyInstance() {
		if (self == null) {
			self = new DataModelManagementImpl();
		}
		return self;
	}

	@Override
	public ResyncDataModelState getDataModelResyncState(ElementID elementID) throws RemoteException, SystemException {
		// Calls onlyInstance before reading the static RESYNC_MAP; the returned instance itself is
		// not used here.
		DPSMDataModelUtil.onlyInstance();
		// Resync state is keyed by system ID alone, so every element with the same system ID
		// reports the same entry.
		return DPSMDataModelUtil.RESYNC_MAP.get(elementID.getSystemID());

	}

	@Override
	public void resyncDataModelAndRepository(ElementID elementId) throws RemoteException, SystemException {
		DPSMDataModelUtil.onlyInstance().resynchByElementID(elementId);

	}

	/**
	 * Virtual servers are looked up by their internal ID and every other type by system ID; either
	 * string is handed to getGUID(String), which only resolves it if it has the three- or
	 * four-part MTMS shape.
	 */
	public String getGUID(ElementID elementId) throws RemoteException, InvalidIDException, SystemException {
		ElementType elementType = elementId.getElementType();
		String objId = new String();

		if (elementType.equals(ElementType.TYPE_VIRTUAL_SERVER))
			objId = elementId.getInternalID();
		else {
			objId = elementId.getSystemID();
		}
		return getGUID(objId);

	}

	/**
	 * Builds the ID string with getMTMS, then picks the element type from ObjectType and, for
	 * servers, Virtual; for example, ObjectType "Server" with Virtual "true" gives a
	 * virtual-server ID around "vmid*type-model*serial", and any type other than Server or
	 * PowerUnit raises InvalidIDException.
	 */
	public ElementID getElementID(String guid) throws RemoteException, InvalidIDException, SystemException {
		String mtms = getMTMS(guid);
		IManageableElement me = getME(guid);
		Property resourceTypeProp = me.getProperty("ObjectType", Locale.getDefault());
		if (resourceTypeProp == null) {
			throw new RemoteException("Can not get attribute " + "ObjectType" + " for GUID " + guid);
		}
		if (resourceTypeProp.getValue().equals("Server")) {
			Property isVirtualProp = me.getProperty("Virtual", Locale.getDefault());
			if (isVirtualProp == null) {
				throw new RemoteException("Can not get attribute " + "isVirtual" + " for GUID " + guid);
			} else {
				// Virtual is compared here as the text of getValue, whereas getMTMS reads the same
				// property as a Boolean value object.
				if (isVirtualProp.getValue().equals("false")) {
					return new ElementID(mtms, ElementType.TYPE_PHYSICAL_SERVER);
				} else if (isVirtualProp.getValue().equals("true")) {
					return new ElementID(mtms, ElementType.TYPE_VIRTUAL_SERVER);
				} else {
					throw new RemoteException("The attribute '" + "Virtual" + "' of GUID " + guid
							+ " is not boolean value, but " + isVirtualProp.getValue());
				}
			}
		} else if (resourceTypeProp.getValue().equals("PowerUnit")) {
			return new ElementID(mtms, ElementType.TYPE_POWERUNIT_FRAME);
		} else {
			throw new InvalidIDException("Currently the API doesn't support to get ElementID from a resource type "
					+ resourceTypeProp.getValue());
		}
	}

	/**
	 * Requests five properties in one call, fills each local by property name, and rejects any
	 * value whose object type is not the one expected.
	 */
	public String getMTMS(String guid) throws RemoteException, InvalidIDException, SystemException {

		IManageableElement me = getME(guid);

		ArrayList<String> args = new ArrayList<String>();
		args.add("MachineType");
		args.add("Model");
		args.add("SerialNumber");
		args.add("VMID");
		args.add("Virtual");

		List<Property> props = me.getProperties(args, Locale.getDefault());
		String machineType = null;
		String model = null;
		String serialNumber = null;
		String vmid = null;
		Boolean virtual = null;
		for (int i = 0; i < props.size(); i++) {
			Property prop = props.get(i);
			if (prop.getName().equals("MachineType")) {
				if (prop.getValueObject() instanceof String)
					machineType = (String) prop.getValueObject();
				else
					throw new RemoteException("The returned " + "MachineType" + " is not of type String, but "
							+ prop.getValueObject().getClass());
			} else if (prop.getName().equals("Model")) {
				if (prop.getValueObject() instanceof String)
					model = (String) prop.getValueObject();
				else
					throw new RemoteException("The returned " + "Model" + " is not of type String, but "
							+ prop.getValueObject().getClass());
			} else if (prop.getName().equals("SerialNumber")) {
				if (prop.getValueObject() instanceof String)
					serialNumber = (String) prop.getValueObject();
				else
					throw new RemoteException("The returned " + "Serial_Number" + " is not of type String, but "
							+ prop.getValueObject().getClass());
			} else if (prop.getName().equals("VMID")) {
				if (prop.getValueObject() instanceof String)
					vmid = (String) prop.getValueObject();
				else
					throw new RemoteException("The returned " + "VMID" + " is not of type String, but "
							+ prop.getValueObject().getClass());
			} else if (prop.getName().equals("Virtual")) {
				if (prop.getValueObject() instanceof Boolean)
					virtual = (Boolean) prop.getValueObject();
				else
					throw new RemoteException("The returned " + "Virtual" + " is not of type Boolean, but "
							+ prop.getValueObject().getClass());
			} else {
				// Any property name outside the five requested aborts the whole lookup rather than
				// being skipped.
				throw new RemoteException("Unknown return properties: " + prop.getName() + " " + prop.getValue());
			}
		}
		// Machine type, model and serial are required; VMID and Virtual may be absent, which is
		// fine for a physical element.
		if (machineType == null)
			throw new RemoteException(
					"MachineType for GUID (" + guid + ") is null. Can't return the MTMS. ");
		if (model == null)
			throw new RemoteException("Model for GUID (" + guid + ") is null. Can't return the MTMS. ");
		if (serialNumber == null)
			throw new RemoteException(
					"Serial_Number for GUID (" + guid + ") is null. Can't return MTMS.");

		// Virtual missing or false yields the physical form; for example, type 9119, model MHE,
		// serial 1234567 gives "9119-MHE*1234567", and with Virtual true and VMID 5 it gives
		// "5*9119-MHE*1234567".
		if (virtual != null && virtual.equals(Boolean.TRUE)) {
			if (vmid != null)
				return vmid + "*" + machineType + "-" + model + "*" + serialNumber;
			else
				throw new RemoteException(
						"Virtual of GUID (" + guid + ") is true and VMID is null. Can't return MTMS.");
		} else
			return machineType + "-" + model + "*" + serialNumber;

	}

	/**
	 * Returns null when nothing matches, when the match is not an IManageableEndpoint, or when
	 * splitting gives anything other than three or four fields, which happens if a part itself
	 * contains '-' or '*'.
	 */
	public String getGUID(String mtms) throws RemoteException, InvalidIDException, SystemException {
		// MTMS is "type-model*serial", or "vmid*type-model*serial" for a virtual server
		String[] fields = mtms.split("\\-|\\*");
		if (fields.length == 3) {
			String machineType = fields[0];
			String model = fields[1];
			String serialNum = fields[2];
			// With three fields a physical server is tried first, and the power-unit lookup runs
			// only if that gives no endpoint.
			IManageableElement me = DPSMDataModelUtil.onlyInstance().getPhysicalServerByMTMS(machineType, model,
					serialNum);
			if (me != null && me instanceof IManageableEndpoint) {
				return me.getGUID();
			} else {
				me = DPSMDataModelUtil.onlyInstance().getPowerUnitByMTMS(machineType, model, serialNum);
				if (me != null && me instanceof IManageableEndpoint) {
					return me.getGUID();
				}
			}
		} else if (fields.length == 4) {
			String vmid = fields[0];
			String machineType = fields[1];
			String model = fields[2];
			String serialNum = fields[3];
			IManageableElement me = DPSMDataModelUtil.onlyInstance().getVirtualServerByMTMS(machineType, model,
					serialNum, vmid);
			if (me != null && me instanceof IManageableEndpoint)
				return me.getGUID();
		}

		return null;
	}

	/**
	 * These six GUID-based getters share just two code paths and never check the element's type,
	 * so, for example, getPowerUnitOperatingState on a server GUID returns the server's state.
	 */
	public OperatingStateProperty getServerOperatingState(String guid) throws RemoteException, SystemException {
		return getOperatingState(guid);
	}

	public OperatingStateProperty getVirtualServerOperatingState(String guid) throws RemoteException, SystemException {
		return getOperatingState(guid);
	}

	public OperatingStateProperty getPowerUnitOperatingState(String guid) throws RemoteException, SystemException {
		return getOperatingState(guid);
	}

	public String getServerDetailedState(String guid) throws RemoteException, SystemException {
		return getDetailedState(guid);
	}

	public String getVirtualServerDetailedState(String guid) throws RemoteException, SystemException {
		return getDetailedState(guid);
	}

	public String getPowerUnitDetailedState(String guid) throws RemoteException, SystemException {
		return getDetailedState(guid);
	}

	/**
	 * Maps the CEC state to a primary state and wraps its integer code; if the property cannot be
	 * built, the stack trace is printed and null is returned, so callers must handle null.
	 */
	public OperatingStateProperty getServerOperatingState(CECState cecState) throws RemoteException, SystemException {

		PrimaryState primaryState = StateConverter.getCecPrimaryState(cecState);
		Integer operatingState = primaryState.getState();
		OperatingStateProperty cecoperatingstateprop = null;
		try {
			cecoperatingstateprop = new OperatingStateProperty(Integer.valueOf(operatingState.intValue()),
					Locale.getDefault(), null);
		} catch (ResourceCollectionException e) {
			e.printStackTrace();
		}

		return cecoperatingstateprop;
	}

	/**
	 * Same wrapping as the CEC variant, using the partition-to-primary-state conversion, and also
	 * yields null when construction fails.
	 */
	public OperatingStateProperty getVirtualServerOperatingState(PartitionState partitionState)
			throws RemoteException, SystemException {

		PrimaryState primaryState = StateConverter.getLparPrimaryState(partitionState);
		Integer operatingState = primaryState.getState();
		OperatingStateProperty lparoperatingstateprop = null;
		try {
			lparoperatingstateprop = new OperatingStateProperty(Integer.valueOf(operatingState.intValue()),
					Locale.getDefault(), null);
		} catch (ResourceCollectionException e) {
			e.printStackTrace();
		}

		return lparoperatingstateprop;
	}

	/**
	 * Same wrapping for frames, with the same null result when construction fails.
	 */
	public OperatingStateProperty getPowerUnitOperatingState(FrameState frameState)
			throws RemoteException, SystemException {

		PrimaryState primaryState = StateConverter.getFramePrimaryState(frameState);
		Integer operatingState = primaryState.getState();
		OperatingStateProperty frameoperatingstateprop = null;
		try {
			frameoperatingstateprop = new OperatingStateProperty(Integer.valueOf(operatingState.intValue()),
					Locale.getDefault(), null);
		} catch (ResourceCollectionException e) {
			e.printStackTrace();
		}

		return frameoperatingstateprop;
	}

	/**
	 * The defragmentation state is passed to the converter together with the CEC state, so it can
	 * change the reported detailed state.
	 */
	public String getServerDetailedState(CECState cecState, Short defragState)
			throws RemoteException, SystemException {

		DetailedState detailedState = StateConverter.getCecDetailedState(defragState, cecState);
		return detailedState.toString();
	}

	/**
	 * Uses only StateConverter and no stored element, so it works even when the element service is
	 * unavailable.
	 */
	public String getVirtualServerDetailedState(PartitionState partitionState) throws RemoteException, SystemException {

		DetailedState detailedState = StateConverter.getLparDetailedState(partitionState);
		return detailedState.toString();
	}

	/**
	 * Frame counterpart of the partition conversion; the result is the DetailedState's toString
	 * text.
	 */
	public String getPowerUnitDetailedState(FrameState frameState) throws RemoteException, SystemException {

		DetailedState detailedState = StateConverter.getFrameDetailedState(frameState);
		return detailedState.toString();
	}

	/**
	 * Returns the property's display value for the default locale, not its raw value; a missing
	 * DetailedState property raises RemoteException.
	 */
	public String getDetailedState(String guid) throws RemoteException, SystemException {

		IManageableElement me = getME(guid);
		Property detailedStateProperty = me.getProperty("DetailedState", Locale.getDefault());
		if (detailedStateProperty == null) {
			throw new RemoteException("Can not get attribute " + "DetailedState" + " for GUID " + guid);
		}
		return detailedStateProperty.getDisplayValue();

	}

	/**
	 * Anything other than an OperatingStateProperty, including a missing property, raises
	 * RemoteException naming the returned class, or "null".
	 */
	public OperatingStateProperty getOperatingState(String guid) throws RemoteException, SystemException {
		IManageableElement me = getME(guid);
		Property operatingStateProperty = me.getProperty("OperatingState", Locale.getDefault());
		if (operatingStateProperty instanceof OperatingStateProperty) {
			return (OperatingStateProperty) operatingStateProperty;
		} else {
			throw new RemoteException("The remote return is not instance of OperatingStateProperty. "
					+ (operatingStateProperty == null ? null : operatingStateProperty.getClass().getName()));
		}
	}

	/**
	 * Throws SystemException when the element service is not available, and RemoteException
	 * when the GUID matches no element or more than one.
	 */
	private IManageableElement getME(String guid) throws RemoteException, SystemException {
		// The service is fetched on every call rather than cached, so its availability is checked
		// again for each lookup.
		IManageableElementService iManageableElementService = Activator.getIManageableElementService();
		if (iManageableElementService == null) {
			logger.log(Loggable.Level.SEVERE, "Manageable Element Service is not available.");
			throw new SystemException("Manageable Element Service is not available.");
		}
		List<IManageableElement> manageableElements = iManageableElementService.getByGUID(guid);
		if (manageableElements == null || manageableElements.size() == 0) {
			throw new RemoteException("Can not find ME with GUID " + guid);
		} else if (manageableElements.size() > 1) {
			throw new RemoteException("Found more than one ME with GUID " + guid);
		}
		// At this point the list holds exactly one element.
		return manageableElements.get(0);

	}

	/**
	 * Prints the detailed state for a partition in STATE_OPEN_FIRMWARE; this path needs only
	 * StateConverter, so it runs without the element service.
	 */
	public static void main(String[] args) throws Exception {
		DataModelManagementImpl dataModelManagementImpl = new DataModelManagementImpl();
		System.out.println(
				dataModelManagementImpl.getVirtualServerDetailedState(PartitionState.STATE_OPEN_FIRMWARE));

	}

}
