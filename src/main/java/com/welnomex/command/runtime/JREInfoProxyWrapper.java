/*
 * Takes a snapshot of Java runtime details from any object that has public no-argument getters
 * with the JREInfo names, so an instance loaded by another class loader can be read through the
 * local JREInfo interface. The constructor reads every value once through reflection and stores it
 * in fields. The getters and toString only return those stored copies, so later changes in the
 * source object are not seen. Passing null gives an empty snapshot.
 */
package com.welnomex.command.runtime;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * A proxy wrapper for the JREInfo.
 * <p>
 * Copies the values of any object exposing the JREInfo getters, looked up by reflection,
 * so that an instance loaded by a different class loader can be used through this interface.
 * </p>
 */
public class JREInfoProxyWrapper implements JREInfo {
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of IBM" +    "\n\n" +
        "5724-L62"                               +  "\n\n" +
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved."+  "\n\n" +
        "US Government Users Restricted Rights - Use, duplication or" +"\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +"\n\n" +
        "@(#)44 1.6 ppe.probe/src/java/com/welnomex/command/runtime/JREInfoProxyWrapper.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:21:25" +"\n\n";

    /**
     * Copied from the delegate in the constructor; each stays null when the delegate is null.
     */
    private String javaVersion;
    private String javaVendor;
    private String javaHome;
    private String javaSecurity;
    private String classPath;
    private String libraryPath;
    /**
     * Stays -1 when the delegate is null, because a primitive field cannot hold null.
     */
    private long   minimumHeapSize = -1;
    private long   maximumHeapSize = -1;

    public JREInfoProxyWrapper(Object jreInfoDelegate) {
    	
        if( jreInfoDelegate != null ) {

            try {
                Class clazz = jreInfoDelegate.getClass();
                // All eight methods are looked up before any is invoked. A delegate that lacks any
                // of these getters, or declares one non-public, fails with NoSuchMethodException
                // (getMethod sees public members only), and every field keeps its default.
                Method meth_getJavaVersion = clazz.getMethod("getJavaVersion", (Class[])null);
                Method meth_getJavaVendor = clazz.getMethod("getJavaVendor", (Class[])null);
                Method meth_getJavaHome = clazz.getMethod("getJavaHome", (Class[])null); 
                Method meth_getJavaSecurity = clazz.getMethod("getJavaSecurity", (Class[])null);  
                Method meth_getClassPath = clazz.getMethod("getClassPath", (Class[])null);   
                Method meth_getLibraryPath = clazz.getMethod("getLibraryPath", (Class[])null); 
                Method meth_getMinimumHeapSize = clazz.getMethod("getMinimumHeapSize", (Class[])null);  
                Method meth_getMaximumHeapSize = clazz.getMethod("getMaximumHeapSize", (Class[])null);
                    
                // invoke accepts a null argument array as no arguments. A getter that throws
                // surfaces as InvocationTargetException and is wrapped below.
                javaVersion = (String)meth_getJavaVersion.invoke(jreInfoDelegate, (Object[])null);
                javaVendor = (String)meth_getJavaVendor.invoke(jreInfoDelegate, (Object[])null);
                javaHome = (String)meth_getJavaHome.invoke(jreInfoDelegate, (Object[])null);
                javaSecurity = (String)meth_getJavaSecurity.invoke(jreInfoDelegate, (Object[])null);
                classPath = (String)meth_getClassPath.invoke(jreInfoDelegate, (Object[])null);
                libraryPath = (String)meth_getLibraryPath.invoke(jreInfoDelegate, (Object[])null);
                // invoke boxes a primitive long result into a Long, so the value is cast and
                // unboxed. A getter that returns any other type ends in ClassCastException, which
                // passes through unchanged.
                minimumHeapSize = ((Long)meth_getMinimumHeapSize.invoke(jreInfoDelegate, (Object[])null)).longValue();
                maximumHeapSize = ((Long)meth_getMaximumHeapSize.invoke(jreInfoDelegate, (Object[])null)).longValue();
   
            } catch( RuntimeException ex ) {
                // Unchecked exceptions, including ClassCastException from the casts above,
                // propagate as they are rather than being wrapped.
                throw ex;
            } catch( Exception ex ) {
                // Checked reflection exceptions are rethrown unchecked.
                throw new UndeclaredThrowableException(ex,"Undeclared check exception");
            }
        }
    }
   
    public String getJavaVersion() {
        return javaVersion;
    }

    public String getJavaVendor() {
        return javaVendor;
    }

    public String getJavaHome() {
        return javaHome;
    }

    public String getJavaSecurity() {
        return javaSecurity;
    }

    public String getClassPath() {
        return classPath;
    }

    public String getLibraryPath() {
        return libraryPath;
    }

    public long getMinimumHeapSize() {
        return minimumHeapSize;
    }

    public long getMaximumHeapSize() {
        return maximumHeapSize;
    }

    /**
     * Lists the six string values one per line; the heap sizes are not part of the output.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("JREInfo\n");
        sb.append(" javaVersion = " + javaVersion + "\n");
        sb.append(" javaVendor = " + javaVendor + "\n");
        sb.append(" javaHome = " + javaHome + "\n");
        sb.append(" javaSecurity = " + javaSecurity + "\n");
        sb.append(" classPath = " + classPath + "\n");
        sb.append(" libraryPath = " + libraryPath + "\n");
        
        return sb.toString();
    }


}
