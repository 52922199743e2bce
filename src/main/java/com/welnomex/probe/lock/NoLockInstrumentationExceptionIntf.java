package com.welnomex.probe.lock;

/**
 * Marks the exception thrown when no classes are instrumented for lock analysis.
 */
public interface NoLockInstrumentationExceptionIntf {
}
