package com.welnomex.probe;

import com.welnomex.probe.nodeauth.AMSecureSocketFactory;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

import javax.net.ServerSocketFactory;

/**
 * A <code>CynServerSocketFactory</code> returns an SSL server socket when
 * SSL is enabled, and otherwise an instance of <code>CynServerSocket</code>,
 * which hands out <code>CynSocket</code> client sockets.
 */
public class CynServerSocketFactory
    implements RMIServerSocketFactory, ProbeConstants {

  /**
   * Constants
   */
  public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Corp\n\n"
            + "5724-L62\n\n"
            + "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  public static final String ID =
      "@(#)38 1.3.1.10 ppe.probe/src/java/com/welnomex/probe/CynServerSocketFactory.java, am_ppe.probe, itcam61_refresh, 20071106122007 10/26/06 16:09:02\n";
  public static final String MAINT = "@(#) PK27916,165907";

  /**
   * Keep track of the factory's hashCode.
   */
  private final int hashCode_;

  private static final String USE_SSL_PROP = "comm.use.ssl.dc";
  private String component_ = "Probe";
  private boolean useSSL_ = false;

  private static String msgHeader_ = "Probe.AMSSF";

  private static String PROP_BIND_IP = "am.socket.bindip";
  private static String PROP_EXPORT_IP = "am.socket.exportip";

  private String bindIp_ = null;
  private String exportIp_ = null;

  /**
   * Status flag for server shutdown.
   */
  private volatile boolean bShutdown = false;

  /**
   * Construct an instance of the <code>CynServerSocketFactory</code>.
   *
   * @param code the hashCode_ of the creating object
   */
  public CynServerSocketFactory(int code) {
    hashCode_ = code;
    // SSL is on only if the property equals "true", ignoring case; it is read once here, so later
    // changes are ignored.
    String useSSL = System.getProperty(USE_SSL_PROP);
    if ((useSSL != null) && (useSSL.equalsIgnoreCase("true"))) {
      useSSL_ = true;
    }
    bindIp_ = System.getProperty(PROP_BIND_IP);
    exportIp_ = System.getProperty(PROP_EXPORT_IP);
    // Blank or whitespace-only values count as unset.
    if (bindIp_ != null && bindIp_.trim().equals(""))
      bindIp_ = null;
    if (exportIp_ != null && exportIp_.trim().equals(""))
      exportIp_ = null;
    if (bindIp_ == null)
      System.out.println(
          "WARNING: CYND: am.socket.bindip is NOT set. You may have problem connecting to this DC. Using default host ip");
    else
      System.out.println("INFO: CYN: IP used for ServerSocket binding: "
          + bindIp_);

    if (exportIp_ != null) {
      // This property is JVM-wide and sets the host name placed in RMI stubs exported afterwards;
      // it overwrites any earlier value.
      System.setProperty("java.rmi.server.hostname", exportIp_);
      System.out.println("INFO: CYN: The export ip is set to " + exportIp_);
    } else {
      System.out.println(
          "INFO: CYN: The export ip is NOT set, using default IP for export: "
              + System.getProperty("java.rmi.server.hostname"));
    }
  }

  /**
   * Create a server socket on the specified port (port 0 indicates
   * an anonymous port).
   *
   * @param port the port number
   * @return the server socket on the specified port
   * @exception IOException if an I/O error occurs during server socket
   *		creation
   */
  public ServerSocket createServerSocket(int port) throws IOException {
    ServerSocket retSocket = null;
    InetAddress inet = null;
    // Clearing the flag lets a factory be reused after shutdown.
    bShutdown = false; // a server (re)started after a shutdown
    try {
      if (bindIp_ != null)
        inet = InetAddress.getByName(bindIp_);

      if (inet != null) {
        System.out.println("CYND: Binding server socket to " + bindIp_ + " "
            + port);
      } else {
        System.out.println("CYND: Binding server socket to default IP address");
      }
    } catch (Exception e1) {
      inet = null;
      e1.printStackTrace();

    }

    if (useSSL_) {
      try {
        AMSecureSocketFactory amSecFac =
            AMSecureSocketFactory.getInstance();
        ServerSocketFactory servFac =
            amSecFac.getServerSocketFactory();
        ServerSocket serSock = null;
        if (inet == null)
          serSock = servFac.createServerSocket(port);
        else
          serSock = servFac.createServerSocket(port, 0, inet);
        retSocket = serSock;
      } catch (Throwable exc) {
        exc.printStackTrace();
        throw new IOException(
            msgHeader_
                + ":: Error when creating SSL Server socket for component: "
                + component_
                + " Exc: "
                + exc.getMessage());
      }
    } else {
      CynServerSocket soc =
          (inet == null)
              ? new CynServerSocket(port, this)
              : new CynServerSocket(port, 0, inet, this);
      retSocket = soc;
    }
    return retSocket;
  }

  /**
   * Method for determining the hash code for this object.
   *
   * @return the hash code for this object
   */
  public int hashCode() {
    // RMI compares socket factories with equals and hashCode, so factories built with the same
    // code are treated as interchangeable.
    return hashCode_;
  }

  /**
   * Method for determining the equality of this object to another.
   *
   * @param obj the object to compare with this object
   *
   * @return true if the objects are equivalent 
   *         (same type and hashCode)
   */
  public boolean equals(Object obj) {
    // Equality rests on the code alone, so factories whose SSL or IP settings differ still compare
    // equal if their codes match.
    if (obj instanceof CynServerSocketFactory) {
      CynServerSocketFactory other = (CynServerSocketFactory) obj;
      if (this.hashCode_ == other.hashCode_)
        return true;
    }
    return false;
  }

  /**
   * Method for shutting down the server socket.
   *
   * @param port the port number
   */
  public void shutdown(int port) {
    String method = "shutdown(int " + port + ")";

    // The flag is set before the wake-up connection, so the accept it unblocks already sees it.
    bShutdown = true;

    String localhost;
    try {
      localhost = InetAddress.getLocalHost().getHostAddress();
    } catch (Exception hnf) {
      localhost = "127.0.0.1";
    }

    // The wake-up connection goes to the RMI host name if set, else the local address, else
    // loopback; it must reach the listening port to unblock accept.
    String host = System.getProperty("java.rmi.server.hostname", localhost);

    // connect once so that a blocked accept() returns and sees the shutdown flag
    try {
      CynSocket sock = new CynSocket(host, port);
      sock.close();
    } catch (Exception x) {
      // A failed wake-up is traced only at debug level; the flag stays set and the method returns
      // normally.
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
        TRC_LOGGER.exception(
            LogLevel.DEBUG_MIN,
            CynServerSocketFactory.class,
            method,
            x);
        x.printStackTrace();
      }
    }
  }

  /**
   * Method for determining if the server is shutdown.
   *
   * @return <tt>true</tt> if the server is shutdown
   */
  public synchronized boolean isShutdown() {
    return bShutdown;
  }

}
