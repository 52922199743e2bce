package com.ibm.tivoli.itcam.dc.ctg;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The CTG requests excluded from tracking. The entries come with the probe
 * configuration (CONFIG_CTG_FILTER, see ProbeController.setConfiguration), a ';'
 * separated list of entries "gateway,server,program,transid"; an empty field
 * matches anything (see CtgFilterEntry). Without entries nothing is excluded.
 */
public class CtgFilter {

	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(CtgFilterEntry.TRACE_COMPONENT);

	private Vector entries = new Vector();

	public CtgFilter(String filters) {
		String METHOD = "CtgFilter(String filters)";
		if (filters != null) {
			StringTokenizer st = new StringTokenizer(filters, ";");
			while (st.hasMoreTokens()) {
				String[] fields = (st.nextToken() + ",,,").split(",", -1);
				CtgFilterEntry entry = new CtgFilterEntry(fields[0].trim(), fields[1].trim(),
						fields[2].trim(), fields[3].trim());
				entries.addElement(entry);
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD, entry.toString());
			}
		}
	}

	/**
	 * @return true if any entry matches, that is the request is excluded
	 */
	public boolean match(String gateway, String server, String program, String transid) {
		for (int i = 0; i < entries.size(); i++) {
			if (((CtgFilterEntry) entries.elementAt(i)).match(gateway, server, program, transid)) {
				return true;
			}
		}
		return false;
	}
}
