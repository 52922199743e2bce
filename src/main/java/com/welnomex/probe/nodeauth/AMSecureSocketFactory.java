/*
 * Builds TLS server and client socket factories from a keystore named by system properties, and
 * runs a small request-and-reply test when started directly. One lazily created instance reads
 * keystore type, provider, location and passwords in its constructor. It then loads the keystore,
 * collects its certificates as the trusted list, builds key managers and a custom trust manager,
 * and creates one shared TLS context. The factory getters return the shared factories or, in
 * multiple-context mode, factories from a fresh context built with the same managers. The trust
 * manager accepts a certificate only if it is self-signed, currently valid, present in the
 * keystore and has a subject containing a marker string.
 */
package com.welnomex.probe.nodeauth;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.AccessControlException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Singleton whose instance fields are filled once by the private constructor and only read
 * afterwards, including by the inner trust manager, which reads the trusted certificate list of
 * its enclosing instance.
 */
public class AMSecureSocketFactory {
   public static final String COPYRIGHT = "Licensed Materials - Property of Exemplar\n\n"
        + "5724-L62\n\n"
        + "(C) Copyright Exemplar Corp. 2004, 2006 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with Exemplar Corp.\n\n"
        + "@(#)24 1.7 ppe.probe/src/java/com/welnomex/probe/nodeauth/AMSecureSocketFactory.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:20:46\n\n";
      
   private static AMSecureSocketFactory instance_ = null;
   private static String userId_ = null;
   
   private transient String welnomexHome_ = null;
   private transient String keystoreType_= "JKS";
   private transient String keystoreProv_= null;
   private transient String keystoreLoc_= null;
   private transient String keystorePaswd_= null;   
   private transient String keyPaswd_= null;
   
   private transient KeyStore keyStore_ = null;
   private transient String algorithm_ = null;
   
   private transient KeyManagerFactory keyMgrFac_ = null;
   private transient KeyManager[] keyMgrs_ = null;

   /**
    * Holds the certificate of every keystore alias in alias order; it stays null when the keystore
    * has no aliases, and then every peer certificate fails the keystore lookup.
    */
   private transient X509Certificate[] trustedPubCertList_ = null;
   private transient TrustManagerFactory trustMgrFac_ = null;
   private transient TrustManager[] trustMgrs_ = null;
   
   private transient ServerSocketFactory serSocFac_ = null;
   private transient SocketFactory clientSocFac_ = null;
   private transient SSLContext context_ = null;
   
   /**
    * Set from comm.multiple.context.mode; when true, each getter call builds a new TLS context
    * instead of handing out the shared factories.
    */
   private boolean multipleContextMode_ = false;   
   
   /**
    * A peer certificate is accepted only if its subject name contains at least one of this and the
    * next two strings.
    */
   public static final String WELNOMEX_DC = "cyaneadc";
   public static final String WELNOMEX_PROXY = "cyaneaproxy";
   public static final String MGMT = "mgmt";
   
   public static final String DC = "dc";
   public static final String PROXY = "proxy";
   public static final String MGMT_TO = "mgmtto";
   
   public static final String DC_TO = "dcto";
   public static final String PROXY_TO = "proxyto";
   
   // static variable used to determine whether the node security is
   // turned on or off, default is false
   private static boolean isSecurityEnabled_ = false;
   
   static 
   {      
      try
      {
         String securityFlag = System.getProperty("security.enabled");
         // Only a case-insensitive "true" enables security: "TRUE" gives true, while "yes" or an
         // unset property leaves it false.
         if ((securityFlag != null) && securityFlag.equalsIgnoreCase("true"))
         {
            isSecurityEnabled_ = true;
         }
      }
      catch (Throwable th)
      {
         // Catching Throwable keeps a failing property read, such as a SecurityException, from
         // failing class initialization; the flag then stays false.
         th.printStackTrace();
      }
   }
   
