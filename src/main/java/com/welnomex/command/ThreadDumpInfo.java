/*
 * Reads a javacore thread dump file, either whole as bytes or parsed into stack traces for one
 * thread or for all threads keyed by name. A caller sets the file name and a starting offset, then
 * calls one reader. Each reader except readZOSJavaCore first calls openJavacore, which checks
 * those two values, stores the File and the unread length in shared fields, and waits briefly if
 * nothing is there yet. One pair of parsers expects a "Full thread dump" header with "at " frame
 * lines; the OS400 pair expects a "Thread information" section with "Stack:" blocks. After a read
 * from offset zero the file is deleted, and a failed delete is only logged.
 */
package com.welnomex.command;

import com.welnomex.probe.log.ProbeLogger;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ThreadDumpInfo
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n" +
        "@(#)38 1.4.1.7 ppe.probe/src/java/com/welnomex/command/ThreadDumpInfo.java, am_ppe.probe, itcam61_refresh, 20071106122007 12/12/06 20:11:56\n\n"; 
	
	
    private String filename;  // The file name of javacore
    private long offset;      // The offset to the file
    /**
     * Set on every read by openJavacore or readZOSJavaCore, then used to open and later delete the
     * file.
     */
    private File file;
    private long length;      // The length of unread data in the file
    /**
     * Number of one-second waits openJavacore makes when no unread data is found, so a reader can
     * block about three seconds before its "no thread dump" error.
     */
    private final int MAXCOUNT = 3;
    
    public static final String MSGS_COMPONENT    = "CYN.msg.datacollector";
    public static final String TRACE_COMPONENT   = "CYN.trc.datacollector";
    public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
    
    /**
     * Message logger for the CYND4064W warnings; the trace logger below records readZOSJavaCore
     * progress.
     */
    public static final IExtendedLogger MSG_LOGGER = 
        LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);    
    public static final IExtendedLogger TRC_LOGGER = 
        LogUtil.getTraceLogger(TRACE_COMPONENT);
        
        public ThreadDumpInfo() { }
        
        /**
         * The int offset widens into the long field; nothing is checked until a reader calls
         * openJavacore, which rejects a negative offset.
         */
        public ThreadDumpInfo(String name, int offset) {
            this.filename = name;
            this.offset = offset;
        }
        
        public String getFileName() {
            return filename;
        }
        
        public long getOffSet() {
            return offset;
        }
        
        public void setFileName(String name) {
            this.filename = name;
        }
        
        public void setOffSet(long offset) {
            this.offset = offset;
        }
        
        /**
         * Read all contents from the javacore file
         * @return contents of the javacore
         * @throws IOException
         */
        
        public byte[] readJavacore() throws IOException {
            
            // Refreshes file and length, where length is the file size minus offset: a 5000-byte
            // file read from offset 1200 gives 3800.
            openJavacore();
            
            if (length == 0)
                throw new IOException("There is no thread dump in " + filename);
            
            // The buffer holds exactly the unread bytes computed by openJavacore.
            byte[] buffer = new byte[(int) length];
            
            FileInputStream file_is = new FileInputStream(file);
            
            if (file_is == null)
                throw new IOException("Can't open javacore " + filename);
            
            try {
                // Skipping to the offset keeps the bytes before it out of the result.
                if (offset > 0) 
                    file_is.skip(offset);
                
                // One read call fills the buffer; -1 means end of file was already reached at the
                // offset.
                int n = file_is.read(buffer);
                
                if (n == -1)
                    throw new IOException("javacore " + filename + " is empty");
                
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    file_is.close();
                } catch (IOException e) {}
            }
            
            // Only a read from offset zero deletes the file, and a nonzero offset keeps it; a
            // failed delete logs a warning and the data is still returned.
            if (offset == 0 && !file.delete()) 
                if (MSG_LOGGER.isLogging(LogLevel.WARN))
                    MSG_LOGGER.message(LogLevel.WARN, this, "readJavaCore", "CYND4064W", "Cannot delete " + filename);
            
            return buffer;
        }
        
        /**
         * Get thread stack trace from the javacore
         * @param thread_name The thread name
         * @return thread stack trace
         * @throws IOException
         */
        
        public ArrayList getStackTrace(String thread_name) throws IOException {
            
            openJavacore();
            
            if (length == 0)
                throw new IOException("There is no thread dump in " + filename);
            
            // FileReader decodes with the platform default charset, so the skip below counts
            // characters, not bytes.
            BufferedReader b_reader = new BufferedReader(new FileReader(file));
            
            if (b_reader == null)
                throw new IOException("Can't open " + filename);
            
            int index;
            String s, aLine;
            ArrayList aList = new ArrayList();
            
            try {
                if (offset > 0)
                    b_reader.skip(offset);
                
                // read file until "Full thread dump"
                while ((s = b_reader.readLine()) != null) {
                    // Everything before the first line containing "Full thread dump" is discarded;
                    // without such a line the reader hits end of file and the list comes back
                    // empty.
                    index = s.indexOf("Full thread dump");
                    if (index >= 0)
                        break;
                }
                
                // read until thread_name is found;
                while ((aLine = b_reader.readLine()) != null) {
                    // The name is matched with its surrounding double quotes, so "main" matches a
                    // line holding "main" in quotes but not a quoted "main-2".
                    index = aLine.indexOf("\"" + thread_name + "\"");
                    if (index >= 0) 
                        break;
                }
                
                // Collects frames until the first line that neither contains "at " nor starts with
                // "- ", so lock lines such as "- locked" are passed over while a blank line ends
                // the stack.
                while ((aLine = b_reader.readLine()) != null) {
                    aLine = aLine.trim();
                    // indexOf finds "at " anywhere in the trimmed line and the text after its
                    // first occurrence is kept: "at java.lang.Thread.run(Thread.java:619)" becomes
                    // "java.lang.Thread.run(Thread.java:619)".
                    index = aLine.indexOf("at ");
                    if (index < 0) {
                        if (aLine.startsWith("- "))
                            continue;
                        break;
                    } 
                    aList.add(aLine.substring(index + "at ".length()));
                }
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    b_reader.close();
                } catch (IOException e) {}
            }
            
            if (offset == 0 && !file.delete())
                if (MSG_LOGGER.isLogging(LogLevel.WARN))
                    MSG_LOGGER.message(LogLevel.WARN, this, "getStackTrace", "CYND4064W", "Cannot delete " + filename);
            
            return aList;
        }
        
        /**
         * Get all threads stack trace from the javacore
         * @return A hashmap of all threads stack trace
         * @throws IOException
         */
        
        public HashMap getStackTrace() throws IOException {
            
            openJavacore();
            
            if (length == 0)
                throw new IOException("There is no thread dump in " + filename);
            
            BufferedReader b_reader = new BufferedReader(new FileReader(file));
            
            if (b_reader == null)
                throw new IOException("Can't open " + filename);
            
            int index;
            String s, aLine, stackLine;
            HashMap map = new HashMap();
            
            try {
                if (offset > 0)
                    b_reader.skip(offset);
                
                // read file until "Full thread dump"
                while ((s = b_reader.readLine()) != null) {
                    index = s.indexOf("Full thread dump");
                    if (index >= 0) 
                        break;
                }
                
                // firsttime stays true until the current thread yields a frame; the list is
                // created at that first frame, so a thread without frames never enters the map.
                String thread_name = "";
                ArrayList aList = new ArrayList();
                boolean firsttime = true;
                
                while ((aLine = b_reader.readLine()) != null) {
                    // parseThreadName gives null or an empty string for lines without a quoted
                    // name, so only lines with a nonempty quoted name start a stack scan.
                    thread_name = parseThreadName(aLine);
                    if (thread_name != null && thread_name.length() != 0) {
                        // The line that ends a stack is consumed here and is not tested as a
                        // thread header by the outer loop.
                        while ((stackLine = b_reader.readLine()) != null) {
                            stackLine = stackLine.trim();
                            index = stackLine.indexOf("at ");
                            if (index >= 0) {
                                if (firsttime) {
                                    aList = new ArrayList();
                                    firsttime = false;
                                }
                                aList.add(stackLine.substring(index + "at ".length()));
                            } else if (!firsttime) {
                                if (stackLine.startsWith("- "))
                                    continue;
                                else 
                                    break;
                            } else {
                                break;
                            }
                        }
                        
                        if (!firsttime) {
                            // HashMap.put replaces an earlier entry, so when two threads share a
                            // name only the last one's stack is kept.
                            map.put(thread_name, aList);
                            firsttime = true;
                        }
                    } // if (thread_name != null...
                } // while (aLine != null..
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    b_reader.close();
                } catch (IOException e) {}
            }
            
            if (offset == 0 && !file.delete()) {
                if (MSG_LOGGER.isLogging(LogLevel.WARN))
                    MSG_LOGGER.message(LogLevel.WARN, this, "getStackTrace", "CYND4064W", "Cannot delete " + filename);
            }
            
            return map;
        }
        
        /**
         * Parse thread name from the input string
         * @param str the input string of thread name
         * @return thread name
         */
        
        private String parseThreadName(String str) {
            // Returns the text between the first two double quotes: a line starting with "main" in
            // quotes followed by prio=5 gives main, a line with fewer than two quotes gives null,
            // and two adjacent quotes give an empty string, which callers also skip.
            int index1 = str.indexOf('"');
            if (index1 < 0)
                return null;
            int index2 = str.indexOf('"', index1 + 1);
            if (index2 < 0)
                return null;
            
            return str.substring(index1 + 1, index2);
        }
        
        /**
         * Locate the javacore file and compute the length of unread data
         * @throws IOException
         */
        
        private void openJavacore() throws IOException {
            // A null name or a negative offset is rejected before the file system is touched.
            if (filename == null)
                throw new IOException("Can't find javacore");
            
            if (offset < 0)
                throw new IOException("offset is less than 0");
            
            file = new File(filename);
            
            // File.length returns 0 for a missing file, so a missing file goes through the
            // zero-length wait below instead of failing here.
            length = file.length();
            
            length -= offset;
            
            // An offset past the end fails at once without waiting: offset 1200 on a 1000-byte
            // file gives -200.
            if (length < 0) {
                if (MSG_LOGGER.isLogging(LogLevel.WARN))
                    MSG_LOGGER.message(LogLevel.WARN, this, "openJavaCore", "CYND4064W", "Cannot delete " + filename);
                throw new IOException("Can't read javacore " + filename);
            } else if (length == 0) {
                // Wait for some time, if length still be zero
                // Continue
                int count = 0;
                // Rechecks up to MAXCOUNT times with a one-second sleep before each and stops
                // early once data appears; an interrupted sleep still counts as an attempt, and a
                // length still zero makes the caller throw.
                while (true) {
                    if (count >= MAXCOUNT)
                        break;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {}
                    count++;
                    // Recomputed against the same offset, so a file that grows during the wait is
                    // picked up.
                    length = file.length() - offset;
                    
                    if (length > 0)
                        break;
                }
            }
        }
    
        /**
         * Get thread stack trace from the javacore
         * @param thread_name The thread name
         * @return thread stack trace
         * @throws IOException
         */
        
        public ArrayList getOS400StackTrace(String thread_name) throws IOException {
            
            openJavacore();
            
            if (length == 0)
                throw new IOException("There is no thread dump in " + filename);
            
            BufferedReader b_reader = new BufferedReader(new FileReader(file));
            
            if (b_reader == null)
                throw new IOException("Can't open " + filename);
            
            int index;
            String s, aLine;
            ArrayList aList = new ArrayList();
            
            try {
                if (offset > 0)
                    b_reader.skip(offset);
                
                // read file until "Thread information"
                while ((s = b_reader.readLine()) != null) {
                    // The OS400 layout is scanned from the first line containing "Thread
                    // information".
                    index = s.indexOf("Thread information");
                    if (index >= 0)
                        break;
                }
                
                // read until thread_name is found;
                while ((aLine = b_reader.readLine()) != null) {
                    // The name is matched as a bare substring here, so "main" also matches a line
                    // holding "main-2".
                    index = aLine.indexOf(thread_name);
                    if (index >= 0) 
                        break;
                }
                
                // read until "Stack:"
                while ((aLine = b_reader.readLine()) != null) {
                    // Frames begin after the next "Stack:" line following the matched name.
                    index = aLine.indexOf("Stack:");
                    if (index >= 0)
                        break;
                }
                
                // Stops at a "Locks:" line or any line containing "None"; lines under four
                // characters are skipped and the first four characters of every other line are
                // dropped, so "    java/lang/Thread.run()V" yields "java/lang/Thread.run()V".
                while ((aLine = b_reader.readLine()) != null) {
                    index = aLine.indexOf("Locks:");
                    if (index >= 0)
                        break;
                    index = aLine.indexOf("None");
                    if (index >= 0)
                        break;
                    if (aLine.length() < 4)
                        continue;
                    aList.add(aLine.substring(4));
                } 
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    b_reader.close();
                } catch (IOException e) {}
            }
            
            // A failed delete is reported through ProbeLogger as COMMAND_THREADDUMP_ERROR rather
            // than through the message logger used by the other parsers.
            if (offset == 0 && !file.delete()) {
                ProbeLogger.getInstance().writeLog(-2, "COMMAND_THREADDUMP_ERROR", new Object[] { new String("Can't delete " + filename) });
            }
            return aList;
        }
        
        /**
         * Get all threads stack trace from the javacore
         * @return A hashmap of all threads stack trace
         * @throws IOException
         */
        
        public HashMap getOS400StackTrace() throws IOException {
            
            openJavacore();
            
            if (length == 0)
                throw new IOException("There is no thread dump in " + filename);
            
            BufferedReader b_reader = new BufferedReader(new FileReader(file));
            
            if (b_reader == null)
                throw new IOException("Can't open " + filename);
            
            int index;
            String s, aLine, stackLine;
            HashMap map = new HashMap();
            
            try {
                if (offset > 0)
                    b_reader.skip(offset);
                
                // read file until "Thread information"
                while ((s = b_reader.readLine()) != null) {
                    index = s.indexOf("Thread information");
                    if (index >= 0) 
                        break;
                }
                
                String thread_name = "";
                ArrayList aList = new ArrayList();
                boolean firsttime = true;
                
                while ((aLine = b_reader.readLine()) != null) {
                    thread_name = parseThreadName(aLine);
                    if (thread_name != null && thread_name.length() != 0) {
                        
                        // read until "Stack:"
                        while ((aLine = b_reader.readLine()) != null) {
                            index = aLine.indexOf("Stack:");
                            if (index >= 0)
                                break;
                        }
                        
                        // Lines are trimmed first, so blank and short lines are skipped; only a
                        // line containing "Locks " with its trailing space, a "None" line before
                        // any frame, or end of file ends this thread's stack.
                        while ((stackLine = b_reader.readLine()) != null) {
                            stackLine = stackLine.trim();
                            if (stackLine.length() < 4)
                                continue;
                            // read until "Locks "
                            index = stackLine.indexOf("Locks ");
                            if (index >= 0) {
                                break;
                            } else {
                                // but must ignore None label under Stack:
                                index = stackLine.indexOf("None");
                                // A "None" before any frame means the thread has no stack: the
                                // "Stack:" line and the None line are logged as
                                // COMMAND_THREADDUMP_INFO and the thread stays out of the map;
                                // after frames, a "None" line is skipped.
                                if (index >= 0) {
                                    if (firsttime) {
                                        // if no stack frame, skip the thread
                                        ProbeLogger.getInstance().writeLog(0, "COMMAND_THREADDUMP_INFO", new Object[] { aLine });
                                        ProbeLogger.getInstance().writeLog(0, "COMMAND_THREADDUMP_INFO", new Object[] { stackLine });
                                        break;
                                    } else {
                                        // continue on, just ignore this label
                                        continue;                                        
                                    }
                                }
                                if (firsttime) {
                                    aList = new ArrayList();
                                    firsttime = false;
                                }
                                // Drops the first four characters of the already trimmed line,
                                // whereas the single-thread OS400 parser cuts the untrimmed line.
                                aList.add(stackLine.substring(4));
                            }
                        }
                        
                        // Same put-and-reset as the other map parser; when names repeat, the last
                        // stack wins.
                        if (!firsttime) {
                            map.put(thread_name, aList);
                            firsttime = true;
                        }
                    } // if (thread_name != null...
                } // while (aLine != null..
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    b_reader.close();
                } catch (IOException e) {}
            }
            
            if (offset == 0 && !file.delete()) {
                ProbeLogger.getInstance().writeLog(-2, "COMMAND_THREADDUMP_ERROR", new Object[] { new String("Can't delete " + filename) });
            }
            
            return map;
        }
        
        /**
         * Reads the whole file from the start, ignoring offset and bypassing openJavacore's checks
         * and wait, decodes it as the CP037 EBCDIC code page, and deletes the file afterwards
         * whatever the offset.
         */
        public byte[] readZOSJavaCore() throws IOException {
        
            if (filename == null)
                throw new IOException("Can't find javacore");
            
            file = new File(filename);
            length = file.length();
            
            if (length == 0)
                throw new IOException("There is no thread dump in " + filename);
            
            // The char buffer is sized by the byte length; CP037 maps each byte to one char, so
            // one read can fill it.
            char[] buffer = new char[(int) length];
            FileInputStream file_is = null;
            InputStreamReader inReader = null;
            BufferedReader inBuffer = null;

            try {
                file_is = new FileInputStream(file);
                inReader = new InputStreamReader(file_is, "CP037");
                inBuffer = new BufferedReader(inReader);
                
                if (file_is == null)
                    throw new IOException("Can't open javacore " + filename);
                
                int n = inBuffer.read(buffer, 0, (int) length);
                
                // -1 here means the file was already at end of file when the read began.
                if (n == -1)
                    throw new IOException("javacore " + filename + " is empty");
                
                TRC_LOGGER.log(LogLevel.INFO, this, "readZOSJavaCore", "Read " + n + " bytes from thread dump file " + filename);
            } catch (IOException e) {
                throw e;
            } finally {
                // Closes from the outermost wrapper inward; an IOException from any close is
                // swallowed, and one from the first close skips the remaining ones.
                try {
                    if (inBuffer != null ) inBuffer.close();
                    if (inReader != null ) inReader.close();
                    if (file_is != null ) file_is.close();
                } catch (IOException e) {}
            }
            
            // Deletion here does not depend on offset, and the outcome goes to the trace log in
            // both branches.
            if (!file.delete()) {
                if (MSG_LOGGER.isLogging(LogLevel.WARN))
                    MSG_LOGGER.message(LogLevel.WARN, this, "readZOSJavaCore", "CYND4064W", "Cannot delete " + filename);
                TRC_LOGGER.log(LogLevel.INFO, this, "readZOSJavaCore", "Could not delete thread dump file " + filename);
            } else {
                TRC_LOGGER.log(LogLevel.INFO, this, "readZOSJavaCore", "Just deleted thread dump file " + filename);
            }
            // new String(buffer).getBytes() re-encodes the decoded text in the platform default
            // charset, so the caller gets text in that charset, not the original EBCDIC bytes.
            return new String(buffer).getBytes();
        }
}
