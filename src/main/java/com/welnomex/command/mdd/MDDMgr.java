/*
 * Generates heap dumps of the running JVM on demand, finds the resulting files by scanning a fixed
 * list of candidate directories, and lets callers list or delete those files. The shared singleton
 * builds its directory list once, from environment variables and standard temporary locations,
 * when it is constructed; every later lookup, listing, deletion and expiry pass scans those same
 * directories. generateHeapDump records the time and file of the last dump so that a request
 * arriving too soon returns that file instead of dumping again. An optional daemon thread deletes
 * dump files older than coreLifetime until stopExpireDaemon signals it or a newer daemon replaces
 * it.
 */
package com.welnomex.command.mdd;

import com.ibm.jvm.Dump;
import com.ibm.tivoli.itcam.toolkit.ai.osutils.OsUtils;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class MDDMgr {
    public final static String COPYRIGHT = 
        "Licensed Materials - Property of Acme Holdings\n"
      + "\n"
      + "5724-L62\n"
      + "\n"
      + "(C) Copyright Acme Holdings 2005, 2007 All Rights Reserved.\n"
      + "\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with Acme Holdings\n";

    public final static String ID =
        "@(#)01 1.16 "
      + "ppe.probe/src/java/com/welnomex/command/mdd/MDDMgr.java, "
      + "am_ppe.probe, itcam61_refresh, 20071106122007 10/24/07 17:22:12";

    public final static String MAINT =
        "@(#) 176713,PK50738,PK46059";

    public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
    public static final String TRACE_COMPONENT = "CYN.trc.datacollector";
    
    public static final String DATACOLLECTOR_MSGS =
            "com.ibm.tivoli.probe.resource.LogMessages";
        
    /**
     * Message logger whose text comes from the resource bundle named by DATACOLLECTOR_MSGS;
     * TRC_LOGGER is the plain trace logger used for entry, exit and debug output.
     */
    public static final IExtendedLogger MSG_LOGGER = 
        LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);

    public static final IExtendedLogger TRC_LOGGER = 
            LogUtil.getTraceLogger(TRACE_COMPONENT);

    /**
     * Milliseconds used by the one-argument generateHeapDump as the minimum gap between real
     * dumps.
     */
    static final int DEFAULT_SAFEGUARD_TIME= 2000;   

    /**
     * Creates the single instance lazily; the method is synchronized so concurrent first calls
     * still create only one, and the constructor is private so this is the only way to get one.
     */
    public static synchronized MDDMgr getInstance() {
        if (instance == null) {
        	instance = new MDDMgr();
        }
        return instance;
    }

    /**
     * Same as the two-argument form using a two-second safeguard window.
     */
    public String generateHeapDump(boolean gc) throws IOException {
        return generateHeapDump(gc, DEFAULT_SAFEGUARD_TIME);
    }
    
    // Safeguard time keeps the agent from generating too many dumps:
    // a request within that time of the last dump returns the previous dump.
    public synchronized String generateHeapDump(boolean gc, int safeguardTime)
        throws IOException {

        final String METHOD = "generateHeapDump(boolean gc, int safeguardTime)";
        
        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD,
        "gc=" + gc + " safeguardTime=" + safeguardTime);
        
        final long now = new Date().getTime();
        // Example: lastDumpTime 10000, safeguardTime 2000, now 11500 gives 11500 < 12000, so the
        // previous file is returned. Before the first dump lastDumpTime is 0, so with a normal
        // clock and safeguard this branch is not taken.
        if (now < lastDumpTime + safeguardTime) {
            TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD, "too soon, returning previous dump");
            String lastDumpPath = null;
            // getCanonicalPath can throw IOException while resolving links, so the unresolved path
            // is used instead.
            try {
                lastDumpPath = lastDumpFile.getCanonicalPath();
            } catch (Exception ee) {
                lastDumpPath = lastDumpFile.getPath();
            }
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, lastDumpPath);
            return lastDumpPath;
        }
        HeapDumpFilter flt = new HeapDumpFilter() {
            @Override
			public boolean accept(long date, long pid) {
                // Compares whole seconds, so a file stamped earlier in the same second as the
                // request still counts. Example: now 12345678 ms is second 12345; a date of
                // 12345001 passes, 12344999 does not.
                return date / 1000 >= now / 1000;
            }            
        };
            
        if (gc) {
            // Only a request to the JVM; it runs before the dump so the dump is less likely to
            // hold unreachable objects.
            System.gc();
        }
        
        TRC_LOGGER.log(LogLevel.INFO, this, METHOD , "About to call Dump.HeapDump()");
        
        // Escape hatch to avoid using a broken com.ibm.jvm.Dump.HeapDump.
        // If you set this sysprop, the com.ibm.jvm.Dump class is not used.
        if (System.getProperty("welnomex.mdd.brokenJ9Ras") == null) {
            Dump.HeapDump(); // dumps the core file in a directory based on env
        } else {
            (new HeapDump()).generate();
        }
        TRC_LOGGER.log(LogLevel.INFO, this, METHOD , "Finished calling Dump.HeapDump()");
        
        // Poll briefly for the new dump file to show up.
        try {
            // Up to three scans with a one-second sleep after each miss, so the caller waits about
            // three seconds before the timeout IOException.
            for (int i = 0; i < 3; i++) {
                File[] files = dumpDirs.scan(flt);
                if (files.length > 0) {  
                    lastDumpTime = now;
                    // The first match wins, in search-path order and then in the order listFiles
                    // returned for that directory; only a found file updates the safeguard state.
                    lastDumpFile = files[0];
                    String dumpPath = null; 
                    try {
                        dumpPath = lastDumpFile.getCanonicalPath();
                    } catch (Exception ee) {
                        dumpPath = lastDumpFile.getPath();
                    }
                    MSG_LOGGER.log(LogLevel.INFO, this, METHOD ,
                         "Generated heapdump file " + dumpPath +
                         ". GC is " + gc);
                    TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, dumpPath);
                    return dumpPath;
                }
                Thread.sleep(1000);
            }
        } catch (InterruptedException x) {
            // Restores the interrupt flag and reports the interruption as an IOException subtype
            // so it fits the declared throws clause.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted waiting for heapdump file");
        }
        TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD, "Timeout waiting for heap dump file");
        throw new IOException("Timeout waiting for heapdump file");
    }

    public String[] getHeapDumpFilenames() {
        final String METHOD = "getHeapDumpFilenames()";
        
        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD);
        
        // Unfiltered scan over every search directory, so this lists whatever the default
        // HeapDumpFilter accepts, not just files from this instance.
        File[] files = dumpDirs.scan();
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            try {
                names[i] = files[i].getCanonicalPath();
            } catch (Exception ee) {
                names[i] = files[i].getPath();
            }
        }
        
        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, names);
        
        return names;
    }
    
    public boolean deleteHeapDumpFile(String absolutePath) {
        final String METHOD = "deleteHeapDumpFile()";
        
        boolean deleted = false;
        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD, "path=" + absolutePath);
        
        try {
            // getFile throws FileNotFoundException rather than returning null when the path is not
            // in a search directory; that case is caught below and the method returns false.
            File f = getFile(absolutePath);
            if(null != f) {
                deleted = f.delete();
            }
        } catch (IOException x) {
            TRC_LOGGER.exception(LogLevel.WARN, this, METHOD, x);
        }
        
        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, deleted);
        
        return deleted;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    ////  SearchPathVector
    static class SearchPathVector extends LinkedList {

        private final MDDMgr outer;

        /**
         * Order of addPath calls fixes the search order used by scan and so which file
         * generateHeapDump picks first. Runs as a field initializer of MDDMgr, before its
         * constructor body.
         */
        SearchPathVector(MDDMgr outer) {
            this.outer = outer;

            final String METHOD = "SearchPathVector()";

            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD);

            addPath(outer.getEnv("_CEE_DMPTARG"));
            addPath(outer.getEnv("IBM_HEAPDUMPDIR"));
            addPath(".");
            addPath(outer.getEnv("TMPDIR"));
            if (isWindows()) {
                addPath("C:\\TEMP");
            } else {
                addPath("/tmp");
            }

            TRC_LOGGER.log(LogLevel.INFO, this, METHOD,
                "Directories searched for heap dump are: " + toString());

            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD);
        }
        /**
         * Keeps only existing directories that are both readable and writable; null from an unset
         * environment variable is silently skipped.
         */
        void addPath(String path) {
            if (path == null) {
                return;
            }
            File f = new File(path);
            if (!(f.exists() && f.isDirectory())) {
                return;
            }
            if (!(f.canRead() && f.canWrite())) {
                return;
            }
            add(f);
        }
        /**
         * Two passes: the first lists each directory and totals the counts, the second copies
         * everything into one array of exact size, keeping search-path order.
         */
        File[] scan(HeapDumpFilter flt) {
            final String METHOD = "scan(HeapDumpFilter)";
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD, flt);
            File[][] scans = new File[size()][];
            Iterator i = iterator();
            int gndTot = 0;
            for (int j = 0; j < scans.length; j++) {
                File f = (File)i.next();
                scans[j] = f.listFiles(flt);
                // listFiles returns null on an I/O error, so an empty array stands in and the
                // total stays correct.
                if (scans[j] == null)
                    scans[j] = new File[0];
                gndTot += scans[j].length;
            }
            // Collapse the arrays
            File[] rc = new File[gndTot];
            for (int j = 0, k = 0; j < scans.length; j++) {
                for (int l = 0; l < scans[j].length; l++) {
                    // Entries such as "." yield relative Files, which getAbsFile resolves before
                    // they are returned.
                    rc[k++] = getAbsFile(scans[j][l]);
                }
            }
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, rc);
            return rc;
        }
        File[] scan() {
            return scan(new HeapDumpFilter());
        }
    }
    
    /**
     * Absolute files pass through. On z/OS a relative file is looked up by name in the home,
     * working and temp directories, and the first existing readable one wins; otherwise it is
     * resolved against the working directory.
     */
    static File getAbsFile(File f) {
        if (f.isAbsolute()) {
            return f;
        }
        if (isZ) {
            String fileName = f.getName();
            for (int i = 0; i < zAbsDirs.length; i++) {
                String absolutePath = zAbsDirs[i] + File.separator + fileName;
                File coreFile = new File(absolutePath);
                if (coreFile.exists() && coreFile.canRead())
                    return coreFile;
            }
        }
        return f.getAbsoluteFile();
    }
    
    /**
     * Read once at class initialization and used only by getAbsFile on z/OS.
     */
    static String[] zAbsDirs = new String[] {
        System.getProperty("user.home"),
        System.getProperty("user.dir"),
        System.getProperty("java.io.tmpdir")
    };

    static boolean isWindows() {
        // Case-insensitive substring test on os.name; it chooses the Windows or Unix fallback temp
        // directory.
        return System.getProperty("os.name").toLowerCase().indexOf("windows") !=
            -1;
    }

    static boolean isZ = false;

    static {
        String osArch = System.getProperty("os.name");
        // Trimmed, case-insensitive exact match on the OS name.
        isZ = (osArch != null && osArch.trim().equalsIgnoreCase("z/OS"));
    }
    
    ///////////////////////////////////////////////////////////////////////////
    ////// Instance data
    
    // Create this with 'new' when we create a new MddMgr
    SearchPathVector dumpDirs = new SearchPathVector(this);

    // Keep track of last heap dump time and file
    static MDDMgr instance = null;
    /**
     * Both fields are read and written only inside the synchronized generateHeapDump, which keeps
     * them consistent.
     */
    long lastDumpTime;
    File lastDumpFile;

    // Provide a thread for intermittent polling of dump files
    static ExpireThread expireThread;
    
    /**
     * Matches on canonical path, or the plain path if canonicalization fails, so the caller must
     * pass the form getHeapDumpFilenames returns.
     */
    File getFile(String absolutePath) throws IOException {
        File[] files = dumpDirs.scan();
        for (int i = 0; i < files.length; i++) {
            try {
                if (files[i].getCanonicalPath().equals(absolutePath))
                    return files[i];
            } catch (Exception ee) {
                if (files[i].getPath().equals(absolutePath))
                    return files[i];
            }
        }
        throw new java.io.FileNotFoundException(absolutePath);
    }

    /**
     * @param evar environment variable name
     * @return Environment variable value
     */
    private String getEnv(String evar) {
        // Entries have the form NAME=value; matching on evar plus "=" keeps TMPDIR from matching
        // TMPDIR2. Example: "TMPDIR=/var/tmp" gives "/var/tmp". Any failure yields null, which
        // addPath skips.
        try {
            String[] vars = OsUtils.getEnvVars();
            if (vars == null) {
                return null;
            }
            for (int i = 0; i < vars.length; i++) {
                if (vars[i].startsWith(evar + "=")) {
                    return vars[i].substring(vars[i].indexOf('=') + 1);
                }
            }
            return null;
        } catch (Exception x) {
            return null;
        }
    }
    
    private MDDMgr() {
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    ////// ExpireThread code
    // Currently, the thread scans for core files and deletes those older
    // than two days. By default this happens every hour over and over. 

    long coreLifetime = 2 * 24 * 60 * 60 * 1000; // two days in ms.
    
    /**
     * Daemon thread so it never keeps the JVM alive. Its loop runs only while the static
     * expireThread still refers to it, so starting a new daemon retires the old one after its
     * current wait.
     */
    static class ExpireThread extends Thread {
        static final String AM_MDDMGR_POLL_DELAY_PROP = "am.mddmgr.poll.delay";
        static final String AM_MDDMGR_POLL_DELAY_DEFAULT = "3600";
        boolean quit = false;
        int expirePollDelay = 3600 * 1000;  // default poll for expirable core files every hour.
        
        private final MDDMgr outer;

        ExpireThread(MDDMgr outer) {
            this.outer = outer;
            quit = false;
            expirePollDelay = 3600 * 1000; // default poll for expirable core files every hour.
            setDaemon(true);
        }
        public void run() {
            final String METHOD = "MDDMgr.ExpireThread.run()";
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD);
            String pollDelay = System.getProperty(
                                AM_MDDMGR_POLL_DELAY_PROP,
                                AM_MDDMGR_POLL_DELAY_DEFAULT);
            try {
                // The property is in seconds: "600" gives 600000 ms. A non-numeric value leaves
                // the hour set in the constructor.
                this.expirePollDelay = Integer.parseInt(pollDelay) * 1000;
            } catch (NumberFormatException x) {
                TRC_LOGGER.log(LogLevel.ERROR, this, METHOD,
                    "Invalid am.mddmgr.pool.delay:" + pollDelay);
            }
            TRC_LOGGER.log(LogLevel.INFO, this, METHOD,
                    "Heap dump poll delay=" + this.expirePollDelay);
            TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD,
                    "coreLifetime=" + outer.coreLifetime);
            boolean del;
            try {
            // Scans once right away, then once per poll delay.
            while(expireThread == this) {
                File[] cores = outer.dumpDirs.scan();
                long rightNow = System.currentTimeMillis();
                TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD, "scanned for core files time=" + rightNow);
                for (int i = 0; i < cores.length; i++) {
                    long modTime = cores[i].lastModified();
                    // Example: coreLifetime is 2*24*60*60*1000 = 172800000 ms; a file whose
                    // modification time is more than that before rightNow is deleted.
                    if (rightNow > modTime + outer.coreLifetime) {
                        del = cores[i].delete();
                        TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD,
                                "Deleting " + cores[i] 
                                       + " lastMod=" + modTime
                                       + " result=" + del);
                    } else {
                        TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD,
                                "Keeping " + cores[i] 
                                         + " lastMod=" + modTime
                                );
                    }
                }
                // Waits on this thread's own monitor, the same one stopExpireDaemon locks, so its
                // notify wakes the wait early and quit is checked straight away.
                synchronized(this) {
                    TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD, "wait " + 
                            this.expirePollDelay + "...");
                    this.wait(this.expirePollDelay);
                    if (quit) {
                        TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD, "Quit expiry poll loop");
                        break;
                    }
                }
            }
            } catch (InterruptedException x) {
                TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD, "Interrupted expiry poll loop");
            }
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD);
        }
    }
    
    /**
     * Each call creates and starts a new thread and replaces the static reference; any previous
     * daemon leaves its loop at its next check.
     */
    public void startExpireDaemon() {
        final String METHOD = "MDDMgr.ExpireThread.startExpireDaemon()";
        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD);
        expireThread = new ExpireThread(this);
        expireThread.start();
        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD);
    }

    /**
     * Must follow startExpireDaemon; with expireThread null the synchronized block throws
     * NullPointerException. Clearing the reference also stops the loop condition from holding.
     */
    public void stopExpireDaemon() {
        final String METHOD = "MDDMgr.ExpireThread.stopExpireDaemon()";
        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD);
        synchronized (expireThread) {
            expireThread.quit = true;
            expireThread.notify();
        }
        expireThread = null;
        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD);
        
    }
}