   /**
    *    public method for engine code to determine whether the security 
    *    is enabled
    *    
    *    @return boolean value being true if the node is enabled false otherwise
    */
   public static boolean isSecurityEnabled()
   {
      return isSecurityEnabled_;
   }
   
   
   /**
    * The outer check skips locking once the instance exists, and the inner check under the class
    * lock stops two racing threads from each constructing one. If the constructor throws,
    * instance_ stays null, so a later call tries construction again.
    */
   public static AMSecureSocketFactory getInstance()
   {
      if (instance_ == null)
      {
         synchronized(AMSecureSocketFactory.class)
         {
            if (instance_ == null)
            {
               instance_ = new AMSecureSocketFactory();
            }   
         }
      }
      
      return instance_;
   }
   
   public ServerSocketFactory getServerSocketFactory()
   {
      if (multipleContextMode_)
      {
         synchronized (this)
         {
            try
            {
               // A fresh context reuses the same key and trust managers, so it enforces the same
               // trust rules, but it keeps its own session cache and SSL sessions are not shared
               // with other factories.
               SSLContext cntx = SSLContext.getInstance("TLS");
               cntx.init(keyMgrs_, trustMgrs_, null);
               
               ServerSocketFactory serSocFac = cntx.getServerSocketFactory();
               return serSocFac;
            }
            catch (Throwable exc)
            {
               // If building the fresh context fails, the shared factory from construction is
               // returned instead; the exception is thrown only when that is also missing.
               if (serSocFac_ != null) 
               {
                  return serSocFac_;
               }
               
               exc.printStackTrace();
               throw new AccessControlException ("No SSL compatible " +
                         "server socket implementation available, if you " +
                         "are using JDK 1.3, then please download JSSE " +
                         "extension and install it following JDK documentation: "
                         + exc.getMessage());
            }
         }
      }
      
      // In single-context mode every caller gets the same factory built at construction.
      return serSocFac_;
   }
   
