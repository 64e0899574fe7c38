// Stand-in for the core runtime server's discovery, CEC and frame managers, which report on hardware these machines lack; they answer from the in-memory elements.
package standin.coreruntime;

import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.CECPartitionNameProperty;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.api.keys.ConnectionStatus;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.keys.FspConfigProperty;
import com.ibm.dpsm.api.keys.FspRedundantFspProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.api.ops.FrameManagement;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * The discovery, CEC and frame managers of a {@link CoreRuntime}. Queries name properties by their
 * key constants' names; a requested property the element lacks comes back with a null value.
 * Unknown elements raise InvalidIDException, unknown property names InvalidParameterException, and
 * every query raises RemoteException while the core runtime does not run.
 */
final class HardwareManagement implements DiscoveryManagement, CECManagement, FrameManagement {

	private final CoreRuntime runtime;

	HardwareManagement(CoreRuntime runtime) {
		this.runtime = runtime;
	}

	@Override
	public ElementID[] getCECs() throws RemoteException, SystemException {
		runtime.checkRunning();
		return ids(runtime.select(id -> id.getElementType() == ElementType.TYPE_PHYSICAL_SERVER));
	}

	@Override
	public ElementID[] getFrames() throws RemoteException, SystemException {
		runtime.checkRunning();
		return ids(runtime.select(id -> CoreRuntime.isFrame(id.getElementType())));
	}

	/** The state code (digits only) and IP address of each controller connection to the CEC or frame. */
	@Override
	public PropertySet<ConnectionStatus>[] getConnectionState(ElementID id)
			throws RemoteException, InvalidIDException, SystemException {
		runtime.checkRunning();
		CoreRuntime.Stored system = runtime.find(id);
		if (system == null || !(system.id().getElementType() == ElementType.TYPE_PHYSICAL_SERVER
				|| CoreRuntime.isFrame(system.id().getElementType()))) {
			throw new InvalidIDException("No CEC or frame " + id);
		}
		List<PropertySet<ConnectionStatus>> out = new ArrayList<>();
		for (CoreRuntime.Stored c : connectionsOf(system.id())) {
			Serializable state = value(c, ConnectionProperty.STATE.name());
			if (state == null) {
				continue;
			}
			Serializable ip = value(c, ConnectionProperty.IPADDRESS.name());
			PropertySet<ConnectionStatus> status = new PropertySet<>();
			status.add(ConnectionStatus.PROP_CONN_STATE, state.toString().replaceAll("^\\D+|\\D+$", ""));
			status.add(ConnectionStatus.PROP_IP_ADDR, ip != null ? ip : c.id().getObjectID());
			out.add(status);
		}
		return array(out);
	}

	@Override
	public String getLparName(ElementID cecId, String lparId)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException {
		CoreRuntime.Stored lpar = lpar(cec(cecId), lparId);
		Serializable name = value(lpar, LPARProperty.NAME.name());
		return name == null ? null : name.toString();
	}

	@Override
	public PropertySet<CECProperty> getCECProperties(ElementID cecId, String[] propertyNames)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException {
		return project(cec(cecId), CECProperty.class, propertyNames);
	}

	@Override
	public PropertySet<CECPartitionNameProperty>[] getPartitionNames(ElementID cecId)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException {
		List<PropertySet<CECPartitionNameProperty>> out = new ArrayList<>();
		for (CoreRuntime.Stored lpar : lparsOf(cec(cecId))) {
			PropertySet<CECPartitionNameProperty> names = new PropertySet<>();
			names.add(CECPartitionNameProperty.LPAR_INTERNAL_NAME, lpar.id().getInternalID());
			out.add(names);
		}
		return array(out);
	}

	@Override
	public PropertySet<LPARProperty>[] getLPARProperties(ElementID cecId, String[] lparIds, String[] propertyNames)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException {
		CoreRuntime.Stored cec = cec(cecId);
		List<CoreRuntime.Stored> lpars = new ArrayList<>();
		if (lparIds == null) {
			lpars.addAll(lparsOf(cec));
		} else {
			for (String lparId : lparIds) {
				lpars.add(lpar(cec, lparId));
			}
		}
		List<PropertySet<LPARProperty>> out = new ArrayList<>();
		for (CoreRuntime.Stored lpar : lpars) {
			out.add(project(lpar, LPARProperty.class, propertyNames));
		}
		return array(out);
	}

