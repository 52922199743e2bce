// Stand-in for the CICS Transaction Gateway client's TCP gateway connection; the collector takes the protocol
// from its class name.
package com.ibm.ctg.client;

public class TcpJavaGateway {
}
