package com.welnomex.probe.lock;

/**
 * Marks the exception thrown when lock analysis data is not being collected.
 */
public interface NoLockCollectionExceptionIntf {
}
