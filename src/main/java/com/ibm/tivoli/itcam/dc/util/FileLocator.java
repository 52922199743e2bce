/*
 * Finds data collector configuration files on disk through three independent static lookups that
 * share only the trace logger. locateDCConfigFile builds candidate directories under the install's
 * etc directory from a platform string, tries the most specific one first and returns the first
 * file with the wanted prefix and ending. locateMatchingFile asks DirectorySearcher for
 * directories and files under a root and keeps the longest absolute path. locateFileAtRuntimeDir
 * looks for an exact name in the directory reported by BcmBootstrap.
 */
package com.ibm.tivoli.itcam.dc.util;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.DirectorySearcher;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;

/**
 * @version  1.4
 */
public class FileLocator {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" +
            "5724-L62\n\n" +
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
            "@(#)34 1.4 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/util/FileLocator.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/10/06 18:12:42\n\n";

    private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
    private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
    /**
     * Source class name passed to every entry, exit and log call in this class.
     */
    private static String className = FileLocator.class.getName();


    /**
     * Searches for a dc config file below the $DC_HOME/etc directory.
     *
     * @param  dcHome         DC Install Dir
     * @param  platform       DC registry entry for platform
     * @param  fileName       file name prefix to search for
     * @param  fileExtension  file extension/name to match against
     * @param  flatSearch     flag indicating flat or nested search
     * @return  Absolute file name
     */
    public static String locateDCConfigFile(
                                            String dcHome,
                                            String platform,
                                            String fileName,
                                            String fileExtension,
                                            boolean flatSearch) {
        final String methodName = "locateDCConfigFile";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, className, methodName);

        String dcConfigDir = dcHome + File.separator + "etc" + File.separator;
        int iFirstDigit = -1;
        int i, k;

        // Find first Digit in the String (we need to search for files till
        // we reach the digit)
        int length = platform.length();
        // Only the first digit matters: for platform aix533 the loop stops at index 3, and the
        // part before it, aix, is the shortest name that will be searched. A null platform throws
        // NullPointerException on the length call above.
        for (i = 0; i < length; i++)
            if (Character.isDigit(platform.charAt(i))) {
                iFirstDigit = i;
                break;
            }
        // With no digit the method returns etc plus the platform name, e.g. dcHome/etc/linux,
        // without checking that it exists and without using fileName or fileExtension; an empty
        // platform gives just the etc path ending in a separator.
        if (iFirstDigit == -1) {
            // No digit is being found in the platform string
            dcConfigDir = dcConfigDir + platform;
            return dcConfigDir;
        }

        String dcConfigFile = null;
        File tempDir = null;
        String tempDirName = null;
        boolean found = false;

