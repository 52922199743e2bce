/*
 * Formats log messages, filters them by level and writes them to standard output or a writer,
 * using message patterns loaded from LogMessages.properties. A shared singleton from getInstance
 * does the writing. Instances made with newInstance collect a key and values through add and hand
 * them to the singleton from writeLog(int). writeLog(int,String,Object[]) drops messages above the
 * static loggingLevel and substitutes the values into the pattern. write then stamps the date and
 * level, and writeToFile picks an output. setProbeLoggingLevel changes the threshold for every
 * instance and also passes it to native code.
 */
package com.welnomex.probe.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

public class ProbeLogger
{
	static public final String COPYRIGHT =
			"Licensed Materials - Property of IBM\n\n" +
					"5724-L62\n\n" +
					"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
					"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
					"@(#)56 1.6.2.6 ppe.probe/src/java/com/welnomex/probe/log/ProbeLogger.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/28/06 02:01:05\n\n";


	public static final int ERROR = -2;
	public static final int WARN = -1;
	public static final int INFO = 0;
	public static final int DEBUG = 1;
	public static final int TRACE = 2;

	/**
	 * Messages with a level numerically greater than this are dropped, so at the default INFO only
	 * ERROR, WARN and INFO are written.
	 */
	private static int loggingLevel = INFO;


	private static ProbeLogger instance;
	private PrintWriter printWriter = null;
	private Calendar cal = Calendar.getInstance();

	static private  Properties logMessages = new Properties();
	static {
		// A missing or unreadable resource leaves the table empty, so every key then takes the
		// key-not-found path in writeLog.
		try {
			java.io.InputStream in = ProbeLogger.class.getResourceAsStream("LogMessages.properties");
			if (in != null) {
				logMessages.load(in);
				in.close();
			}
		} catch (IOException ignore) {
		}
	}
	private String key = null;
	private ArrayList values = null;
	private OutputStreamWriter outputstreamwriter = null; 

	private ProbeLogger()
	{
	}

	public void initialize()
	{
		if (printWriter != null)
			return;
		if (printWriter == null)
		{
			System.out.println("Using STDOUT for logging");
		}

	}



	public static ProbeLogger getInstance()
	{
		if (instance == null) {
					synchronized (ProbeLogger.class) {
						// The second null check inside the lock stops two threads that both saw
						// null from each creating an instance.
						if (instance == null) {
							instance = new ProbeLogger();
						}
					}
		}
		return instance;
	}

	public static void setProbeLoggingLevel(int inp)
	{
		loggingLevel = inp;
		setNativeProbeLoggingLevel(inp);
	}

	public static boolean isDebug()
	{
		// True for DEBUG and TRACE, the two levels above INFO.
		if (loggingLevel >= DEBUG)
		{
			return true;
		} else {
			return false;
		}
	}


	public ProbeLogger(String key)
	{
		this.key = key;
		this.values = new ArrayList();
	}

	/**
	 * Create a new instance of ProbeLogger with the key provided
	 * @param key the message key
	 * @return the new ProbeLogger
	 */
	public static ProbeLogger newInstance(String key)
	{
		return new ProbeLogger(key);
	}


	/**
	 * Adds an object the list
	 * @param o the value to add
	 * @return this ProbeLogger
	 */
	public ProbeLogger add(Object o)
	{
		values.add(o);
		return this;
	}


