/*
 * Command-line tool that sends a new log level to one probe service chosen interactively. main
 * parses the arguments into the static logLevel. setUp looks up every service registered under
 * "PPEPROBE", prints a numbered menu and stores the chosen one in selectedService. changeLogLevel
 * then sends the level to that service. The static fields carry state between these three steps,
 * so setUp must run before changeLogLevel, which needs selectedService to be set.
 */
package com.welnomex.probe.log;

import com.welnomex.command.cai;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.kernel.common.ServiceProxyList;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ChangeLogLevel
{
    static public final String COPYRIGHT =
                            "Licensed Materials - Property of IBM\n\n" +
                            "5724-L62\n\n" +
                            "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
                            "US Government Users Restricted Rights - Use, duplication or\n" +
                            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
                            "@(#)55 1.10 ppe.probe/src/java/com/welnomex/probe/log/ChangeLogLevel.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:22:22\n\n";

    private static cai selectedService = null;
    private static int logLevel;
    private static String logType;

    public ChangeLogLevel()
    {
    }


    /**
     *  Lets the user pick a probe service and changes its log level.
     *  @param argv	- optional log type (JTRC_LOGGER, JMSG_LOGGER, CTRC_LOGGER, CMSG_LOGGER)
     *  followed by the logging level
     */
    public static void main(String argv[]) throws Exception
    {
        if (argv.length == 0) {
           System.out.println("Error: logLevel and trace type is not specified");
           return;
        } else if (argv.length == 1) {
           // With one argument the level is sent as given, with no log type offset, and a
           // non-numeric argument makes parseInt throw out of main.
           logLevel = Integer.parseInt(argv[0]);
        } else if (argv.length == 2) {
            logType = argv[0];
            logLevel = Integer.parseInt(argv[1]);
            // The log type is folded into the level as a tens offset, so for example JMSG_LOGGER 3
            // sends 23 and CTRC_LOGGER 2 sends 32.
            if (logType.equals("JTRC_LOGGER")) {
            	logLevel += 10;
            } else if (logType.equals("JMSG_LOGGER")) {
            	logLevel += 20;
            } else if (logType.equals("CTRC_LOGGER")) {
            	logLevel += 30;
            } else if (logType.equals("CMSG_LOGGER")) {
            	logLevel += 40;
            } else {
         	   System.out.println("Error: Invalid log type specified - " + logType);
         	   return;
            }
        } else {
            System.out.println("Error: Invalid number of arguments specified");
            return;
        }

        setUp();

        changeLogLevel();
    }

    private static void setUp()
    {
        ServiceProxy[] proxyArray;
        cai services[];
        int i = 0;

        try {
           ServiceProxy proxy = null;
           LookupAgent lookupagent = new LookupAgent();

           // Every proxy registered under this name is listed, and its position in the loop is the
           // number the user types to choose it.
           ServiceProxyList proxies = lookupagent.getAllProxies("PPEPROBE");

           proxyArray = new ServiceProxy[proxies.size()];
           services = new cai[proxies.size()];

           // first() resets the list cursor so that i matches the position of each entry in
           // proxyArray and services.
           for (proxies.first(), i=0; proxies.hasNext(); ++i) {
              proxyArray[i] = proxies.next();
              services[i] = (cai)(proxyArray[i].getService());

              System.out.println("" + i +" " + services[i].getAdminServerName() + ":" + 
                    services[i].getAppServerName() + " " + 
                    proxyArray[i].getServiceAttribute().getComponentID());
           }

           System.out.print("--> ");
           String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
           int index = -1;
           try {
              // A closed input stream gives a null line, whose trim throws; that exception, like
              // non-numeric text, is caught and leaves index at -1.
              index = Integer.parseInt(line.trim());
           } catch (Exception e) {
              // no number typed: index stays out of range
           }

           // Out-of-range choices end the process with status 1 before changeLogLevel can run;
           // with an empty service list every index fails here.
           if (index < 0 || index >= proxies.size()) {
              System.err.println("invalid input");
              System.exit(1);
           }

           selectedService = services[index];
        } catch (Exception e) {
           e.printStackTrace();
           System.exit(1);
        }
    }

    private static void changeLogLevel()
    {

    	try {
            // Change log level
        	selectedService.changeLogLevel(logLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }    	
    }

}
