// Stand-in for the IBM toolkit's turbo listener base: what every request-family turbo listener answers before the
// toolkit hands it an edge or a nested request of a transaction type. Turbo listeners are registered as this type.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface ITurboEventListener {
	boolean edgeRequestsVisible(short tranId, String tranName);

	boolean nestedRequestsVisible(short tranId, String tranName);
}