	/**
	 * One service processor configuration per controller connection of the CEC (at least one),
	 * each with the CEC's FSP_FIRMWARE_VERISON as its official firmware level.
	 */
	@Override
	public PropertySet<FspRedundantFspProperty> getRedundantFspProperties(ElementID cecId)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException {
		CoreRuntime.Stored cec = cec(cecId);
		Serializable level = value(cec, CECProperty.FSP_FIRMWARE_VERISON.name());
		List<PropertySet<FspConfigProperty>> configs = new ArrayList<>();
		int fsps = Math.max(1, connectionsOf(cec.id()).size());
		for (int i = 0; i < fsps; i++) {
			PropertySet<FspConfigProperty> config = new PropertySet<>();
			config.add(FspConfigProperty.PROP_OFFICIAL_FIRMWARE_LEVEL, level);
			configs.add(config);
		}
		PropertySet<FspRedundantFspProperty> out = new PropertySet<>();
		out.add(FspRedundantFspProperty.PROP_FSP_CONFIG_DATA, array(configs));
		return out;
	}

	@Override
	public PropertySet<FrameProperty> getFrameProperties(ElementID frameId)
			throws RemoteException, InvalidIDException, SystemException {
		runtime.checkRunning();
		CoreRuntime.Stored frame = runtime.find(frameId);
		if (frame == null || !CoreRuntime.isFrame(frame.id().getElementType())) {
			throw new InvalidIDException("No frame " + frameId);
		}
		try {
			return project(frame, FrameProperty.class, null);
		} catch (InvalidParameterException e) {
			throw new IllegalStateException(e);
		}
	}

	private CoreRuntime.Stored cec(ElementID cecId) throws RemoteException, InvalidIDException {
		runtime.checkRunning();
		CoreRuntime.Stored cec = runtime.find(cecId);
		if (cec == null || cec.id().getElementType() != ElementType.TYPE_PHYSICAL_SERVER) {
			throw new InvalidIDException("No CEC " + cecId);
		}
		return cec;
	}

	private CoreRuntime.Stored lpar(CoreRuntime.Stored cec, String lparId) throws InvalidIDException {
		CoreRuntime.Stored lpar = lparId == null ? null
				: runtime.find(new ElementID(cec.id().getSystemID(), lparId, ElementType.TYPE_VIRTUAL_SERVER));
		if (lpar == null) {
			throw new InvalidIDException("No LPAR " + lparId + " on CEC " + cec.id());
		}
		return lpar;
	}

	private List<CoreRuntime.Stored> lparsOf(CoreRuntime.Stored cec) {
		String mtms = cec.id().getInternalID();
		return runtime.select(id -> id.getElementType() == ElementType.TYPE_VIRTUAL_SERVER && id.getLparID() != null
				&& id.getInternalID().equals(id.getLparID() + "*" + mtms));
	}

	private List<CoreRuntime.Stored> connectionsOf(ElementID system) {
		String mtms = system.getSystemID().trim();
		return runtime.select(id -> id.getElementType() == ElementType.TYPE_CONTROLLER_CONNECTION
				&& id.getSystemID().trim().equals(mtms));
	}

	/** The element's named properties (all key constants when names is null) as a set keyed by K. */
	private static <K extends Enum<K>> PropertySet<K> project(CoreRuntime.Stored element, Class<K> keys,
			String[] names) throws InvalidParameterException {
		PropertySet<K> out = new PropertySet<>();
		if (names == null) {
			for (K key : keys.getEnumConstants()) {
				out.add(key, value(element, key.name()));
			}
			return out;
		}
		for (String name : names) {
			K key;
			try {
				key = Enum.valueOf(keys, name == null ? "" : name.trim());
			} catch (IllegalArgumentException e) {
				throw new InvalidParameterException("Unknown " + keys.getSimpleName() + ": " + name);
			}
			out.add(key, value(element, key.name()));
		}
		return out;
	}

	private static Serializable value(CoreRuntime.Stored element, String name) {
		PropertyPair pair = element.properties().get(name);
		return pair == null ? null : pair.getValue();
	}

	private static ElementID[] ids(List<CoreRuntime.Stored> elements) {
		ElementID[] out = new ElementID[elements.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = elements.get(i).id();
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static <K extends Enum<K>> PropertySet<K>[] array(List<PropertySet<K>> sets) {
		return sets.toArray(new PropertySet[0]);
	}
}
