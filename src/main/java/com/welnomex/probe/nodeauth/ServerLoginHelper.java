package com.welnomex.probe.nodeauth;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class used by a server node to authenticate client nodes.
 * This class is a singleton.
 */
public class ServerLoginHelper {
  public static final String COPYRIGHT   = "Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n\n";
  static private ServerLoginHelper instance_ ; //global instance of singleton class

  //userid of this node, used to pick its realm data
  private static String userId_;

  private transient String welnomexHome_ = null;  //installation home dir - for reading certs
  private transient String clientCerPath_ = null; //';'-separated paths of client certs, else the .cer files in home dir
  private transient String rootCerPath_ = null; //path of root cert
  private transient String crlCerPath_ = null; //path of certificate revocation list

  private transient boolean crlFileExists_ = false;
  private transient X509Certificate rootCert_ = null;
  /* following tables are used to hold realm data,
     i.e. server's private key, server's public certificate, client's
     public certificate, signed data corresponding to each client.
   */
  private transient java.util.Hashtable serverPubCertTbl_ = new java.util.Hashtable();
  private transient java.util.Hashtable serverPrivateKeyTbl_ = new java.util.Hashtable();
  private transient java.util.Hashtable signedDataTbl_ = new java.util.Hashtable();
  private transient java.util.Hashtable clientPubCertTbl_ = new java.util.Hashtable();

  /* keystore details */
  private transient String keystoreType_ = "JKS";//type of keystore if it is to be used
  private transient String keystoreProv_ = null;//provider of the keystore
  private transient String keystoreLoc_ = null;//path of keystore location
  private transient String keystorePaswd_ = null; // pwd for keystore cert store
  private transient String keystoreKeypaswd_ = null;// pwd for keystore private keys

  private transient String privPath_ = null; //path of private key file
  private transient String thumbPrintPath_ = null; //path of thumbprint

  private static String LOGIN_METH_NAME = "login";
  private static Class [] LOGIN_METH_PARAMS = null;
  private transient String  useKeyStore_ = null;
  private transient String password_ = null;

  //IPs of trusted nodes, from am.trustedips and from successful logins
  private static java.util.HashSet trustedIPList_ = null;

  private static boolean isSecurityEnabled_ = false;
  private static boolean isCodeBaseSecEnabled_ = false;

