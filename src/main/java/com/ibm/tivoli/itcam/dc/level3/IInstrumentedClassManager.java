package com.ibm.tivoli.itcam.dc.level3;

/**
 *
 *         Manages instrumented classes for the entire server.
 */
public interface IInstrumentedClassManager
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public static final String ID = "@(#)92 1.2 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/level3/IInstrumentedClassManager.java, am_ppe.probe, itcam61_refresh, 20071106122007 4/11/07 18:42:54";
    public static final String MAINT = "@(#) 154586,PK43084";
    /**
     * Gets an IInstrumentedClass object for a given method Id
     * @param methodId
     * @param callerCL
     * @return an IInstrumentedClass object
     */
    public IInstrumentedClass getInstrumentedClassForMethodId(int methodId, Class callerCL);
}
