package com.welnomex.command.runtime;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * <p>
 * Used by the probe to collect file system information: file details, directory trees,
 * archive contents and MD5 hashes, returned as RemoteFile objects.
 * </p>
 */
public class RemoteFileSystem {
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of IBM" +    "\n\n" +
        "5724-L62"                               +  "\n\n" +
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved."+  "\n\n" +
        "US Government Users Restricted Rights - Use, duplication or" +"\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +"\n\n" +
        "@(#)46 1.10 ppe.probe/src/java/com/welnomex/command/runtime/RemoteFileSystem.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/6/07 02:45:54" +"\n\n";

    public final static String MSGS_COMPONENT = "CYN.msg.datacollector";
    public final static String TRACE_COMPONENT = "CYN.trc.datacollector";

    public final static String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";

    public final static IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(MSGS_COMPONENT,
			DATACOLLECTOR_MSGS);

    public final static IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
 
    /**
     * Get the file details for the specified file name and put the data into a RemoteFile object.
     * @param filename The file name to retrieve information for.
     * @return A RemoteFile instance containing the file information.
     */
    public static RemoteFileImpl getRemoteFile(String filename) {
        // This overload does not canonicalize and never expands directories or archives; the path
        // is reported exactly as given.
        File metaFile = new File(filename);

		RemoteFileImpl result = new RemoteFileImpl(filename);

        result.fileName = metaFile.getName();
        result.absolutePath = metaFile.getAbsolutePath();
        result.path = metaFile.getPath();
        result.parent = metaFile.getParent();
        result.lastModified = metaFile.lastModified();        
        result.length = metaFile.length();
        result.directory = metaFile.isDirectory();
        result._exists = metaFile.exists();
                
        return result;
    }
    
    /**
     * Get the file details for the specified file name and put the data into a RemoteFile object.
     * @param rootFile The file name to retrieve information for.
     * @param depth The depth of expansion; -1 means perform the full tree expasion, 0 means just the root, 1 one level below the root...etc.
     * @return A RemoteFile instance containing the file information or null if an exception occurs.
     */
    public static RemoteFileImpl getRemoteFile(String rootFile, int depth) {
        // Depth 1 goes to the worker without a digest parameter, which lists directory children
        // but never opens archives. Every other depth, including -1 and 0, goes to the digest
        // worker with a null digest, which also lists the entries of ear, jar and war files.
        try {
            if (depth == 1) {
                // Canonicalizing resolves "." and ".." and, on most platforms, symbolic links, so
                // the absolute path and parent reported match the real location.
                return getRemoteFile(new File(rootFile).getCanonicalFile(), depth);
            }
		    return getRemoteFile(new File(rootFile).getCanonicalFile(), depth, (MessageDigest)null);
        }
        catch ( IOException ioe ) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.command.runtime.RemoteFileSystem", "getRemoteFile", ioe);
        }
        
