package com.welnomex.probe;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * A <code>CynSocket</code> is a derivation from the Socket class
 * whose SO timeout can only be changed through setCynSoTimeout.
 */
public class CynSocket extends Socket {

  public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Corp\n\n"
            + "5724-L62\n\n"
            + "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"
            + "@(#)39 1.6 ppe.probe/src/java/com/welnomex/probe/CynSocket.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:22:04\n\n";

  /**
   * Construct an object of the CynSocket class.
   * @exception IOException if an I/O error occurs when creating the socket.
   */
  public CynSocket() throws IOException {
    super();
  }

  /**
   * Construct an object of the CynSocket class.
   * @param host Name of the remote host to which the socket will be connected
   * @param port Port number.
   * @exception IOException if an I/O error occurs when creating the socket.
   */
  public CynSocket(String host, int port) throws IOException {
    super(host, port);
  }

  /**
   * Sets the SO timeout for a read on this socket.
   * @param pTimeout an int specifying the timeout value to be used in milliseconds.
   */
  public synchronized void setCynSoTimeout(int pTimeout)
      throws SocketException {
    super.setSoTimeout(pTimeout);
  }

  /**
   * Disable the setting of the SO timeout by this generic call.
   * @param pTimeout an int specifying the timeout value to be used in milliseconds.
   */
  public synchronized void setSoTimeout(int pTimeout) throws SocketException {
    // Disable the setting of the SO timeout by this generic call.
  }

}
