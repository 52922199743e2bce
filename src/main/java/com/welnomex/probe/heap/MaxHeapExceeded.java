package com.welnomex.probe.heap;

/**
 * Exception thrown when tracing has exceeded the maximum heap.
 *
 */

public class MaxHeapExceeded extends Exception {

    /**
     * MaxHeapExceeded - constructor with string parameter.  Calls superclass with string parameter
     */
    public MaxHeapExceeded(String msg) {
         super(msg);
    }

    /**
     * MaxHeapExceeded - default constructor.
     */
    public MaxHeapExceeded() {
         super();
    }

}
