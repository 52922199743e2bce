package com.ibm.tivoli.itcam.dc;

import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.AppServerInfoImpl;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.command.runtime.RemoteFileSystem;
import com.welnomex.command.runtime.Transport;
import com.welnomex.probe.AppServerLite;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Base implementation of the AppServerLite interface. It serves default values;
 * application server specific implementations extend this class and override its methods.
 */
public abstract class AppServerLiteBaseImpl implements AppServerLite 
{
	/** the copyright statement */
	public static final String COPYRIGHT =
			"Licensed Materials - Property of Contoso\n\n"+ //$NON-NLS-1$
			"5724-L62\n\n"+ //$NON-NLS-1$
			"(C) Copyright Contoso Ltd. 2006 All Rights Reserved.\n\n"+//$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or\n"+ //$NON-NLS-1$
			"disclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n" + //$NON-NLS-1$
			"@(#)24 1.3 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/AppServerLiteBaseImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/8/06 18:52:55\n\n"; //$NON-NLS-1$
	private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector"; //$NON-NLS-1$
 	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
	
 	/** Default constructor; only traces entry and exit */
    public AppServerLiteBaseImpl()
    {
    	String methodName = "AppServerLiteBaseImpl()"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
    }
    
    /** Dummy initialize method to be overridden by application server specific implementation */
    public void initialize()
    {
    	String methodName = "initialize()"; //$NON-NLS-1$
    	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
    }

    /** Dummy getAdminServerPort method to be overridden by application server specific implementation */
	public int getAdminServerPort()
	{
		String methodName = "initialize()"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Integer(DCConstants.UNDEFINED_INT));
		}
		return DCConstants.UNDEFINED_INT;
	}

	/**
	 * Return the AppServerInfo object for the specified Application Server.
	 */
	public AppServerInfo getAppServerInfo()
	{
		String methodName = "getAppServerInfo()";//$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		
		AppServerInfoImpl result = new AppServerInfoImpl();
		
		result.setProductName(getProductName());
		result.setProductEdition(getProductEdition());
		result.setProductVersion(getProductVersion());
		result.setStartupDirectory(getStartupDirectory());

		ArrayList transportList = getTransports();
		
		// convert the ArrayList into a Transport[]
		if (transportList != null && transportList.size() > 0)
		{
			int size = transportList.size();
			Transport [] transports = new Transport[size];
		
			Iterator iter = transportList.iterator();
			int i = 0;
			while (iter.hasNext())
			{
				transports[i] = (Transport) iter.next();
				i++;
			}
		
			result.setTransports(transports);
		}
		else
		{
			result.setTransports(null);
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, result);
		}
		
		return result;
	}

	public abstract String getProductName();
	
	public abstract String getProductVersion();
	
	public abstract String getProductEdition();
	
	/**
	 * Gets the startup directory, taken from the "user.dir" system property.
	 * 
	 * @return String representation of the startup directory.
	 */
	public String getStartupDirectory()
	{
		String methodName = "getStartupDirectory()"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		String startupDir = System.getProperty("user.dir"); //$NON-NLS-1$
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, startupDir);
		}

		return startupDir;
	}
	
	/**
	 * Retrieves the set of transports configured on the server.
	 * 
	 * @return a list of Transport objects.
	 */
	public ArrayList getTransports()
	{
		String methodName = "getTransports()"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		ArrayList transports = new ArrayList();
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, transports.toString());
		}
		return new ArrayList();
	}
	
	/**
	 * Get RemoteFile objects representing the 'roots' of interest in this application server.
	 * 
	 * @return an ArrayList of RemoteFile objects representing the 'roots' of the application
	 * server in which PPE should include that tree.
	 */
	public ArrayList getRootBinaries(int depth)
	{
		String methodName = "getRootBinaries(int depth)"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		
		// This should be overridden by an application server specific implementation.
		
		ArrayList results = new ArrayList();

		if (depth != 1)
		{
			// collect a RemoteFile for every class path entry
			String classPath = System.getProperty("java.class.path");//$NON-NLS-1$

	        StringTokenizer tok = new StringTokenizer(classPath, File.pathSeparator);
	        
			while (tok.hasMoreTokens())
			{
				String pathEntry = tok.nextToken();
        	
				try
				{
					// file.getCanonicalPath() checks for format of the path
					File file = new File(pathEntry);
					file.getCanonicalPath();

					results.add(RemoteFileSystem.getRemoteFile(pathEntry, depth));
				}
				catch (Exception e)
				{
					// entries that cannot be resolved are skipped
				}
			}
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, results.toString());
		}

		return results;
	}

	/**
	 * Creates or retrieves the RemoteFile object for the specified file name.
	 * The base implementation returns null.
	 * 
	 * @param filename
	 * @return the RemoteFile object for this filename, or null
	 */
	public RemoteFile getRemoteFile(String filename, int depth)
	{
		String methodName = "getRemoteFile(String filename, int depth)"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		// This should be overridden by an application server specific implementation.

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
		return null;
	}
	
	/**
	 * Converts a jar file in the "RemoteFile" format of the JVM to the RemoteFile format
	 * returned by getRootBinaries(). The base implementation returns null.
	 */
	public RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5)
	{
		String methodName = "getRemoteFile(String filename, int depth, boolean performMD5)"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
		return null;
	}

    /* (non-Javadoc)
    * @see com.welnomex.probe.AppServerLite#getAppInstallRoot()
    */
    public String getAppInstallRoot()
    {
    	String methodName = "getAppInstallRoot()"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		
		String installDir = System.getProperty("user.dir"); //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, installDir);
		}
		return installDir;
    }
    
    public Set getServerConfigInfo()
    {
    	String methodName = "getRemoteFile(String filename, int depth, boolean performMD5)"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		
		Set set = new HashSet();
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, set.toString());
		}
		return set;
    }
    
    /**
     * Accesses the system property 'appserver.platform' to get the appserver platform name. 
     * @return app server platform name.
     * @see com.welnomex.probe.AppServerLite#getAppServerPlatform()
     */
    public String getAppServerPlatform()
    {
    	String methodName = "getAppServerPlatform()"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		
    	String platform = System.getProperty("appserver.platform"); //$NON-NLS-1$
		if (platform != null) {
			// Some platforms have version numbers embedded in the name,
			// for example "linux2.4" and "linux2.6"; strip away the version number
			// if it is present. For example, "bestlinux2.6" becomes "bestlinux"

			// find the first numeric digit and strip it and all subsequent
			// chars out of the string. If no digit is found, do nothing
			int index = -1;
			for (int i = 0; i < platform.length(); i++)
			{
				if (Character.isDigit(platform.charAt(i)))
				{
					index = i;
					break;
				}
			}
		  
			if (index != -1)
			{
				platform = platform.substring(0, index); 
			}
      		TRC_LOGGER.log(LogLevel.WARN, this, "getAppServerPlatform()", "getAppServerPlatform returns: " + platform); 
		}
		else
		{
			platform = "NULL.PLATFORM"; //$NON-NLS-1$
			TRC_LOGGER.log(LogLevel.WARN, this, "getAppServerPlatform()", "JVM appserver.platform property is not set properly."); 
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, platform);
		}
		return platform;
    }
}
