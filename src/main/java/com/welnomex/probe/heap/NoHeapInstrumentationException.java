package com.welnomex.probe.heap;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * An exception thrown when there are no classes
 * instrumented for heap analysis.
 *
 */

public class NoHeapInstrumentationException extends RemoteException  implements Serializable,NoHeapInstrumentationExceptionIntf {
    
    /**
     * Constructor to build a NoHeapInstrumentationException
     */
    public NoHeapInstrumentationException() {
        super("There are no classes instrumented for heap analysis");
    }

}
