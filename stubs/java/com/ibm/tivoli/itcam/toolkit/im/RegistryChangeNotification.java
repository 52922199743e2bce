// Stand-in for the IBM toolkit's identity-manager notification that an application changed the identity registry:
// which application, the kind of change, and the changed entries.
package com.ibm.tivoli.itcam.toolkit.im;

import java.util.Map;

import javax.management.Notification;

public class RegistryChangeNotification extends Notification {
	private final String modifyingApplication;
	private final int modificationType;
	private final Map modificationMap;

	public RegistryChangeNotification(String type, Object source, long sequenceNumber, String modifyingApplication,
			int modificationType, Map modificationMap) {
		super(type, source, sequenceNumber);
		this.modifyingApplication = modifyingApplication;
		this.modificationType = modificationType;
		this.modificationMap = modificationMap;
	}

	public String getModifyingApplication() {
		return modifyingApplication;
	}

	public int getModificationType() {
		return modificationType;
	}

	public Map getModificationMap() {
		return modificationMap;
	}
}
