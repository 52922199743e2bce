package com.welnomex.probe;

import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A <code>CynServerSocket</code> is a derivation from the 
 * ServerSocket that returns a CynSocket instead of a
 * regular Socket.
 */
public class CynServerSocket extends ServerSocket implements ProbeConstants {

  // Class Constants
  public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Corp\n\n"
            + "5724-L62\n\n"
            + "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"
            + "@(#)37 1.3.1.6 ppe.probe/src/java/com/welnomex/probe/CynServerSocket.java, am_ppe.probe, itcam61_refresh, 20071106122007 10/26/06 16:09:22\n\n";
  public static final String ID =
      "@(#)37 1.3.1.6 ppe.probe/src/java/com/welnomex/probe/CynServerSocket.java, am_ppe.probe, itcam61_refresh, 20071106122007 10/26/06 16:09:22\n";
  public static final String MAINT = "@(#) PK27916,165907";

  // Instance Variables
  private CynServerSocketFactory creatingFactory;

  /**
   * Construct an instance of the <code>CynServerSocket</code> class.
   *
   * @param port the port to listen to
   * @param factory the factory that created this server socket
   *
   * @exception IOException if an IO problem occurs
   */
  public CynServerSocket(int port, CynServerSocketFactory factory)
      throws IOException {
    super(port);
    creatingFactory = factory;
  }

  /**
   * Construct an instance of the <code>CynServerSocket</code> class.
   *
   * @param port the port to listen to
   * @param backlog number of maximum connections to queue
   * @param bindIp IP address to bind the socket
   * @param factory the factory that created this server socket
   *
   * @exception IOException if an IO problem occurs
   */
  public CynServerSocket(
      int port,
      int backlog,
      InetAddress bindIp,
      CynServerSocketFactory factory) throws IOException {
    super(port, backlog, bindIp);
    creatingFactory = factory;
  }

  /**
   * Listen for a connection to be made to this socket and accept it.
   *
   * @return a <tt>CynSocket</tt> to communication with the client
   *
   * @exception IOException if an IO problem occurs
   */
  public Socket accept() throws IOException {
    String method = "accept()";

    CynSocket soc = new CynSocket();
    implAccept(soc);

    if (creatingFactory.isShutdown()) {
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
        TRC_LOGGER.log(
            LogLevel.DEBUG_MIN, 
            this, 
            method, 
            "Closing ServerSocket: " + this);
      }

      try {
        soc.close();
      } catch (Exception x) {
        //ignore
      }

      try {
        close();
      } catch (Exception y) {
        //ignore
      }
    }

    return soc;
  }

}
