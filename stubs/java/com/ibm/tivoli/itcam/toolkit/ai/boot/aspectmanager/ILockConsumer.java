// Stand-in for the IBM toolkit's lock consumer: an entry/exit consumer that is also told of monitors being taken
// and released by instrumented code.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface ILockConsumer extends IEntryExitConsumer {
	void objectPreLock(Class lockingClass, int methodId, Object objectBeingLocked);

	void objectPostLock(Class lockingClass, int methodId, Object objectBeingLocked);

	void objectPreUnlock(Class lockingClass, int methodId, Object objectBeingUnlocked);

	void objectPostUnlock(Class lockingClass, int methodId, Object objectBeingUnlocked);
}