   public SocketFactory getClientSocketFactory()
   {
      // Follows the same per-call context and fallback rules as getServerSocketFactory, but for
      // client sockets.
      if (multipleContextMode_)
      {
         synchronized (this)
         {
            try
            {
               SSLContext cntx = SSLContext.getInstance("TLS");
               cntx.init(keyMgrs_, trustMgrs_, null);
               
               SocketFactory socFac = cntx.getSocketFactory();
               return socFac;
            }
            catch (Throwable exc)
            {
               if (clientSocFac_ != null) 
               {
                  return clientSocFac_;
               }
               
               exc.printStackTrace();
               throw new AccessControlException (
                         "No SSL compatible client socket implementation available, " +
                         "if you are using JDK 1.3, then please download JSSE " +
                         "extension and install it based on JDK documentation: "
                         + exc.getMessage());
            }
         }
      }

      return clientSocFac_;
   }
   
   
   private AMSecureSocketFactory() throws AccessControlException
   {
      // attempt to get node user id
      userId_ = System.getProperty("nodeauth.userid");
      if (userId_ == null)
      {
      }
      
      // Each setting prefers its comm.-prefixed property and falls back to the general keystore.
      // property when that is unset.
      keystoreType_ = System.getProperty("comm.keystore.type", "JKS");
      
      keystoreProv_ = System.getProperty("comm.keystore.provider");
      if (keystoreProv_ == null)
      {
         String secKeystoreProv_ = System.getProperty("keystore.provider");         
         if (secKeystoreProv_ != null)
         {
            keystoreProv_ = secKeystoreProv_;
         }   
      }
      
      keystoreLoc_ = System.getProperty("comm.keystore.location");
      if (keystoreLoc_ == null) 
      {
         String secKeystoreLoc_ = System.getProperty("keystore.location");
         if (secKeystoreLoc_ != null)
         {
            // Only the general location gets a suffix, e.g. a keystore.location of /opt/store
            // becomes /opt/store_Comm, while comm.keystore.location is used as given.
            keystoreLoc_ = secKeystoreLoc_+"_Comm";
         }   
      }
            
      // Whichever password property is found is passed through AMCryptoManager.getDecryptedValue
      // before use.
      keystorePaswd_ = System.getProperty("comm.keystore.storepass");
      
      if( keystorePaswd_ == null)
      {
         String secKeystorePaswd_ = System.getProperty("keystore.storepass");
         if (secKeystorePaswd_ != null)
         {
            keystorePaswd_ = AMCryptoManager.getInstance().
                                         getDecryptedValue(secKeystorePaswd_);
         }   
      }
      else
      {
         keystorePaswd_ = 
            AMCryptoManager.getInstance().getDecryptedValue(keystorePaswd_);
      }
      
      keyPaswd_ = System.getProperty("comm.keystore.keypass");
      
      if(keyPaswd_ == null)
      {
         String scrtKeyPaswd = System.getProperty("keystore.keypass");
         // Unlike the store password, the general key password goes through getDecryptedValue even
         // when keystore.keypass is unset.
         keyPaswd_ = AMCryptoManager.getInstance().getDecryptedValue
                                                               (scrtKeyPaswd);
      }
      else
      {
         keyPaswd_ = AMCryptoManager.getInstance().getDecryptedValue(keyPaswd_);
      }
                
      // Type has a default and provider may stay null, but location and both passwords are
      // required; without them nothing is loaded and construction fails.
      if ((keystoreLoc_ == null) ||
          (keystorePaswd_ == null) || (keyPaswd_ == null))
      {
         String mesg = "Communication KeyStore Location or storepaswd or key pasword are not defined";       
         throw new AccessControlException(mesg);
      }
      
      String mode = System.getProperty("comm.multiple.context.mode");
      // The value is trimmed first, so " true " also enables the mode.
      if ((mode != null) && (mode.trim().equalsIgnoreCase("true")))
      {
         multipleContextMode_ = true;
      }
      
      // Runs only after every property is read, because loading needs the location and both
      // passwords.
      initializeSSLParams();      
      System.out.println("INFO: Secure Socket Factory successfully initialized");
      System.out.flush();
   }
   
   
   /**
    * Order matters: the keystore load fills keyStore_ and the trusted list used by the managers,
    * and the socket factories need both manager arrays.
    */
   private void initializeSSLParams() throws AccessControlException
   {
      // load the key store 
      loadKeyStore();
        
      // initialize the key manager
      initializeKeyMgr();
        
      // initialize the trust manager      
      initializeTrustMgr();
      
      // initialize the socket factories
      initializeSocketFactories();
   }
   
   // loads the key store from the store location specified.
   private void loadKeyStore() throws AccessControlException
   {
      InputStream inpStr = null;
      
      try 
      {      
         // With a provider set, the keystore type is looked up only in that provider, and an
         // unknown provider name fails the load.
         if (keystoreProv_ != null) 
         {
            keyStore_ = KeyStore.getInstance(keystoreType_, keystoreProv_);
         } 
         else 
         {
            keyStore_ = KeyStore.getInstance(keystoreType_);
         }
         
         inpStr = new FileInputStream(keystoreLoc_);
         keyStore_.load(inpStr, keystorePaswd_.toCharArray());
         
         ArrayList tempList = new ArrayList();
      
         Enumeration aliasList = keyStore_.aliases();
         while (aliasList.hasMoreElements()) 
         {
            String alias = (String)aliasList.nextElement();
            // Each alias's certificate is cast to X509Certificate, so a non-X.509 entry fails the
            // whole load, while an alias with no certificate adds a null entry.
            X509Certificate cert = (X509Certificate)
                                               (keyStore_.getCertificate(alias));
            tempList.add(cert);
         }
      
         // An empty list leaves trustedPubCertList_ null rather than an empty array.
         if (tempList.size() > 0) 
         {
            trustedPubCertList_ = new X509Certificate[tempList.size()];
            trustedPubCertList_ = (X509Certificate[])
                                                 (tempList.toArray(trustedPubCertList_));    
         }
           
         return;
      }
      catch (Throwable exc)
      {
         // Any failure here, such as a missing file, a wrong store password or a bad cast, becomes
         // an AccessControlException carrying the original message.
         String mesg = "Lumen; Exception when initializing SSL params: "+
                       exc.getMessage();
         throw new AccessControlException(mesg);
      }
      finally
      {
         // Close errors are ignored so they cannot replace the outcome of the load.
         try 
         {
            if (inpStr != null) 
            {
               inpStr.close();
            }
         } 
         catch (Throwable ignore) 
         {
         }
      }
   }
    
