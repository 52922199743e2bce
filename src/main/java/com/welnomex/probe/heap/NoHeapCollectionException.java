package com.welnomex.probe.heap;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * An exception thrown when heap analysis data is not being collected.
 *
 */

public class NoHeapCollectionException extends RemoteException implements Serializable,NoHeapCollectionExceptionIntf
{   

    /**
     * Constructor to build a NoHeapCollectionException
     */
    public NoHeapCollectionException() {
        super("Heap analysis data is not being collected");
    }
}
