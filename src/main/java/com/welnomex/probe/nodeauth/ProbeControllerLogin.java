/*
 * Puts a login check in front of an RMI delegate. The constructor wraps the delegate in a
 * MarshalledObject and prepares the ServerLoginHelper singleton. register exports this object so
 * clients can reach it, and unregister withdraws it. Each remote login call hands the credentials
 * to that helper and returns the wrapped delegate only if the helper throws nothing.
 */
package com.welnomex.probe.nodeauth;

import com.welnomex.probe.Logger;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.cert.X509Certificate;

public class ProbeControllerLogin implements LoginStubIntf
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Exemplar\n\n"
        + "5724-L62\n\n"
        + "(C) Copyright Exemplar Corp. 2004, 2006 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with Exemplar Corp.\n\n"
        + "@(#)58 1.6 ppe.probe/src/java/com/welnomex/probe/nodeauth/ProbeControllerLogin.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:22:25\n\n";
      
   /**
    * Transient, so serializing this object leaves the delegate out. It is set once in the
    * constructor and handed to callers by login.
    */
   private transient MarshalledObject delegate_ = null;
   private int rmiPort_ = -1;
   private String uid_ = "cyaneadc";

   public ProbeControllerLogin(Remote delegate, int port) throws Exception   
   {
      // The system property overrides the default id. The helper receives this value before its
      // singleton is first obtained below.
      uid_ = System.getProperty("nodeauth.userid", "cyaneadc");
      ServerLoginHelper.setUserId(uid_);
      
      delegate_ = new MarshalledObject(delegate);
      rmiPort_ = port;
      
      // initialize the singleton object early. 
      ServerLoginHelper.getInstance();
   }
   
   public void register() throws RemoteException
   {
      UnicastRemoteObject.exportObject(this);
   }
   
   public void unregister() throws RemoteException
   {
      UnicastRemoteObject.unexportObject(this, true);
   } 
    
   
   public MarshalledObject login
      (X509Certificate cert, byte[] signature, String uid, String pswd, String ipadd)
      throws RemoteException
   {
      try
      {
         ServerLoginHelper serHelp = ServerLoginHelper.getInstance();
         
         serHelp.login(cert, signature, uid, pswd, ipadd);
      }
      catch (Throwable exc)
      {
         Logger.log(exc);
         // Any Throwable, including errors, is logged and turned into a RemoteException, so a
         // failed login never reaches the return of the delegate.
         throw new RemoteException("Lumen DC: Security Exception", exc);
      }

      return delegate_;   
   }
}
