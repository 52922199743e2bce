package com.welnomex.probe.heap;

/**
 * Marks the exception thrown when heap analysis data is not being collected.
 */
public interface NoHeapCollectionExceptionIntf {
}
