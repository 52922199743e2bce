// Stand-in for the IBM toolkit's listener of a WeakRefHashMap: told the token and data object of an entry whose
// key was collected.
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

public interface WeakReferenceDeleteListener {
	void notifyKeyDeleted(long token, Object dataObject);
}