        if (!flatSearch) {
            // Builds one entry per prefix from the digit onward; for aix533 (length 6, first digit
            // at 3) that is four entries: aix, aix5, aix53 and aix533.
            String[] subDirs = new String[length - iFirstDigit + 1];
            for (i = 0; i < (length - iFirstDigit + 1); i++)
                subDirs[i] = platform.substring(0, iFirstDigit + i);
            // Starts with the full nesting and drops one level per pass, so aix533 yields
            // etc/aix/aix5/aix53/aix533/, then etc/aix/aix5/aix53/, then etc/aix/aix5/, then
            // etc/aix/; the found check ends the outer loop once the inner break has a match.
            for (i = length; (i >= iFirstDigit) && (!found); i--) {
                tempDirName = dcConfigDir;
                for (k = 0; k < (i - iFirstDigit + 1); k++)
                    tempDirName = tempDirName + subDirs[k] + File.separator;
                TRC_LOGGER.entry(LogLevel.DEBUG_MIN, className, "locateDCConfigFile",
                                 "NESTED - Dir searched: " + tempDirName);
                tempDir = new File(tempDirName);
                if (tempDir.isDirectory()) {
                    File[] listOfFiles = tempDir.listFiles();
                    if (listOfFiles != null) {
                        for (k = 0; k < listOfFiles.length; k++) {
                            String fileName1 = listOfFiles[k].getName();
                            // The first listed file whose name starts with fileName and ends with
                            // fileExtension wins; File.listFiles gives no guaranteed order, so
                            // with several matches in one directory the choice depends on the file
                            // system.
                            if (fileName1.startsWith(fileName) && fileName1.endsWith(fileExtension)) {
                                dcConfigFile = tempDir + File.separator + fileName1;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // The flat layout uses one directory per prefix directly under etc, longest first:
            // etc/aix533, etc/aix53, etc/aix5, etc/aix. If the platform starts with a digit, the
            // last prefix is empty and etc itself is searched.
            for (i = length; (i >= iFirstDigit) && (!found); i--) {
                tempDir = new File(dcConfigDir + platform.substring(0, i));
                TRC_LOGGER.entry(LogLevel.DEBUG_MIN, className, "locateDCConfigFile",
                                 "FLAT - Dir searched: " + tempDir);
                if (tempDir.isDirectory()) {
                    File[] listOfFiles = tempDir.listFiles(); // get all files under the os dir
                    if (listOfFiles != null) {
                        for (k = 0; k < listOfFiles.length; k++) { // filter filename
                            String fileName1 = listOfFiles[k].getName();
                            if (fileName1.startsWith(fileName) && fileName1.endsWith(fileExtension)) {
                                dcConfigFile = tempDir + File.separator + fileName1;
                                found = true;
                                break;
                            }
                        }
                    }
                }

            }
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, className, methodName, dcConfigFile);

        return dcConfigFile;
    }
    
    /**
     * Returns the absolute path of a file under dcEtcDir matched by fileExtension, which is used
     * as the DirectorySearcher mask, or null when either argument is null or nothing matches.
     */
    public static String locateMatchingFile(String dcEtcDir, String fileExtension) {
        final String methodName = "locateMatchingFile";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, className, methodName);
        if ((dcEtcDir == null) || (fileExtension == null)) {
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MIN, className, methodName,
                                "null string in method arguments");
            }
            return null;
        }
        // The root goes into a one-element array because getDirectoriesMatchingPlatformSet takes
        // an array of roots.
        String[] dcEtcDirRoot = new String[1];
        dcEtcDirRoot[0] = dcEtcDir;
        String matchingFile = null; // Just an initialization
        File[] possibleMatchDirs = DirectorySearcher.getDirectoriesMatchingPlatformSet(dcEtcDirRoot);
        if ((possibleMatchDirs != null) && (possibleMatchDirs.length > 0)) {
            for (int i = 0; i < possibleMatchDirs.length; i++)
                TRC_LOGGER.log(LogLevel.INFO, className, "locateMatchingFile", 
                               "Path Searched: " + i + " " + possibleMatchDirs[i]);
            File[] possibleMatchingFiles = null;
            possibleMatchingFiles = DirectorySearcher.getFilesMatchingMasks(possibleMatchDirs, fileExtension);
            if (possibleMatchingFiles != null) {
                // The -1 starting values let any real path win the first comparison, so index is
                // set whenever the array is non-empty; strict greater-than keeps the earlier file
                // on a tie. Example: etc/aix/a.props and etc/aix/aix5/a.props resolve to the
                // second, deeper one.
                int maxDirLength = -1;
                int index = -1;
                int currentLength = -1;
                // pick the match with the longest absolute path
                for (int j = 0; j < possibleMatchingFiles.length; j++) {
                    TRC_LOGGER.log(LogLevel.INFO, className, "locateMatchingFile", "File being searched "+ j + " " + possibleMatchingFiles[j].getAbsolutePath());
                    currentLength = possibleMatchingFiles[j].getAbsolutePath().length();
                    if (currentLength > maxDirLength) {
                        maxDirLength = currentLength;
                        index = j;
                    }
                }
                // Index stays -1 only for an empty result array, which leaves the method's result
                // null.
                if (index != -1) {
                    matchingFile = 
                        possibleMatchingFiles[index].getAbsolutePath();
                }
            }
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, className, methodName, matchingFile);

        return matchingFile;
    }

    public static String locateFileAtRuntimeDir(String fileName) {
        final String methodName = "locateFileAtRuntimeDir(String fileName)";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, className, methodName);
        BcmBootstrap bcmObj = BcmBootstrap.getBcmBootstrap();
        String runtimeDirName = bcmObj.getRuntimeDirectoryName();
        String absoluteFileNamePath = null;
        // Trimming lets a name with stray surrounding spaces still match; a null fileName throws
        // NullPointerException here.
        fileName = fileName.trim();
        File tempDir = new File(runtimeDirName);
        if (tempDir.isDirectory())
        {
            File[] listOfFiles = tempDir.listFiles(); // get all files under the runtime dir
            if (listOfFiles != null) {
                for (int j = 0; j < listOfFiles.length; j++) { // filter filename
                    String currentFileName = listOfFiles[j].getName();
                    // Exact, case-sensitive name comparison, with no prefix or extension matching
                    // as in the other lookups.
                    if (currentFileName != null && currentFileName.equals(fileName)) {
                        absoluteFileNamePath = runtimeDirName + File.separator + currentFileName;
                        break;
                    }
                }
            }
        }
        TRC_LOGGER.log(LogLevel.INFO, className, methodName, 
                       "File searched is " + fileName + " and its absolute path is " +
                       absoluteFileNamePath);
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, className, methodName, absoluteFileNamePath);
        // Null when the runtime directory does not exist, is not a directory, or holds no file
        // with that name.
        return absoluteFileNamePath;
    }

}