  static {
    try {
      // This must stay in step with the parameter list of login(). getServerStub finds the remote
      // method by these exact types.
      LOGIN_METH_PARAMS = new Class [] { X509Certificate.class, byte[].class, String.class, String.class, String.class };

      String str = System.getProperty("security.enabled");
      // codebase.security.enabled is consulted only when security.enabled is "true", ignoring
      // case. Otherwise both flags stay false.
      if((str != null) && str.equalsIgnoreCase("true")) {
        isSecurityEnabled_ = true;
        str = System.getProperty("codebase.security.enabled");
        if((str != null) && str.equalsIgnoreCase("true")) {
          isCodeBaseSecEnabled_ = true;
        }
      }
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
  }

  public static boolean isSecurityEnabled() {
    return isSecurityEnabled_;
  }

  public static boolean isCodeBaseSecEnabled() {
    return isCodeBaseSecEnabled_;
  }

  public static ServerLoginHelper getInstance() {
    if(instance_ == null) {
      synchronized(ServerLoginHelper.class) {
        if(instance_ == null)
          instance_ = new ServerLoginHelper();
      }
    }
    return instance_;
  }

  /*This is the place where important properties are read
   */
  private ServerLoginHelper() throws AccessControlException {

    // setUserId must be called before the first getInstance. Here userId_ selects the realm data,
    // and it becomes the signed content in populateServerSecData.
    if(userId_ == null)
      throw new AccessControlException("Acme Internal Error: please set userid before calling this method");

    welnomexHome_ = System.getProperty("am.home");
    clientCerPath_ = System.getProperty("certificate.path");

    // use.keystore defaults to "true". In that mode the location, the store password and the key
    // password are all required, and both passwords are passed through AMCryptoManager before use.
    useKeyStore_ = System.getProperty("use.keystore","true");
    if(useKeyStore_.equalsIgnoreCase("true")) {
      keystoreType_ = System.getProperty("keystore.type","JKS");
      keystoreProv_ = System.getProperty("keystore.provider");
      keystoreLoc_ = System.getProperty("keystore.location");
      keystorePaswd_ = System.getProperty("keystore.storepass");
      if(keystorePaswd_ != null) {
        keystorePaswd_ = AMCryptoManager.getInstance().getDecryptedValue(keystorePaswd_);
      }
      keystoreKeypaswd_ = System.getProperty("keystore.keypass");
      if(keystoreKeypaswd_ != null) {
        keystoreKeypaswd_ = AMCryptoManager.getInstance().getDecryptedValue(keystoreKeypaswd_);
      }
      if((keystoreLoc_ == null) || (keystorePaswd_ == null) || (keystoreKeypaswd_ == null)) {
        String mesg = "KeyStore Location or storepaswd or key pasword are not defined";
        throw new AccessControlException(mesg);
      }
    }
    else {
      // In file mode, the default paths are built from am.home and the userid. For example, home
      // "/opt/am" and userid "mgmt" give "/opt/am/mgmt.privkey".
      privPath_ = System.getProperty("privatekey.path",welnomexHome_ + "/" + userId_ + ".privkey");
      thumbPrintPath_ = System.getProperty("thumbprint.path", welnomexHome_ + "/" + userId_ + ".thumbprint");
      if((privPath_ == null)) {
        throw new AccessControlException("privatekey.path or thumbprint.path, not defined");
      }
    }

    // This order matters. The realm tables and the cached ipAddress_ are filled here, and
    // getServerStub later sends ipAddress_ to the remote login.
    populateServerSecData();
    populateClientSecData();
    getIPAddress();
  }
  /**Sets the userid of master node's realm security data.
   *
   * @param uid
   */
  public static void setUserId(String uid) {
    userId_ = uid;
  }

  /** Behaves like "remote" method i.e. can be called remotely.
   *
   * @param x509Cert  public certificate of the client
   * @param signature signature using which its access is verified
   * @param uid       userid of the client
   * @param pswd      'NonDistMS' from a non-distributed MS; the signature
   * is verified for every client.
   * @param ipadd     IP of the client, added to the trusted list
   *
   * @throws AccessControlException
   */
  public void login (X509Certificate x509Cert, byte [] signature, String uid, String pswd, String ipadd) throws AccessControlException {

    if((x509Cert == null) || (signature == null) || (uid == null)) {
      throw new AccessControlException("Acme: Invalid parameters supplied to login");
    }
    // The certificate check runs first. The signature check then uses the client certificate
    // stored under the alias derived from uid, not the certificate the caller passed in.
    verifyCertificate(x509Cert, uid);

    /* check signature, for a non-distributed MS as well */
    PublicKey pubKey = getClientPublicKey(getClientAlias(uid));

    verifySignature(signature,uid, pubKey);

    // A null ipadd is ignored. A repeated IP leaves the set unchanged.
    addIPToTrustedList(ipadd); // add the client Ip to HashSet
  }

  /**Performs the remote login for a given login stub
   *
   * @param loginStub
   * @return login stub , a serialized sever stub that can be passed to client
   * @throws RemoteException
   * @throws Exception
   */
  public MarshalledObject getServerStub(Remote loginStub) throws RemoteException, Exception{
    MarshalledObject mObject = null ;

    try {
      // A null stub returns null rather than throwing. A non-null stub whose login returns null
      // raises the plain Exception below.
      if(loginStub == null) {
        return null;
      }

      // The stub must expose a public login method with exactly the parameter types in
      // LOGIN_METH_PARAMS. Any failure in this block, including one thrown by the remote login, is
      // rethrown as AccessControlException.
      Method loginMethod = loginStub.getClass().getMethod(LOGIN_METH_NAME,LOGIN_METH_PARAMS);
      /* alias of the client certificate for the remote node */
      String clientAlias = getClientAlias(loginStub);

      X509Certificate pubCert = getClientPublicCertificate(clientAlias);
      // The certificate and the signature are looked up under mirrored aliases. For example, with
      // userId_ "cyaneadc" and a stub class under com.welnomex.proxy, the certificate comes from
      // "dctoproxy" and the signature from "proxytodc". The remote login() recomputes "proxytodc"
      // as its client alias to pick the key that checks this signature.
      byte [] sig = getDataSignature(getMappedId(loginStub));

      // password_ is set only when nodeauth.subid equals "NonDistMS", ignoring case. Otherwise it
      // keeps its current value, which starts as null.
      String isNonDCStr  = System.getProperty("nodeauth.subid");
      if(isNonDCStr != null && isNonDCStr.equalsIgnoreCase("NonDistMS")) {
        password_ = "NonDistMS";
      }
      mObject = (MarshalledObject)loginMethod.invoke(loginStub,new Object[] {pubCert,sig, userId_, password_, ipAddress_});
    }
    catch(Throwable e) {
      e.printStackTrace();
      throw new AccessControlException("Acme: Failed when doing remotelogin on login stub: " + e.getMessage());
    }

    if(mObject == null) {
      throw new Exception("ClientLoginHelper: Acme Remote Stub returned is null");
    }
    return mObject;
  }

  /** Utility for adding a client IP to trusted list
   * if that doesn't exists.
   * @param ipadd
   */
  public static void addIPToTrustedList(String ipadd) {
    if(ipadd == null)
      return;

    if(trustedIPList_ == null)
      initializeTrustedIPList();

    trustedIPList_.add(ipadd);
  }

  /**  Returns true , if the IP passed to it is trusted.
   *
   * @param ipadd
   * @return
   */
  public static boolean isIPTrusted(String ipadd) {
    if(trustedIPList_ == null)
      initializeTrustedIPList();

    // A null ipadd is never found, because addIPToTrustedList never stores null.
    if(trustedIPList_.contains(ipadd)) // if contains true
      return true;

    return false;
  }

  /**Initializes the trusted IP list from the
   * ';'-separated am.trustedips system property.
   */
  private static void initializeTrustedIPList() {

    if(trustedIPList_ == null) {
      synchronized(ServerLoginHelper.class) {
        if(trustedIPList_ == null) {

          trustedIPList_ = new java.util.HashSet();

          String sysList = System.getProperty("am.trustedips");
          if(sysList != null) {
            // The tokenizer skips empty entries, so ";;" or a trailing ';' adds nothing. Entries
            // are not trimmed.
            java.util.StringTokenizer tok = new java.util.StringTokenizer(sysList,";");
            while(tok.hasMoreElements()) {
              String token = tok.nextToken();
              trustedIPList_.add(token);
            }
          }
        }
      }
    }
  }

  private String ipAddress_ = null;
  private String getIPAddress() throws AccessControlException {

    try {

      if(ipAddress_ == null) {

        // A non-empty nodeauth.ip is used exactly as given, without resolution. Otherwise the RMI
        // hostname is resolved, with the local host as the last fallback. The result is cached
        // once set.
        String ip = System.getProperty("nodeauth.ip");
        if(ip == null || ip.equals("")) {
          String rmi_binding_addr = System.getProperty("java.rmi.server.hostname");
          if((rmi_binding_addr != null) && (rmi_binding_addr.length() > 0)){
            ipAddress_ = java.net.InetAddress.getByName(rmi_binding_addr).getHostAddress();
          }
          else {
            ipAddress_ = java.net.InetAddress.getLocalHost().getHostAddress();
          }
        }
        else {
          ipAddress_ = ip;
          return ipAddress_;
        }
      }
    }
    catch(Throwable exc) {
      exc.printStackTrace();
      String mesg = "Could not retrieve ip, please set nodeauth.ip property, exc: " + exc.getMessage();
      throw new AccessControlException(mesg);
    }

    return ipAddress_;
  }

  /* this method is called internally when this object (singleton) is created
   * this method populates the realm key data from the keystore, certificates and their
   * corresponding signature
   */
  private void populateServerSecData() throws AccessControlException {
    // Server keys, certificates and signatures are loaded only in keystore mode. With use.keystore
    // set to anything other than "true", the server tables stay empty.
    if(useKeyStore_.equalsIgnoreCase("true")) {

      InputStream inpStr = null;

      try {
        KeyStore keyStore = null;
        if(keystoreProv_ != null) {
          keyStore = KeyStore.getInstance(keystoreType_,keystoreProv_);
        }
        else {
          keyStore = KeyStore.getInstance(keystoreType_);
        }

        inpStr = new FileInputStream(keystoreLoc_);
        keyStore.load(inpStr,keystorePaswd_.toCharArray());

        Enumeration iter = keyStore.aliases();
        String   alias = null;
        PrivateKey privKey = null;
        X509Certificate pubCert = null;
        byte [] clientDataSig = null;
        char [] pswd = keystoreKeypaswd_.toCharArray();
        //Iterate through aliases in Keystore
        while(iter.hasMoreElements())  {
          alias = (String) iter.nextElement();
          privKey = (PrivateKey) keyStore.getKey(alias,pswd);
          pubCert  = (X509Certificate) keyStore.getCertificate(alias);
          // Each alias gets a signature of this node's userid, made with that alias's key. Every
          // alias must therefore hold a private key readable with keypass. A certificate-only
          // entry yields a null key, signing then fails, and construction is aborted.
          clientDataSig = generateSignature(userId_,privKey);
          /* store all values into the table */
          serverPrivateKeyTbl_.put(alias,privKey);
          serverPubCertTbl_.put(alias,pubCert);
          signedDataTbl_.put(alias,clientDataSig);
        }
      }
      catch(Throwable exc) {
        exc.printStackTrace();
        String mesg = "Acme; Exception when reading keydata from keystore: " + exc.getMessage();
        throw new AccessControlException(mesg);
      }
      finally {
        try {
          if(inpStr != null)
            inpStr.close();
        }
        catch(Throwable ignore){
        }
      }
    }
  }

  /* this method is used for populating public certificate of clients into memory
   * these certificates are verified when server logs-in the remote client
   */

  private void populateClientSecData() throws AccessControlException {

    StringBuffer loadedCerts = new StringBuffer("## Client Certs loaded: ");

    // Each explicitly listed path must yield an alias and a readable certificate, or construction
    // fails. The directory scan below instead skips certificates it cannot read. In both cases a
    // repeated alias overwrites the earlier entry.
    if(clientCerPath_ != null) {

      java.util.StringTokenizer tok = new java.util.StringTokenizer(clientCerPath_,";");

      while(tok.hasMoreTokens()) {

        String token = tok.nextToken();
        String alias = getAlias(token);

        if(alias == null) {
          throw new AccessControlException("## Client Certificate path not proper: " + clientCerPath_);
        }

        X509Certificate cert = importCertificate(token);
        clientPubCertTbl_.put(alias,cert);

        loadedCerts.append(token+", ");
      }
    }
    else if(welnomexHome_ != null){
      java.io.File dir = new File(welnomexHome_);

      if(dir.isDirectory()) {
        File [] files = dir.listFiles();

        for(int i = 0; i < files.length; i++) {
          if(files[i].getName().endsWith(".cer") && (files[i].isFile())) {
            String absPath = files[i].getAbsolutePath();
            String alias = getAlias(absPath);
            X509Certificate cert = null;
            try {
              cert = importCertificate(absPath);
            }
            catch(Throwable exc) {
              exc.printStackTrace();
            }
            if(cert != null) {
              clientPubCertTbl_.put(alias,cert);
              loadedCerts.append(absPath + ", ");
            }
          }
        }
      }
    }
  }

  /* this method 'imports' certificate from a file into memory,
   * the last certificate in the file is returned
   */

  private X509Certificate importCertificate(String filename) throws AccessControlException {
    X509Certificate result = null;
    InputStream inpStr = null;

    try {
      inpStr = new FileInputStream(filename);
      inpStr = new BufferedInputStream(inpStr);
      List linkList = new LinkedList();
      CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
      do {
        // The stream is peeked one byte ahead, so generateCertificate is never called at end of
        // file. mark/reset needs the BufferedInputStream wrapper. Only the last certificate in the
        // file is kept.
        inpStr.mark(1);
        if(inpStr.read() < 0) {
          break;
        }
        inpStr.reset();
        X509Certificate x509certificate = (X509Certificate)certificatefactory.generateCertificate(inpStr);
        linkList.add(x509certificate);
      } while(true);

      inpStr.close();
      inpStr = null;

      // If the file holds no certificates, the list is empty and get(-1) throws. The catch turns
      // that into an AccessControlException.
      result = (X509Certificate)linkList.get(linkList.size() - 1);
    }
    catch(Throwable exc) {
      exc.printStackTrace();
      String mesg = "Acme; Exception when populating public certificate from file: " + filename + " Exc: " + exc.getMessage();
      throw new AccessControlException(mesg);
    }
    finally {
      try {
        if(inpStr != null)
          inpStr.close();
      }
      catch(Throwable ignore){
      }
    }
    return result;
  }

  /*
   * this method is used for reading the server's private key from a file
   */

  private PrivateKey importPrivateKey(String path) throws AccessControlException {
    PrivateKey privKey = null;
    InputStream inpStr = null;

    try {

      inpStr = new FileInputStream(path);

      // The buffer is sized from available(), and the whole file is read in a single call.
      byte [] encodedKey = new byte[inpStr.available()];

      if(inpStr.read(encodedKey) == -1) {
        throw new AccessControlException("Error when reading data from: " + path);
      }

      inpStr.close();
      inpStr = null;

      PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(encodedKey);

      KeyFactory keyFac = null;

      try {
        // If the "SUN" provider cannot supply an RSA KeyFactory, any provider that can is used
        // instead. The file must contain a PKCS#8-encoded RSA key.
        keyFac = KeyFactory.getInstance("RSA", "SUN");
      }
      catch(Throwable e1) {
        keyFac = KeyFactory.getInstance("RSA");
      }

      privKey = keyFac.generatePrivate(privKeySpec);
    }
    catch(Throwable exc) {
      exc.printStackTrace();
      String mesg = "Acme; Exception when importing private key from file: " + path + " " + exc.getMessage();
      throw new AccessControlException(mesg);
    }
    finally {
      try {
        if(inpStr != null)
          inpStr.close();
      }
      catch(Throwable ignore){
      }
    }
    return privKey;
  }

  /*
   * this method is used for reading the server's thumbprint from a file
   */
  private byte [] importThumbPrint(String path) throws AccessControlException {
    byte [] result = null;
    InputStream inpStr = null;

    try {

      inpStr = new FileInputStream(path);

      byte [] thumbprint = new byte[inpStr.available()];

      inpStr.read(thumbprint);

      result = thumbprint;

      inpStr.close();
      inpStr = null;
    }
    catch(Throwable exc) {
      exc.printStackTrace();
      String mesg = "Acme; Exception when importing thumbprint key from file: " + path + " " + exc.getMessage();
      throw new AccessControlException(mesg);
    }
    finally {
      try {
        if(inpStr != null)
          inpStr.close();
      }
      catch(Throwable ignore){
      }
    }
    return result;
  }

  /* this method checks if the given certificate can be verified.
   * this method is called internally while performing the remote the login
   */
  private void verifyCertificate(X509Certificate cert,String uid) throws AccessControlException {
    /* if any random certificate is passed, thumbprint verification would fail.
     * but it is better to check if the passed client is indeed one of the client that we
     * had
     */
    try {
      String mappedId = getMappedId(uid);

      // The certificate must verify against its own public key, so only self-signed certificates
      // pass. After that, it must be within its validity period at the current time.
      cert.verify(cert.getPublicKey());
      Date date = new Date();
      cert.checkValidity(date);

      // The expected thumbprint comes from this node's own keystore, under the server alias for
      // the caller. For example, with userId_ "cyaneaproxy" and uid "cyaneadc", the mapped id is
      // "cyaneadc", and getServerAlias gives "dcto" + "proxy" = "dctoproxy".
      byte [] originalThumb = getServerThumbPrint(mappedId);

      String subject = cert.getSubjectDN().getName();

      // For the "cyaneadc" and "cyaneaproxy" uids, the subject DN must contain the uid itself. Any
      // other uid only needs "mgmt" somewhere in the subject. Both checks are substring matches.
      if(uid.equalsIgnoreCase(WELNOMEX_DC) || uid.equalsIgnoreCase(WELNOMEX_PROXY)) {
        if(subject.indexOf(uid) == -1) {
          throw new AccessControlException(" certificate subject and uid don't match: " + subject + ", " + uid);
        }
      }
      else if(subject.indexOf(MGMT) == -1) {
        throw new AccessControlException(" certificate subject and uid don't match: " + subject + ", " + uid);
      }

      byte [] clientThumb = cert.getSignature();

      // Only the first originalThumb.length bytes are compared. If clientThumb is shorter, the
      // index runs past its end, and the catch below reports that as a failed certificate
      // verification.
      for(int i = 0; i < originalThumb.length; i++) {
        if(clientThumb[i] != originalThumb[i]) {
          throw new AccessControlException("Acme: Client supplied certificate & actual thumbprint don't match, invalid certificate");
        }
      }
    }
    catch(Throwable ex) {
      ex.printStackTrace();
      throw new AccessControlException("Certificate verification failed: " + ex.getMessage());
    }
  }

  /* this method is used internally for checking the signature that is passed by the client
   * during the remote login.
   */
  private void verifySignature(byte [] sigToVerify, String uid, PublicKey pkey) throws AccessControlException {
    boolean verified = false;
    try {

      Signature sig = Signature.getInstance("MD5withRSA");

      sig.initVerify(pkey);

      // Both this method and generateSignature sign uid.getBytes() with MD5withRSA. The charset
      // and algorithm must stay the same on both ends, or every login fails with "Signature does
      // not match".
      byte [] buff = uid.getBytes();
      sig.update(buff,0,buff.length);

      verified = sig.verify(sigToVerify);
    }
    catch(Throwable exc) {
      exc.printStackTrace();
      throw new AccessControlException("Acme: Signature verification failed: " + exc.getMessage());
    }

    if(!verified) {
      throw new AccessControlException("Acme: Signature does not match");
    }
  }

  /* this method is called internally for generating the signature for given username and key */
  private byte[] generateSignature(String uid, PrivateKey privKey) throws AccessControlException {
    byte [] result = null;

    try {

      Signature sig = Signature.getInstance("MD5withRSA");

      sig.initSign(privKey);

      sig.update(uid.getBytes());

      result = sig.sign();
    }
    catch(Throwable e) {
      throw new AccessControlException("Acme: Exception during signature generation: " + e.getMessage());
    }

    return result;
  }

  /* this method returns the userid of this node
   */
  private String getUserId() {
    return this.userId_;
  }

  /* no password is kept, always returns null
   */
  private String getPassword()  {
    return null;
  }

  /* this method returns the public certificate of the server corr to the user
   */
  private X509Certificate getServerPublicCertificate(String serverAlias) {

    X509Certificate cert = (X509Certificate) serverPubCertTbl_.get(serverAlias);
    if(cert == null) {
      // AccessControlException is unchecked, so these lookups can throw it without declaring it.
      throw new AccessControlException("getServerPublicCertificate: There is no Public certificate in keystore: " + serverAlias + ".cer" + " key store: " + keystoreLoc_);
    }
    return cert;
  }

  /* this method returns the private key of the server corr to the user
   */
  private PrivateKey getServerPrivateKey(String serverAlias)  {
    PrivateKey pKey = (PrivateKey) serverPrivateKeyTbl_.get(serverAlias);
    if(pKey == null) {
      throw new AccessControlException("getServerPrivateKey: There is no private key for: " + serverAlias + " key store: " + keystoreLoc_ );
    }

    return pKey;
  }

  /* this method returns the server's thumbprint, i.e. the signature
   * of the server's public certificate
   */
  private byte [] getServerThumbPrint(String clientId) {
    String serverAlias = getServerAlias(clientId);
    X509Certificate cert = (X509Certificate) serverPubCertTbl_.get(serverAlias);

    if(cert == null) {
      throw new AccessControlException("getServerThumbPrint: There is no Public certificate in keystore: " + serverAlias + ".cer" + " key store: " + keystoreLoc_);
    }

    return cert.getSignature();
  }

  /*this method returns the public certificate of the given user
   */
  private X509Certificate getClientPublicCertificate(String clientAlias) throws AccessControlException {
    X509Certificate cert = (X509Certificate) clientPubCertTbl_.get(clientAlias);
    if(cert == null) {
      throw new AccessControlException("There is no Public certificate: " + clientAlias + ".cer");
    }
    return cert;
  }

  /*this method returns the public key of the given user
   */
  private PublicKey getClientPublicKey(String clientAlias) throws AccessControlException {
    X509Certificate cert = (X509Certificate) clientPubCertTbl_.get(clientAlias);
    if(cert == null) {
      throw new AccessControlException("There is no Public certificate: " + clientAlias + ".cer");
    }
    return cert.getPublicKey();
  }

  /* this method returns the signature of given server
   */
  private byte [] getDataSignature(String serverId) throws AccessControlException{
    String serverAlias = getServerAlias(serverId);
    byte [] result = (byte[]) signedDataTbl_.get(serverAlias);
    if(result == null) {
      throw new AccessControlException("There is no signature corresponding to alias: " + serverAlias + " using KeyStore: " + keystoreLoc_);
    }
    return result;
  }

  /* this method is used for generating an mapped id from the login stub's class,
   * i.e. cyaneadc for a probe, cyaneaproxy for a proxy, otherwise mgmt
   */
  private String getMappedId(Remote loginStub) {
    String loginClsName = loginStub.getClass().getName();
    String serverId = null;
    // The stub's class name is matched by substring, and the probe package is tested before the
    // proxy package. Any class matching neither maps to "mgmt".
    if(loginClsName.indexOf("com.welnomex.probe") != -1) {
      serverId = "cyaneadc";
    }
    else if(loginClsName.indexOf("com.welnomex.proxy") != -1) {
      serverId = "cyaneaproxy";
    }
    else {
      serverId = "mgmt";
    }
    return serverId;
  }

  /* this method is used for generating an mapped id from a userid,
   * i.e. cyaneadc, cyaneaproxy, otherwise mgmt
   */
  private String getMappedId(String uid) {

    if(uid.equalsIgnoreCase(WELNOMEX_DC)) {
      return "cyaneadc";
    }
    else if(uid.equalsIgnoreCase(WELNOMEX_PROXY)) {
      return "cyaneaproxy";
    }
    else {
      return "mgmt";
    }
  }

  private String getClientAlias(Remote loginStub) {
    String loginClsName = loginStub.getClass().getName();
    String result = null;
    /* important for generating the client alias */
    if(userId_.equalsIgnoreCase(WELNOMEX_DC)) {
      result = "dcto";
    }
    else if(userId_.equalsIgnoreCase(WELNOMEX_PROXY)) {
      result = "proxyto";
    }
    else {
      result = "mgmtto";
    }

    if(loginClsName.indexOf("com.welnomex.probe") != -1) {
      result = result +"dc";
    }
    else if(loginClsName.indexOf("com.welnomex.proxy") != -1) {
      result = result + "proxy";
    }
    else {
      result = result + "mgmt";
    }
    return result;
  }

  private String getClientAlias(String remoteId)  {
    String result = null;
    /* important for generating the client alias */
    if(userId_.equalsIgnoreCase(WELNOMEX_DC)) {
      result = "dcto";
    }
    else if(userId_.equalsIgnoreCase(WELNOMEX_PROXY)) {
      result = "proxyto";
    }
    else {
      result = "mgmtto";
    }

    if(remoteId.equalsIgnoreCase(WELNOMEX_DC)) {
      result = result +"dc";
    }
    else if(remoteId.equalsIgnoreCase(WELNOMEX_PROXY)) {
      result = result + "proxy";
    }
    else {
      result = result + "mgmt";
    }
    return result;
  }

  /**
   * This is the mirror of getClientAlias: the prefix comes from the peer and the suffix from this
   * node. For example, with clientId "cyaneaproxy" and userId_ "cyaneadc", the result is
   * "proxytodc".
   */
  private String getServerAlias(String clientId)  {
    String result = null;

    if(clientId.equalsIgnoreCase(WELNOMEX_DC)) {
      result = "dcto";
    }
    else if(clientId.equalsIgnoreCase(WELNOMEX_PROXY)) {
      result = "proxyto";
    }
    else {
      result = "mgmtto";
    }

    if(userId_.equalsIgnoreCase(WELNOMEX_DC)) {
      result = result +"dc";
    }
    else if(userId_.equalsIgnoreCase(WELNOMEX_PROXY)) {
      result = result + "proxy";
    }
    else {
      result = result + "mgmt";
    }

    return result;
  }

  /**
   * The alias is the file name up to the first ".cer", which is matched case-sensitively. For
   * example, "/opt/am/dctomgmt.cer" gives "dctomgmt" and "dctomgmt.cer" gives "dctomgmt". The
   * result is null when there is no ".cer", or when the last '/' or '\' comes after it.
   */
  private String getAlias(String path) {
    String extension = ".cer";
    int extInd = path.indexOf(extension);
    int slashInd = path.lastIndexOf("/");
    String alias = null;
    int temInd = path.lastIndexOf("\\");
    if(temInd > slashInd)
      slashInd = temInd;

    if(extInd != -1) {
      if(slashInd != -1) {
        if(slashInd > extInd)
          return null;
        else
          alias = path.substring(slashInd + 1,extInd);
      }
      else
        alias = path.substring(0,extInd);
    }
    return alias;
  }

  /**
   * These ids are compared ignoring case. The *_TO and suffix values are the pieces that make up
   * keystore aliases and certificate file names such as "dctoproxy".
   */
  public final static String WELNOMEX_DC = "cyaneadc";
  public final static String WELNOMEX_PROXY = "cyaneaproxy";
  public final static String MGMT = "mgmt";
  public final static String DC = "dc";
  public final static String PROXY = "proxy";
  public final static String MGMT_TO = "mgmtto";
  public final static String DC_TO = "dcto";
  public final static String PROXY_TO = "proxyto";
  /* end of class */
}
