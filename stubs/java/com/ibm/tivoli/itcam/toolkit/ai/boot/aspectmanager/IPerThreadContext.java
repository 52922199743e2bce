// Stand-in for the IBM toolkit's per-thread context handed to turbo listeners; the collector only passes it on.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface IPerThreadContext {
}