   private void initializeKeyMgr() throws AccessControlException 
   {
      // Tries the configured algorithm (default IbmX509), then sunx509, then the platform default;
      // e.g. where IbmX509 is unavailable, sunx509 is used if present.
      algorithm_ = System.getProperty("comm.keymgr.algorithm", "IbmX509");
      
      try 
      {
         keyMgrFac_ = KeyManagerFactory.getInstance(algorithm_);    
      }
      catch (Throwable exc) 
      {
         try 
         {
            algorithm_ = "sunx509";
            keyMgrFac_ = KeyManagerFactory.getInstance(algorithm_);
         }
         catch (Throwable el) 
         {
            try 
            {
               algorithm_ = KeyManagerFactory.getDefaultAlgorithm();
               keyMgrFac_ = KeyManagerFactory.getInstance(algorithm_);
            }
            catch (Throwable et) 
            {
               et.printStackTrace();
               // By now algorithm_ holds the platform default, so the message names the last
               // algorithm tried.
               throw new AccessControlException ("No key manager " +
                                 "implementation available for the algorithm: " +
                                 "ibmx509, sunx509 or " +
                                 algorithm_ + " Exc: " + et.getMessage()); 
            }
         }
      }
    
      try 
      {
         // The key password unlocks the private keys, so a wrong key password fails here rather
         // than during loading.
         keyMgrFac_.init(keyStore_, keyPaswd_.toCharArray());
         keyMgrs_ = keyMgrFac_.getKeyManagers();
      }
      catch (Throwable e) 
      {
         e.printStackTrace();
         throw new AccessControlException ("Error when getting key managers, " +
                            "keypassword may be incorrect: " + e.getMessage()); 
      }
   }
    
    
   private void initializeTrustMgr() throws AccessControlException 
   {
      try 
      {
         // One custom trust manager decides trust for both incoming and outgoing connections.
         TrustManager[] trustSelfCerts =
            new TrustManager[] { new AMSecureTrustMgr() };
            
         trustMgrs_ = trustSelfCerts;
      }
      catch (Throwable exc) 
      {
         exc.printStackTrace();
         throw new AccessControlException ("Error when getting trust managers: " +
                                           exc.getMessage());
      }
   }
   
   // creates the shared TLS context and the default server and client factories
   private void initializeSocketFactories() throws AccessControlException
   {
      try
      {
         // One shared context backs both default factories, so they share managers and the SSL
         // session cache.
         context_ = SSLContext.getInstance("TLS");
         context_.init(keyMgrs_, trustMgrs_, null);
         serSocFac_ = context_.getServerSocketFactory();
      }
      catch (Throwable exc)
      {
         exc.printStackTrace();
         throw new AccessControlException ("No SSL compatible " +
                   "server socket implementation available, if you " +
                   "are using JDK 1.3, then please download JSSE " +
                   "extension and install it: " + exc.getMessage());
      }
      
      try
      {
         clientSocFac_ = context_.getSocketFactory();
      }
      catch (Throwable exc)
      {
         exc.printStackTrace();
         throw new AccessControlException ("No SSL compatible " +
                   "client socket implementation available, if you " +
                   "are using JDK 1.3, then please download JSSE " +
                   "extension and install it: " + exc.getMessage());
      }
   }
   
   class AMSecureTrustMgr implements X509TrustManager 
   {
      public X509Certificate[] getAcceptedIssuers() 
      {
         // Returns null when the keystore had no aliases.
         return trustedPubCertList_;
      }
      
