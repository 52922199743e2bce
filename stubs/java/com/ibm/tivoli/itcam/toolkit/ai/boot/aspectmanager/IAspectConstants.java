// Stand-in for the IBM toolkit's aspect constants. The collector implements it but reads none of its constants by
// name (their values are written out where they are used), so it is empty here.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface IAspectConstants {
}
