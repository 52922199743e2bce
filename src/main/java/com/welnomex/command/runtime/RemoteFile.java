package com.welnomex.command.runtime;

import java.io.Serializable;

/**
 * A file, directory or archive entry of the application server's machine,
 * with its children down to the requested depth.
 */
public interface RemoteFile extends Serializable {

	public String getFileName();
	public String getAbsolutePath();
	public String getPath();
	public String getParent();
	public long getLastModified();
	public long getLength();
	public boolean getDirectory();
	public boolean getArchiveEntry();
	public boolean getExists();
	public boolean isDirectory();
	public boolean isArchiveEntry();
	public boolean exists();
	public RemoteFile[] getFiles();
	/** @return MD5 hash in hex, or null when not computed */
	public String getMD5String();
	public char getSeparatorChar();
	/** @return file type code (ear, jar, war, class, ...) */
	public int getFileType();
	public String getAppInstallRoot();
	/** @return readable description of the file */
	public String dump();
}
