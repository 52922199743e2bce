/*
 * A background thread that waits one interval per loop and then, if the probe is enabled, sends a
 * status event through a native method. The interval is 60000 ms unless the
 * internal.psstatus.frequency property sets it; stopThread sets a flag and interrupts the thread.
 */
package com.welnomex.probe;

public class PSStatusThread extends Thread 
{
	
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
		"@(#)45 1.9 ppe.probe/src/java/com/welnomex/probe/PSStatusThread.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:22:10\n\n";
	
	private Object lock_ = new Object();
	private long timeOut_ = 60000;
	private boolean stop_ = false;
	
	
	public PSStatusThread() 
	{
		try
		{
			// A value that won't parse, such as "abc", throws NumberFormatException, which is
			// caught, so the 60000 ms default stays.
			String str = System.getProperty("internal.psstatus.frequency", "60000");
			this.timeOut_ = Long.parseLong(str);
		}
		catch(Throwable t){}
	}
	
	
	public synchronized void stopThread()
	{
		this.stop_ = true;
		
		try{ this.interrupt(); }catch(Exception e){}
	}
	
	
	public void run()
	{
		// An interrupt during the wait throws InterruptedException and clears the interrupted
		// status, so in that case the stop_ flag is what ends the loop.
		while( !this.isInterrupted() && !this.stop_ )
		{
			try
			{
				synchronized(lock_)
				{
					// A timeout of 0 waits until the thread is interrupted.
					lock_.wait(this.timeOut_);
				}
				
				if( ProbeUtils.isProbeEnabled() )
					sendStatusEvent(null);
			}
			catch(InterruptedException e)
			{
				
			}
			catch( Throwable t )
			{
				
			}
		}
	}
		
	
	private native void sendStatusEvent(String jusifier);
}
