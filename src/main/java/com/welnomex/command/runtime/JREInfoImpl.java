/*
 * Builds a snapshot of a Java runtime's settings: strings copied from a Properties object, plus
 * heap, stack and generation sizes. The one-argument constructor reads the properties and, on
 * z/OS, asks native methods for the heap limits. The two-argument constructor runs it first and
 * then lets recognised JVM options in argv override those numbers. After that, heap sizes under 1
 * MB are dropped in favour of ProbeSystem's values, and on OS/400 they are replaced by system
 * properties given in KB. Numeric fields use -1 to mean no value was found, and public setters can
 * overwrite any field afterwards.
 */
package com.welnomex.command.runtime;

import com.welnomex.probe.ProbeSystem;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Properties;

public class JREInfoImpl implements JREInfo {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Software\n\n"
			+ "5724-L62\n\n"
			+ "(C) Copyright Example Software 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Software.\n\n"
			+ "@(#)43 1.4.1.9 ppe.probe/src/java/com/welnomex/command/runtime/JREInfoImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 12/19/06 10:53:03\n\n";

	public static final long serialVersionUID = -2246005689956972421L;

	private String javaVersion;

	private String javaVendor;

	private String javaHome;

	private String javaSecurity;

	private String classPath;

	private String libraryPath;

	/**
	 * Each numeric field starts at -1 to mean unknown, and a constructor replaces it only when a
	 * source yields a value.
	 */
	private long minimumHeapSize = -1;

	private long maximumHeapSize = -1;

	private long javaStackSize = -1;

	private long nativeStackSize = -1;

	private long minNewGenerationHeapSize = -1;

	private long maxNewGenerationHeapSize = -1;

	private float heapGenerationRatio = -1;

	private float minHeapFreePercent = -1;

	private float maxHeapFreePercent = -1;
	
	
	/**
	 * Called only on the z/OS path; if the native code cannot be reached, the resulting Error is
	 * caught by the Throwable handler in the constructor.
	 */
	private static native long getMinheapsize();
	
	private static native long getMaxheapsize();