      public void checkClientTrusted(X509Certificate[] certs,
                                     String authType) 
      {
         if (certs != null) 
         {
            // Each certificate in the chain is checked on its own, so issuer certificates must
            // pass every test in verifyCertificate too.
            for (int i = 0; i < certs.length; i++) 
            {
               verifyCertificate(certs[i]);
            }   
         }
      }
      
      /**
       * Applies the same rules as checkClientTrusted, to certificates presented by a server this
       * side connects to.
       */
      public void checkServerTrusted(X509Certificate[] certs,
                                     String authType) 
      {
         if (certs != null) 
         {
            for (int i = 0; i < certs.length; i++) 
            {
               verifyCertificate(certs[i]);
            }
         }
      }
      
      private void verifyCertificate(X509Certificate cert) throws AccessControlException
      {
         try 
         {
            // Verifies the signature with the certificate's own public key, so only self-signed
            // certificates pass; one signed by a different issuer throws here.
            cert.verify(cert.getPublicKey());
            Date date = new Date();
            // Throws for a certificate that is expired or not yet valid at the current time.
            cert.checkValidity(date);
            
            String subject = cert.getSubjectDN().getName();
            
            if (!isInKeyStore(cert))
            {
               throw new AccessControlException ("Unknown Certificate: " + 
                                                  subject);
            }
            
            // E.g. a subject "CN=cyaneadc01,O=x" passes on the first test, while "CN=agent"
            // matches none of the three and is rejected.
            if ((subject.indexOf(WELNOMEX_DC) == -1) &&
                (subject.indexOf(WELNOMEX_PROXY) == -1) &&
                (subject.indexOf(MGMT) == -1)) 
            {
               throw new AccessControlException ("Improper Certificate: " + 
                                                  subject);
            }
         }
         catch (Throwable exc) 
         {
            // This catch also receives the two AccessControlExceptions thrown above, so every
            // rejection surfaces with this generic text followed by the inner message, e.g. "...:
            // Unknown Certificate: CN=agent".
            exc.printStackTrace();
            throw new AccessControlException ("Error when verifying certificate in " +
                                              "trust managers, please check if the " +
                                              "certificate stores are not tampered: "
                                              + exc.getMessage());
         }
      }
      
      // checks that the certificate or its public key is present in the key store
      private boolean isInKeyStore(X509Certificate cert)
      {
         // Matches on full equality or on an equal public key, so a reissued certificate with the
         // same key still counts as known; null entries from aliases without certificates are
         // skipped.
         X509Certificate[] known = trustedPubCertList_;
         if (known == null)
         {
            return false;
         }
         for (int i = 0; i < known.length; i++)
         {
            if ((known[i] != null) && (known[i].equals(cert) ||
                known[i].getPublicKey().equals(cert.getPublicKey())))
            {
               return true;
            }
         }
         return false;
      }
   }
   
   
   public static void main(String[] argv)
   {
      try
      {
         // A first argument picks the role: "client" in any case starts the client and any other
         // word the server; with no arguments, the client runs only if the isClient property is
         // set.
         boolean startClient = (System.getProperty("isClient") != null);
            
         if ((argv != null) && (argv.length > 0))
         {
            if (argv[0].equalsIgnoreCase("client"))
            {
               startClient = true;
            }
            else
            {
               startClient = false;
            }   
         }
         
         // Defaults are set only for unset properties and must come before getInstance, because
         // the constructor reads them at construction.
         if (System.getProperty("welnomex.home") == null)
         {
            System.setProperty("welnomex.home", 
                               "C:\\user\\work\\WSAMSrc\\security\\TestProj");
         }
         
         if (System.getProperty("keystore.location") == null)
         {
            System.setProperty("keystore.location", 
                               "C:\\user\\work\\WSAMSrc\\security\\TestProj\\WelnomexDCStore");
         }
         
         if (System.getProperty("keystore.storepass") == null)
         {
            System.setProperty("keystore.storepass", "<keystore-password>");
         }   
         
         if (System.getProperty("keystore.keypass") == null)
         {
            System.setProperty("keystore.keypass", "<keystore-password>");
         }   
         
         if (System.getProperty("nodeauth.userid") == null)
         {
            System.setProperty("nodeauth.userid", "cyaneadc");
         }   
         
         // Triggers construction; a missing or unreadable keystore ends main here with a printed
         // stack trace.
         AMSecureSocketFactory helper = AMSecureSocketFactory.getInstance();
         
         if (!startClient)
         {
            ServerThread servThr = new ServerThread();
            servThr.start();
         }
         else
         {
            // The delay gives a server started at the same time a chance to bind port 5000 first.
            Thread.sleep(2000);
            ClientThread clnThr = new ClientThread();
            clnThr.start();
         }   
      }   
      catch (Throwable e)
      {
         e.printStackTrace();
      }
   }
   
