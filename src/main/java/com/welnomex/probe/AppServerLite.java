package com.welnomex.probe;

import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.RemoteFile;

import java.util.ArrayList;
import java.util.Set;

/**
 * The application server specific part of the managed system, loaded by the
 * AppServer from the class named by itcam61.dc.appserver.lite.impl.
 */
public interface AppServerLite {

	public void initialize();

	public int getAdminServerPort();

	public AppServerInfo getAppServerInfo();

	public String getProductName();

	public String getProductVersion();

	public String getProductEdition();

	public String getStartupDirectory();

	public ArrayList getTransports();

	public ArrayList getRootBinaries(int depth);

	public RemoteFile getRemoteFile(String filename, int depth);

	public RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5);

	public String getAppInstallRoot();

	public Set getServerConfigInfo();

	public String getAppServerPlatform();
}