        // The failure is only traced, so callers must check for null.
        return null; // A null in return to the getRemoteFile means that we got some sort of exception and could not get the RemoteFileImpl object...
    }
    
    /**
     * Get the file details for the specified file name and put the data into a RemoteFile object.
     * @param rootFile The file name to retrieve information for.
     * @param depth The depth of expansion; -1 means perform the full tree expasion, 0 means just the root, 1 one level below the root...etc.
     * @param filterFileNames The file names to be excluded, each optionally prefixed by a directory name as <code>dir:name</code>.
     * @return A RemoteFile instance containing the file information or null if an exception occurs.
     */
    public static RemoteFileImpl getRemoteFile(String rootFile, int depth, String[] filterFileNames) {
        try {
            // Both branches make the same call, so filtering and archive listing apply at every
            // depth, including 1.
            if (depth == 1) {
                return getRemoteFile(new File(rootFile).getCanonicalFile(), depth, (MessageDigest)null, filterFileNames);
            }
		    return getRemoteFile(new File(rootFile).getCanonicalFile(),
                    depth,
                    (MessageDigest)null, filterFileNames);
        }
        catch ( IOException ioe ) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.command.runtime.RemoteFileSystem", "getRemoteFile", ioe);
        }
        
        return null; // A null in return to the getRemoteFile means that we got some sort of exception and could not get the RemoteFileImpl object...
    }
    
    /**
     * Get the file details for the specified file and put the data into a RemoteFile object.
     * @param file The file to retrieve information for.
     * @param depth The depth of expansion; -1 means perform the full tree expasion, 0 means just the root, 1 one level below the root...etc.
     * @param performMD5 Boolean, should an md5 calculation be performed.
     * @return A RemoteFile instance containing the file information or null if an exception occurs.
     */
    public static RemoteFileImpl getRemoteFile(RemoteFile file, int depth, boolean performMD5) {
        try {
            String physicalFileName = file.getAbsolutePath();
            if (performMD5) {
                // getInstance throws NoSuchAlgorithmException if MD5 is unavailable. The general
                // catch below turns that into a null return.
                MessageDigest md5 = MessageDigest.getInstance("MD5");
    		    return getRemoteFile(new File(physicalFileName).getCanonicalFile(), depth, md5);
            }
            else {
		        return getRemoteFile(new File(physicalFileName).getCanonicalFile(), depth, (MessageDigest)null);
            }
        }
        catch ( IOException ioe ) {
            // Unlike the String overloads, failures here are not traced; null is the only signal.
            return null;
        }
        catch ( Exception ex ) {
            return null;
        }
    }

    /**
     * Entry name is the constructor argument, while absolutePath and parent both point at the
     * containing archive. JarEntry.getSize() returns -1 when the size is not recorded, so length
     * may be -1.
     */
    private static RemoteFileImpl getRemoteJarEntry(File jar, JarEntry entry) {
        
        RemoteFileImpl result = new RemoteFileImpl(entry.getName());
        result.absolutePath = jar.getAbsolutePath();
        result.archiveEntry = true;
        result.parent = jar.getAbsolutePath();
        result.lastModified = entry.getTime();
        result.length = entry.getSize();
        result.directory = entry.isDirectory();
        result._exists = true;

        return result;
    }
    
    /**
     * A private worker method for getRemoteFile.
     * @return A RemoteFile instance.
     */    
    private static RemoteFileImpl getRemoteFile(File metaFile, int depth) {
		RemoteFileImpl result = new RemoteFileImpl(metaFile.getName());

        result.fileName = metaFile.getName();
        result.absolutePath = metaFile.getAbsolutePath();
        result.path = metaFile.getPath();
        result.parent = metaFile.getParent();
        result.lastModified = metaFile.lastModified();        
        result.length = metaFile.length();
        result.directory = metaFile.isDirectory();
        result._exists = metaFile.exists();
        
        if (!result.exists()) 
            return result;
            
        if (result.isDirectory()) {
            // Expand the directory contents down to the requested depth.
            if (depth == 0) 
                return result;
            
            // listFiles returns null on an I/O error, and the directory is then returned without
            // children rather than failing.
            File[] list = metaFile.listFiles();
            if (list != null) {
               RemoteFileImpl[] files = new RemoteFileImpl[list.length];
                    
               for (int i = 0; i < list.length; i++) {
                    files[i] = getRemoteFile(list[i], depth-1);
               }
                    
               result.setFiles(files);
            } 
        }

        return result;
    }
    
    /**
     * A private worker method for getRemoteFile that also lists archive entries and,
     * when a digest is given, computes MD5 hashes.
     */
    private static RemoteFileImpl getRemoteFile(File metaFile, int depth, MessageDigest digest) {
		RemoteFileImpl result = new RemoteFileImpl(metaFile.getName());

        result.fileName = metaFile.getName();
        result.absolutePath = metaFile.getAbsolutePath();
        result.path = metaFile.getPath();
        result.parent = metaFile.getParent();
        result.lastModified = metaFile.lastModified();        
        result.length = metaFile.length();
        result.directory = metaFile.isDirectory();
        result._exists = metaFile.exists();
        
        if (!result.exists()) 
            return result;
            
        if (result.isDirectory()) {
            // Expand the directory contents down to the requested depth.
            if (depth == 0) 
                return result;
            
            File[] list = metaFile.listFiles();
            if (list != null) {
               RemoteFileImpl[] files = new RemoteFileImpl[list.length];
                    
               for (int i = 0; i < list.length; i++) {
                    files[i] = getRemoteFile(list[i], depth-1, digest);
               }
                    
               result.setFiles(files);
            } 
        } else if (result.exists()) {
            // For archive files, list their entries.
            switch (result.getFileType()) {
            case 1: // ear
            case 2: // jar
            case 4: // war
            {
                try {
                    // The false argument skips signature verification, so signed archives are read
                    // like unsigned ones.
                    JarFile jar = new JarFile(metaFile, false);
                    Enumeration e = jar.entries();
                    JarEntry entry;
                    
                    int size = jar.size();
                        // The break leaves the switch, not the method, so an empty archive gets no
                        // children but is still hashed below.
                        if (size == 0) {
                                jar.close();
                                break;
                        }

                    // The array is sized from jar.size(), which counts the same entries the
                    // enumeration yields, so i never exceeds the bounds.
                    RemoteFileImpl[] files = new RemoteFileImpl[size];
                    
                    int i = 0;
                    while (e.hasMoreElements()) {
                        entry = (JarEntry)e.nextElement();
                            files[i] = getRemoteJarEntry(metaFile, entry);
                            
                            if (digest != null) {
                                // A failure hashing one entry leaves only that entry without a
                                // hash. The entry stays in the list and the loop continues.
                                try {
                                    InputStream in = jar.getInputStream(entry);
                                    files[i].setMD5Hash(getDigestString(digest, in));
                                    in.close();
                                }
                                catch (Exception digestException) {
                                    digestException.printStackTrace();
                                }
                            }
                            
                        i++;
                    }
                    
                    jar.close();
                    
                    result.setFiles(files);
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                
                break;
            }
            default:
                break;
            }
            
        }
        
        // This runs after the entry hashes because the same MessageDigest is reused.
        // getDigestString resets it each time, so each file and entry gets an independent hash.
        if (digest != null) {
            try {
                // Set the md5...
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(metaFile.getAbsolutePath()));
                result.setMD5Hash(getDigestString(digest, in));
                in.close();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        
        return result;
    }
    
    
    /**
     * Return true if file is filtered
     * @param filters file names to be excluded, each either a plain name or <code>dir:name</code>,
     *                where the file must also lie below a directory named <code>dir</code>.
     */
    private static boolean isFiltered(File file, String[] filters) {
        // A null filters array filters nothing.
        TRC_LOGGER.log(LogLevel.DEBUG_MID, "com.welnomex.command.runtime.RemoteFileSystem", "isFiltered", file);
        boolean isfilter = false;
        for(int i=0; filters != null && i < filters.length; i++){
            // Only the first colon splits the filter, so "a:b:c" gives directory "a" and name
            // "b:c". Names match case-sensitively.
            int index = filters[i].indexOf(":");
            String filterName = null;
            String prefix = null;
            if(index<0){
                prefix = null;
                filterName = filters[i];
            }else{
                prefix = filters[i].substring(0, index);
                filterName = filters[i].substring(index+1);
            }
            if(prefix==null){
                if(file.getName().equals(filters[i])){
                    isfilter = true;
                    break;
                }
            }else{
                // The directory prefix must appear as a whole path component somewhere in the
                // absolute path. For example, "logs:trace.log" matches "/opt/app/logs/trace.log"
                // but not "/opt/app/mylogs/trace.log".
                if(file.getAbsolutePath().indexOf(File.separator+prefix+File.separator)>0 && file.getName().equals(filterName) ){
                    isfilter = true;
                    break;
                }
            }
        }
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, "com.welnomex.command.runtime.RemoteFileSystem", "isFiltered", isfilter);
        return isfilter;
    }
    /**
     * A private worker method for getRemoteFile.
     */
    private static RemoteFileImpl getRemoteFile(File metaFile, int depth, MessageDigest digest, String[] filterFileNames) {
		RemoteFileImpl result = new RemoteFileImpl(metaFile.getName());

        result.fileName = metaFile.getName();
        result.absolutePath = metaFile.getAbsolutePath();
        result.path = metaFile.getPath();
        result.parent = metaFile.getParent();
        result.lastModified = metaFile.lastModified();        
        result.length = metaFile.length();
        result.directory = metaFile.isDirectory();
        result._exists = metaFile.exists();
        
        if (!result.exists()) 
            return result;
            
        if (result.isDirectory()) {
            // Expand the directory contents down to the requested depth.
            if (depth == 0) 
                return result;
            
            File[] list = metaFile.listFiles();
            if (list != null) {
               List fileList = new ArrayList();
               
               for (int i = 0; i < list.length; i++) {
                    // A filtered directory is skipped entirely, so nothing below it is visited.
                    // Filters apply only to directory listings, never to the root or to archive
                    // entries.
                    if(isFiltered(list[i], filterFileNames))
                        continue;
                    fileList.add(getRemoteFile(list[i], depth-1, digest, filterFileNames));
               }
                    
               // The array holds only the unfiltered children, so its length can be smaller than
               // list.length.
               RemoteFileImpl[] files = new RemoteFileImpl[fileList.size()];
               for(int j = 0 ; j < fileList.size(); j++){
                   files[j] = (RemoteFileImpl)fileList.get(j);
               }
               result.setFiles(files);
            } 
        } else if (result.exists()) {
            // For archive files, list their entries.
            switch (result.getFileType()) {
            case 1: // ear
            case 2: // jar
            case 4: // war
            {
                try {
                    JarFile jar = new JarFile(metaFile, false);
                    Enumeration e = jar.entries();
                    JarEntry entry;
                    
                    int size = jar.size();
                        if (size == 0) {
                                jar.close();
                                break;
                        }

                    RemoteFileImpl[] files = new RemoteFileImpl[size];
                    
                    int i = 0;
                    while (e.hasMoreElements()) {
                        entry = (JarEntry)e.nextElement();
                            files[i] = getRemoteJarEntry(metaFile, entry);
                            
                            if (digest != null) {
                                try {
                                    InputStream in = jar.getInputStream(entry);
                                    files[i].setMD5Hash(getDigestString(digest, in));
                                    in.close();
                                }
                                catch (Exception digestException) {
                                    digestException.printStackTrace();
                                }
                            }
                            
                        i++;
                    }
                    
                    jar.close();
                    
                    result.setFiles(files);
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                
                break;
            }
            default:
                break;
            }
            
        }
        
        if (digest != null) {
            try {
                // Set the md5...
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(metaFile.getAbsolutePath()));
                result.setMD5Hash(getDigestString(digest, in));
                in.close();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        
        return result;
    }    
    
    /**
     * Reads the stream to its end and returns its digest as a hex string.
     */
    private static String getDigestString(MessageDigest digest, InputStream in) 
          throws IOException {

        in.available();
        int defaultBufferSize = 8192;
        byte[] buffer = new byte[defaultBufferSize];
              
        // The reset discards anything left in the digest from an earlier failed read, which
        // matters because one instance is shared across the whole tree. digest() at the end also
        // resets it.
        digest.reset();

        int count = 0;
        // Reads until end of stream. The caller closes the stream; this method only consumes it.
        while ((count = in.read(buffer, 0, defaultBufferSize)) != -1) {
                digest.update(buffer, 0, count);
        }

        // get the md5 string.
        String result = md5toHex(digest.digest());
                
        return result;
    }
    
    /**
     * Produces two lowercase hex characters per byte, so a 16-byte MD5 gives 32 characters. For
     * example, byte 0x3C gives "3c".
     */
    private static String md5toHex(byte[] bytes)
    {
        // hash data
        char[] hexChars={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        
        // Masking with 0xf0 before the shift keeps negative bytes from sign-extending. For
        // example, (byte)0xA5 gives index 10 then 5, so "a5".
        StringBuffer sb = new StringBuffer(bytes.length*2);
        for(int i = 0 ;i < bytes.length ; i++){
            //look up high nibble char
            sb.append(hexChars[(bytes[i] & 0xf0) >> 4]);
            
            //look up low nibble char
            sb.append(hexChars[bytes[i] & 0x0f]);
        }
        
        return sb.toString();
    
    }
    
    /**
     * Prints the dump of the file and of all files below it.
     */
    public static void dumpTree(PrintStream out, RemoteFile file, int indent) {
        // The tree is printed depth-first, with each node printed before its children. A null
        // children array marks a leaf.
        out.print(file.dump());
        
        RemoteFile[] files = file.getFiles();
        if (files != null) {
            int i;
            for (i = 0; i < files.length; i++) {
                dumpTree(out, files[i], indent+1);
            }
        }
    }
    
    /**
     * Mainline with interface to test of a specified file name.
     * @param args The name of a file.
     */
    public static void main(String[] args) {
        // Use this main method to test/debug the functions provided by this class.
        RemoteFile file = RemoteFileSystem.getRemoteFile(args[0], 0);
        // The root is fetched with depth 0 first and then fetched again with MD5 enabled, so the
        // root itself is hashed and, for an archive, its entries are listed and hashed.
        file = RemoteFileSystem.getRemoteFile(file, 0, true);
        RemoteFileSystem.dumpTree(System.out, file, 0);
    }
}
