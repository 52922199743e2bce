/*
 * Declares the remote login contract: a client sends a certificate, a signature, a user id, a
 * password and an IP address, and gets back a marshalled object. Extending Remote lets an
 * implementation be exported and called over RMI.
 */
package com.welnomex.probe.nodeauth;

import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;

public interface LoginStubIntf extends Remote, Serializable
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Exemplar\n\n"
        + "5724-L62\n\n"
        + "(C) Copyright Exemplar Corp. 2004, 2006 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with Exemplar Corp.\n\n"
        + "@(#)57 1.6 ppe.probe/src/java/com/welnomex/probe/nodeauth/LoginStubIntf.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:22:24\n\n";
      
   /**
    * RemoteException is the only checked exception declared, so a rejected login reaches the
    * caller as one.
    */
   public MarshalledObject login
      (X509Certificate cert, byte[] signature, String uid, String pswd, String ipAddress) 
      throws RemoteException;
   
}
