package com.ibm.tivoli.itcam.dc.level3;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationClass;

/**
 * An instrumented application class as the level 3 method trace, the method
 * profiling and the lock analysis see it.
 */
public interface IInstrumentedClass {

	public int getClassId();

	public void setClassId(int classId);

	/**
	 * @return whether the class event (the method ids, names and signatures)
	 *         has been sent to the native side
	 */
	public boolean getIsClassEventSent();

	public void setIsClassEventSent(boolean _classEventStatus);

	public void resetClassEventSent();

	public String getName();

	/**
	 * @return whether the include/exclude lists filter this class out
	 */
	public boolean isFilteredOut();

	public void setFilter(String[] il, String[] el);

	public String getNameOfMethod(int methodId);

	public String getSignatureOfMethod(int methodId);

	public IInstrumentedApplicationClass getTKInstrumentedClass();

	/**
	 * @return the method id sent to the native side for the given method id
	 */
	public int getAliasMethodId(int methodId);

	/**
	 * @return the method id the toolkit gave to the method
	 */
	public int getGPEMethodId(int methodId);

	public InstrumentedClass getInstrumentedClass();
}