   static class ServerThread extends Thread
   {
      private ServerSocket serSock_;
      
      public ServerThread()
      {
      }
      
      public void run()
      {
         try
         {
            AMSecureSocketFactory helper = AMSecureSocketFactory.getInstance();
            // Listens on port 5000 with a backlog of 50 at the address in am.socket.bindip; when
            // that property is unset, getByName(null) yields the loopback address.
            serSock_ = helper.getServerSocketFactory().createServerSocket(5000, 50,
               java.net.InetAddress.getByName(System.getProperty("am.socket.bindip")));
         
            doListen();
         }
         catch (Throwable e)
         {
            e.printStackTrace();
         }
      }
      
      private void doListen() throws Exception
      {
         int counter = 0;
         Socket sock = null;
         BufferedReader reader = null;
         BufferedWriter writer = null;

         try
         {
            // Serves one connection at a time; the loop ends only through an exception, which runs
            // the cleanup below.
            while (true)
            {
               sock = serSock_.accept();
               
               reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));
               writer = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
               
               // Waits for one line from the client, and this first read also drives the TLS
               // handshake; the line itself is not used.
               String inp = reader.readLine();
               
               writer.write("I am an AM SSL server \n");
               writer.flush();
               
               sock.close();
            }
         }
         finally 
         {
            // Closes the last accepted socket and the listening socket, ignoring close errors,
            // then the last reader and writer.
            if (sock != null)
            {
               try
               {
                  sock.close();
               }
               catch (Throwable ignore) {}
            }
            if (serSock_ != null)
            {
               try
               {
                  serSock_.close();
               }   
               catch (Throwable ignore) {}
            }
            if (writer != null) writer.close();
            if (reader != null) reader.close();
         }   
      }
   }   
   
   static class ClientThread extends Thread
   {
      private Socket clientSock_;
      public void run()
      {
         try
         {
            AMSecureSocketFactory helper = AMSecureSocketFactory.getInstance();     
            // Connects to the same port the server thread listens on, on this host.
            clientSock_ =
               helper.getClientSocketFactory().createSocket("localhost", 5000);
            
            doQuery();
         }
         catch (Throwable e)
         {
            e.printStackTrace();
            // The socket is closed only on failure; on success doQuery's stream closing ends the
            // connection.
            if (clientSock_ != null) 
            {
               try
               {
                  clientSock_.close();
               }
               catch (Throwable ignore) {}
            }
         }
      }
      
      private void doQuery() throws Exception
      {
         BufferedWriter writer = null;
         BufferedReader reader = null;
         
         try
         {
            writer = new BufferedWriter(new OutputStreamWriter
                                              (clientSock_.getOutputStream()));
            reader = new BufferedReader(new InputStreamReader
                                              (clientSock_.getInputStream()));
               
            // The trailing newline is needed because the server reads with readLine and would
            // otherwise keep waiting.
            writer.write("Who are you? \n");
            writer.flush();
               
            // Blocks until the server's one-line reply arrives; the reply is not used.
            String inp = reader.readLine();
         }
         finally 
         {
            if (writer != null) 
            {
               writer.close();
            }
            if (reader != null) 
            {
               reader.close();
            }
         }
      }   
   }
      
}