	public JREInfoImpl(final Properties props) {
		// A missing property becomes the text "null" through string concatenation, so this string
		// is never null.
		this.javaVersion = "Java VM Info="
				+ props.getProperty("java.vm.info") + " Java VM Name="
				+ props.getProperty("java.vm.name") + " Java Version="
				+ props.getProperty("java.version");
		this.javaVendor = props.getProperty("java.vendor");
		this.javaHome = props.getProperty("java.home");
		this.javaSecurity = props.getProperty("java.security.policy");
		this.classPath = props.getProperty("java.class.path");
		this.libraryPath = props.getProperty("java.library.path");

		if (ProbeSystem.isZos()) {
			try {
				this.minimumHeapSize = JREInfoImpl.getMinheapsize();
				this.maximumHeapSize = JREInfoImpl.getMaxheapsize();
				// The native calls report 0 for an unknown size, which is turned into the -1
				// sentinel used everywhere else.
				if (this.maximumHeapSize == 0) {
					this.maximumHeapSize = -1;
				}
				if (this.minimumHeapSize == 0) {
					this.minimumHeapSize = -1;
				}
			} catch (Throwable ex) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, "JREInfoImpl", ex);
			}
		}
	}

	public JREInfoImpl(final Properties props, final String[] argv) {
		// The property-based values are set first so that options parsed below can override them.
		this(props);

		if (argv == null) {
			return;
		}

		// Parse heap and stack options from the JVM arguments.
		for (int i = 0; i < argv.length; i++) {
			if (null == argv[i])
				continue;
			try {
				// The colon forms must be tested before the bare prefixes, because "-Xms:" also
				// starts with "-Xms". For example, "-Xmx512m" reaches the "-Xmx" branch and
				// atomi("512m") gives 536870912.
				if (argv[i].startsWith("-Xms:")) {
					this.minimumHeapSize = this.atomi(argv[i].substring(5));
					
				} else if (argv[i].startsWith("-Xmx:")) {
					this.maximumHeapSize = this.atomi(argv[i].substring(5));
				} else if (argv[i].startsWith("-Xms") && !argv[i].startsWith("-Xmso")) {
					this.minimumHeapSize = this.atomi(argv[i].substring(4));
				} else if (argv[i].startsWith("-Xmx")) {
					this.maximumHeapSize = this.atomi(argv[i].substring(4));
				} else if (argv[i].startsWith("-ms")) {
					this.minimumHeapSize = this.atomi(argv[i].substring(3));
				} else if (argv[i].startsWith("-mx")) {
					this.maximumHeapSize = this.atomi(argv[i].substring(3));
				} else if (argv[i].startsWith("-Xoss")) {
					this.javaStackSize = this.atomi(argv[i].substring(5));
				} else if (argv[i].startsWith("-Xss")) {
					this.nativeStackSize = this.atomi(argv[i].substring(4));

				} else if (argv[i].startsWith("-XX:NewSize=")) {
					this.minNewGenerationHeapSize = this.atomi(argv[i].substring(12));

				} else if (argv[i].startsWith("-XX:MaxNewSize=")) {
					this.maxNewGenerationHeapSize = this.atomi(argv[i].substring(15));
				} else if (argv[i].startsWith("-XX:NewRatio=")) {
					// Float.parseFloat can throw NumberFormatException; the catch below is per
					// argument, so one bad option leaves that field unchanged and the loop goes
					// on.
					this.heapGenerationRatio = Float.parseFloat(argv[i]
							.substring(13));
				} else if (argv[i].startsWith("-Xminf=")) {
					this.minHeapFreePercent = Float.parseFloat(argv[i]
							.substring(7));
				} else if (argv[i].startsWith("-Xmaxf=")) {
					this.maxHeapFreePercent = Float.parseFloat(argv[i]
							.substring(7));
				}
			} catch (NumberFormatException ex) {
			}
		}
		// Integer division drops anything under 1 MB, including -1 and 0, to the sentinel. For
		// example, "-Xms512k" gives 524288 / 1048576 = 0, which becomes -1 and is then replaced
		// below.
		if (this.minimumHeapSize / (1024 * 1024) < 1) {
			this.minimumHeapSize = -1;
		}
		if (this.maximumHeapSize / (1024 * 1024) < 1) {
			this.maximumHeapSize = -1;
		}

		// The fallback applies only after the 1 MB check, so a small or unparsable option still
		// ends up with the JVM-reported size.
		if (this.minimumHeapSize == -1) {
			this.minimumHeapSize = ProbeSystem.getJVMInitialHeapSize();
		}
		if (this.maximumHeapSize == -1) {
			this.maximumHeapSize = ProbeSystem.getJVMMaximumHeapSize();
		}

		/*
		 * On OS/400 the heap sizes are taken from the system properties
		 * os400.gc.heap.size.init and os400.gc.heap.size.max (in KB).
		 */
		String osName = System.getProperty("os.name");
		// Long.parseLong throws NumberFormatException when a property is missing (null). The
		// vendor is set before parsing and stays set, and the minimum may already be replaced if
		// only the maximum fails.
		if (osName != null && osName.equals("OS/400")) {
			try {
				javaVendor = "Sun";
				minimumHeapSize = Long.parseLong(System.getProperty("os400.gc.heap.size.init")) * 1024;
				maximumHeapSize = Long.parseLong(System.getProperty("os400.gc.heap.size.max")) * 1024;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Converts a memory string from the command line to a long value. Expects
	 * strings that look like "32M", "64M", etc. Handles "k" or "K" to indicate
	 * kilobytes, "m" or "M" to indicate megabytes. Returns -1 if no number
	 * can be parsed.
	 */
	private long atomi(final String arg) {
		// Scans the leading digits. For "64M", i stops at 2, giving 64 * 1024 * 1024 = 67108864.
		// With no leading digits, parseLong("") throws and the method returns -1, as it does when
		// the digits exceed the long range.
		int i = 0;
		for (; i < arg.length(); ++i) {
			if (!Character.isDigit(arg.charAt(i))) {
				break;
			}
		}
		try {
			long result = Long.parseLong(arg.substring(0, i));
			if (i == arg.length()) {
				return result;
			}
			// Any other suffix leaves the number unscaled, so "2g" yields 2, which the 1 MB check
			// in the constructor then turns into -1.
			switch (arg.charAt(i)) {
			case 'k':
			case 'K':
				result = result * 1024;
				break;
			case 'm':
			case 'M':
				result = result * 1024 * 1024;
				break;
			default:
				break;
			}
			return result;
		} catch (Exception e) {
		}
		return -1;
	}

	public String getJavaVersion() {
		return this.javaVersion;
	}

	public String getJavaVendor() {
		return this.javaVendor;
	}

	public String getJavaHome() {
		return this.javaHome;
	}

	public String getJavaSecurity() {
		return this.javaSecurity;
	}

	public String getClassPath() {
		return this.classPath;
	}

	public String getLibraryPath() {
		return this.libraryPath;
	}

	public long getMinimumHeapSize() {
		return this.minimumHeapSize;
	}

	public long getMaximumHeapSize() {
		return this.maximumHeapSize;
	}

	/**
	 * Only the string fields are printed, not the heap, stack or generation sizes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("JREInfo\n");
		sb.append(" javaVersion = " + this.javaVersion + "\n");
		sb.append(" javaVendor = " + this.javaVendor + "\n");
		sb.append(" javaHome = " + this.javaHome + "\n");
		sb.append(" javaSecurity = " + this.javaSecurity + "\n");
		sb.append(" classPath = " + this.classPath + "\n");
		sb.append(" libraryPath = " + this.libraryPath + "\n");
		return sb.toString();
	}

	public void setMaximumHeapSize(final long maximumHeapSize) {
		this.maximumHeapSize = maximumHeapSize;
	}

	/**
	 * Unlike the constructor, this setter applies no 1 MB check or fallback.
	 */
	public void setMinimumHeapSize(final long minimumHeapSize) {
		this.minimumHeapSize = minimumHeapSize;
	}

	public long getJavaStackSize() {
		return this.javaStackSize;
	}

	public long getNativeStackSize() {
		return this.nativeStackSize;
	}

	public void setClassPath(final String classPath) {
		this.classPath = classPath;
	}

	public void setJavaHome(final String javaHome) {
		this.javaHome = javaHome;
	}

	public void setJavaSecurity(final String javaSecurity) {
		this.javaSecurity = javaSecurity;
	}

	public void setJavaStackSize(final long javaStackSize) {
		this.javaStackSize = javaStackSize;
	}

	public void setJavaVendor(final String javaVendor) {
		this.javaVendor = javaVendor;
	}

	public void setJavaVersion(final String javaVersion) {
		this.javaVersion = javaVersion;
	}

	public void setLibraryPath(final String libraryPath) {
		this.libraryPath = libraryPath;
	}

	public void setNativeStackSize(final long nativeStackSize) {
		this.nativeStackSize = nativeStackSize;
	}

	public float getHeapGenerationRatio() {
		return this.heapGenerationRatio;
	}

	public float getMaxHeapFreePercent() {
		return this.maxHeapFreePercent;
	}

	public long getMaxNewGenerationHeapSize() {
		return this.maxNewGenerationHeapSize;
	}

	public float getMinHeapFreePercent() {
		return this.minHeapFreePercent;
	}

	public long getMinNewGenerationHeapSize() {
		return this.minNewGenerationHeapSize;
	}

	public void setHeapGenerationRatio(final float heapGenerationRatio) {
		this.heapGenerationRatio = heapGenerationRatio;
	}

	public void setMaxHeapFreePercent(final float maxHeapFreePercent) {
		this.maxHeapFreePercent = maxHeapFreePercent;
	}

	public void setMaxNewGenerationHeapSize(final long maxNewGenerationHeapSize) {
		this.maxNewGenerationHeapSize = maxNewGenerationHeapSize;
	}

	public void setMinHeapFreePercent(final float minHeapFreePercent) {
		this.minHeapFreePercent = minHeapFreePercent;
	}

	public void setMinNewGenerationHeapSize(final long minNewGenerationHeapSize) {
		this.minNewGenerationHeapSize = minNewGenerationHeapSize;
	}

	public static final String TRACE_COMPONENT = "CYN.trc.datacollector";

	/**
	 * As a static field it is initialised when the class is loaded, before any constructor runs,
	 * so the z/OS error handler can use it even though it is declared last.
	 */
	public static final IExtendedLogger TRC_LOGGER = LogUtil
			.getTraceLogger(TRACE_COMPONENT);

}
