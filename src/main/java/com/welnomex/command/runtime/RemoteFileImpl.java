/*
 * Holds the description of a file or archive entry as plain settable properties: names and paths,
 * size, timestamp, MD5 string, existence and directory flags, and optional child entries. The
 * constructor fills in defaults and records the application install root from the probe system's
 * application server, if one is present. The file type is the only derived value: getFileType
 * classifies the name by extension the first time it is called and caches the code, unless
 * setFileType already supplied one. dump renders the properties as a readable block of text.
 */
package com.welnomex.command.runtime;

import com.welnomex.probe.ProbeSystem;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class RemoteFileImpl implements RemoteFile {
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of IBM" +    "\n\n" +
        "5724-L62"                               +  "\n\n" +
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved."+  "\n\n" +
        "US Government Users Restricted Rights - Use, duplication or" +"\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +"\n\n" +
        "@(#)45 1.7 ppe.probe/src/java/com/welnomex/command/runtime/RemoteFileImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/26/06 12:48:14" +"\n\n";
    
    protected String   fileName;
    protected String   absolutePath;
    protected String   path;
    protected String   parent; 
    protected String   md5Hash;
    protected char     separatorChar;
    protected long     lastModified;
    protected long     length;
    protected boolean  directory;
    protected boolean  archiveEntry;
    protected boolean  _exists;
    protected int      type;
    
    /**
     * Child entries; stays null until setFiles is called, and getFiles returns that same array.
     */
    protected RemoteFileImpl[] files;
    
    private String appInstallRoot;
    
    public RemoteFileImpl() {
        this(null);
    }
    
    /**
     * name may be null, as the no-argument constructor passes it. Paths, hash and children start
     * as null, and the numeric fields start at zero.
     */
    public RemoteFileImpl(String name) {
        fileName = name;
        absolutePath = null;
        path = null;
        parent = null;
        files = null;
        md5Hash = null;
        lastModified = 0;
        length = 0;
        // marks the file type as not yet determined
        type = 0x20000000;
        // Takes the separator of the local platform, not of the system where the described file
        // lives.
        separatorChar = File.separatorChar;
        directory = false;
        _exists = false;
        // Read once here. When no application server is registered, the root stays null and
        // convertToRelativePath returns paths unchanged.
        appInstallRoot = ProbeSystem.getAppServer() == null ? null : ProbeSystem.getAppServer().getAppInstallRoot();
    }

    public void setFileName(String value) {
        fileName = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setAbsolutePath(String value) {
        absolutePath = value;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setPath(String value) {
        path = value;
    }

    public String getPath() {
        return path;
    }

    public void setLastModified(long value) {
        lastModified = value;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setParent(String value) {
        parent = value;
    }

    public String getParent() {
        return parent;
    }

    
    public boolean getDirectory() {
        return directory;
    }
    
    public void setDirectory(boolean value) {
        directory = value;
    }

    public boolean getArchiveEntry() {
        return archiveEntry;
    }
    
    public void setArchiveEntry(boolean value) {
        archiveEntry = value;
    }

    
    public void setFiles(RemoteFileImpl[] value) {
        files = value;
    }
    
    public RemoteFile[] getFiles() {
        return files;
    }

    public boolean getExists() {
        return _exists;
    }

    public void setExists(boolean value) {
        _exists = value;
    }

    public String getMD5String() {
        return md5Hash;
    }

    public void setMD5Hash(String value) {
        md5Hash = value;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long value) {
        length = value;
    }
    
    public char getSeparatorChar() {
        return separatorChar;
    }
    
    /**
     * Computes the code on the first call and stores it in type, so later calls and dump reuse it.
     * For archive entries the entry name is matched; otherwise the absolute path is matched, and
     * it must then be non-null. Matching ignores case: "lib/Util.JAR" becomes "lib/util.jar" and
     * gets 0x0000002. .html and .htm share one code, and any extension not listed gets 0x10000000.
     */
    public int getFileType() {
        if (type != 0x20000000) return type;
        
        String lowercase = archiveEntry ? fileName.toLowerCase() : absolutePath.toLowerCase();
        if (lowercase.endsWith(".jar"))
            type = 0x0000002;
        else if (lowercase.endsWith(".ear"))
            type = 0x0000001;
        else if (lowercase.endsWith(".war"))
            type = 0x0000004;
        else if (lowercase.endsWith(".class"))
            type = 0x0000008;
        else if (lowercase.endsWith(".jpg"))
            type = 0x0000020;
        else if (lowercase.endsWith(".gif"))
            type = 0x0000040;
        else if (lowercase.endsWith(".png"))
            type = 0x0000080;
        else if (lowercase.endsWith(".html"))
            type = 0x0000400;
        else if (lowercase.endsWith(".htm"))
            type = 0x0000400;
        else if (lowercase.endsWith(".jsp"))
            type = 0x0000200;
        else if (lowercase.endsWith(".properties"))
            type = 0x0001000;
        else
            type = 0x10000000;
     
        return type;
    }
    
    /**
     * Overrides or presets the cached code. Setting it back to the undetermined marker makes the
     * next getFileType call classify the name again.
     */
    public void setFileType(int fileType) {
        type = fileType;
    }
    
    public boolean isDirectory() {
        return directory;
    }
    
    public boolean isArchiveEntry() {
        return archiveEntry;
    }
    
	public boolean exists() {
        return _exists;
    }

    public String toString() {
        return getAbsolutePath();
    }
    
    /**
     * Calls getFileType, so dumping an entry whose matched name or path is still null fails in the
     * same way.
     */
    public String dump() {
        StringBuffer buf = new StringBuffer();
        buf.append(" Binary Information: \n");
        buf.append("   Name          : " + fileName + "\n");
        buf.append("   Exists        : " + _exists + "\n");
        buf.append("   isDirectory   : " + isDirectory() + "\n");
        buf.append("   fileType      : " + getFileType() + "\n");
        
        // Uses the default time zone. Calendar counts months from zero, so one is added and
        // January prints as 1.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(lastModified));
        
        buf.append("   Modified Date : " + 
                cal.get(Calendar.YEAR) + "/" +
                (cal.get(Calendar.MONTH) + 1) + "/" +
                cal.get(Calendar.DATE) + "\n");
                
        buf.append("   Modified Time : " + 
                cal.get(Calendar.HOUR_OF_DAY) + ":" +
                cal.get(Calendar.MINUTE) + "." +
                cal.get(Calendar.SECOND) + "\n");
        
        // Directories print N/A for size and MD5 and show their own absolute path as the location;
        // files show their parent instead.
        if (isDirectory())
            buf.append("   Size          : N/A" + "\n");
        else
            buf.append("   Size          : " + length + "\n");
        
        buf.append("   Location      : " + (isDirectory() ? absolutePath : parent) + "\n");            
    
        buf.append("   MD5           : " + (isDirectory() ? "N/A" : md5Hash) + "\n");
        
        return buf.toString();
    }
    
    public String getAppInstallRoot() {
    	return appInstallRoot;
    }

    /**
     * Strips appInstallRoot only when it is a plain string prefix. With root "/opt/apps",
     * "/opt/apps/a.ear" becomes "/a.ear", keeping the leading separator; any other path is
     * returned unchanged.
     */
    private String convertToRelativePath(String absolutePath) {
    	if (appInstallRoot == null) {
    		return absolutePath;
    	}
    	
    	if (absolutePath.startsWith(appInstallRoot)) {
    		return absolutePath.substring(appInstallRoot.length());
    	} 

    	return absolutePath;    	
    }
    
}
