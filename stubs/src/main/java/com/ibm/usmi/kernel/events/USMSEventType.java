// Stand-in for the host server's event kernel: an event type (family and qualifiers).
package com.ibm.usmi.kernel.events;

import com.ibm.usmi.services.events.IEventType;
import java.util.Locale;

/**
 * An event type {@code Family.Component.Condition[.Value]}: a family and its qualifiers, the
 * first qualifier being the component type and the second the condition type.
 */
public class USMSEventType implements IEventType {
	private final String family;
	private final String[] qualifiers;

	/**
	 * Creates an event type. The locale and the last argument are not used by this stand-in.
	 *
	 * @throws USMSEventException if the family is empty or a qualifier is null
	 */
	public USMSEventType(String family, String[] qualifiers, Locale locale, Object unused) throws USMSEventException {
		if (family == null || family.isEmpty()) {
			throw new USMSEventException("An event type needs a family");
		}
		this.family = family;
		this.qualifiers = qualifiers == null ? new String[0] : qualifiers.clone();
		for (String q : this.qualifiers) {
			if (q == null) {
				throw new USMSEventException("Null qualifier in event type " + family);
			}
		}
	}

	@Override
	public String getFamily() {
		return family;
	}

	/** Returns the qualifier at that position, or null if there is none. */
	String qualifier(int index) {
		return index < qualifiers.length ? qualifiers[index] : null;
	}

	@Override
	public String toString() {
		return qualifiers.length == 0 ? family : family + "." + String.join(".", qualifiers);
	}
}
