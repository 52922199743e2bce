// Stand-in for the CICS Transaction Gateway client's ECI request, as the test's application hands it to the
// gateway: the public fields and calls the collector reads, the ECI call type constants, and the fields that the
// toolkit's CTG aspect adds to the class (cdn*).
package com.ibm.ctg.client;

public class ECIRequest {
	public static final int ECI_SYNC = 1;
	public static final int ECI_ASYNC = 2;
	public static final int ECI_GET_REPLY = 3;
	public static final int ECI_GET_REPLY_WAIT = 4;
	public static final int ECI_GET_SPECIFIC_REPLY = 5;
	public static final int ECI_GET_SPECIFIC_REPLY_WAIT = 6;
	public static final int ECI_STATE_SYNC = 7;
	public static final int ECI_STATE_ASYNC = 8;
	public static final int ECI_SYNC_TPN = 9;
	public static final int ECI_ASYNC_TPN = 10;
	public static final int ECI_STATE_SYNC_JAVA = 13;
	public static final int ECI_STATE_ASYNC_JAVA = 14;
	// an extend mode
	public static final int ECI_COMMIT = 2;

	public int Call_Type = ECI_SYNC;
	public int Extend_Mode;
	public String Server;
	public String Program;
	public String Transid;
	public byte[] Commarea;
	public int Commarea_Length;

	public long cdnStartTime;
	public boolean cdnEndGpsCalled;
	public byte[] cdnOrigCommarea;
	public int cdnOrigCommAreaLength;
	public int cdnOrigCommAreaOutboundLength;

	public ECIRequest(String server, String program, byte[] commarea) {
		Server = server;
		Program = program;
		Commarea = commarea;
		Commarea_Length = commarea.length;
	}

	private int commareaOutboundLength = -1;

	public boolean isCommareaOutboundLength() {
		return commareaOutboundLength >= 0;
	}

	public int getCommareaOutboundLength() {
		return commareaOutboundLength;
	}

	public void setCommareaOutboundLength(int length) {
		commareaOutboundLength = length;
	}

	public boolean isCommareaInboundLength() {
		return false;
	}
}