	public void writeLog(int logLevel,String key,Object[] value)
	{
		try
		{
			if (logMessages == null || key == null)
				return;
			if (logLevel > loggingLevel)
			{
				return;
			}

			if (value == null)
			{
				value = new Object[0];
			}
			String format = logMessages.getProperty(key);
			// Without a pattern for the key, the values are written colon-separated after a
			// notice, with throwables expanded to their stack traces.
			if (format == null)
			{
				StringBuffer temp = new StringBuffer();
				temp.append("Key " + key + " not found, values passed are ");
				for (int i = 0; i < value.length; i++)
				{
					temp.append(":");
					if (value[i] instanceof Throwable)
					{
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						PrintStream ps = new PrintStream(bos);
						((Throwable)value[i]).printStackTrace(ps);
						temp.append(bos.toString());
					} else {
						temp.append(value[i].toString());
					}
				}
				write(logLevel, temp.toString());

			} else {
				// The pattern is split on % with the delimiters dropped. Each token after the
				// prefix starts with a one-character placeholder, which is skipped, and the values
				// are consumed in order whatever that character is. For example "Loaded %1 of %2"
				// with values 3 and 5 gives the tokens "Loaded ", "1 of " and "2", and the text
				// "Loaded 3 of 5".
				StringTokenizer st =					new StringTokenizer(format, "%", false);

				// When the pattern begins with % the first token is already a placeholder, so the
				// literal prefix is empty.
				String s = format.startsWith("%") ? "" : st.nextToken();
				StringBuffer sb = new StringBuffer();
				int index = 0;
				sb.append(s);
				while (st.hasMoreTokens())
				{
					s = st.nextToken();
					// skip the first character
					s = s.substring(1);
					Object obj;
					if (value.length> index)
					{
						obj = value[index];
					} else {
						// Placeholders beyond the supplied values are filled with this marker
						// rather than failing.
						obj =  new String("%Value not found%");
					}
					if (obj instanceof Throwable)
					{
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						PrintStream ps = new PrintStream(bos);
						((Throwable)obj).printStackTrace(ps);
						sb.append(bos.toString());
					} else {
						try
						{
							sb.append(obj.toString());
						} catch (Exception ignore)
						{
						}
					}
					index++;
					sb.append(s);

				}
				write(logLevel, sb.toString());

			}
		} catch (Throwable t)
		{
			// On any failure the first value, if present, is still written, and the stack trace
			// goes to standard error.
			if (value != null && value.length > 0 && value[0] != null)
			{
				write(logLevel, value[0].toString());
			}
			t.printStackTrace();
		}
	}


	/**
	 * key should have been previously set
	 * @param logLevel the level of the message
	 */
	public void writeLog(int logLevel)
	{
		// Formatting goes through the singleton with this object's key and collected values, so
		// the key must have been set by the constructor.
		getInstance().writeLog(logLevel, key, values.toArray());
	}



	private void write(int error_level, String s)
	{
		try
		{

			switch (error_level)
			{

			case ERROR:
			{
				String msg = new Date().toString() + "\t ERROR: " + s;
				writeToFile(msg);
				break;
			}
			case WARN:
			{
				String msg = new Date().toString() + "\t WARNING: " + s;    			
				writeToFile(msg);
				break;
			}
			case INFO:
			{
				String msg = new Date().toString() + "\t INFO: " + s;    			
				writeToFile(msg);
				break;
			}
			case DEBUG:
			{
				String msg = new Date().toString() + "\t DEBUG: " + s;
				writeToFile(msg);
				break;
			}
			case TRACE:
			{
				String msg = new Date().toString() + "\t TRACE: " + s;
				writeToFile(msg);
				break;
			}
			default:
			{
				// Levels outside ERROR to TRACE are still written, labelled DEFAULT.
				String msg = new Date().toString() + "\t DEFAULT: " + s;
				writeToFile(msg);
				break;
			}
			}
		} catch (Throwable ignore)
		{
		}

	}



	private void writeToFile(String msg)
	{
		// On OS/400 the stream writer is used instead of the print writer, and on either path a
		// null writer means the message goes to standard output.
		if (System.getProperty("os.name").equalsIgnoreCase("OS/400") ) {
			if (outputstreamwriter != null)
			{
				try {
					outputstreamwriter.write(msg);
					outputstreamwriter.write("\n");
					outputstreamwriter.flush();
				} catch (IOException e) {

					e.printStackTrace();
				}

			}
			else
				System.out.println(msg);
		}
		else
		{
			if (printWriter != null)
			{
				printWriter.println(msg);
				printWriter.flush();
			} else {
				System.out.println(msg);
			}
		}

	}

	public static native void setNativeProbeLoggingLevel(int level);
	public native String getLogFileName();

}
