package com.ibm.tivoli.itcam.dc.level3;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationClass;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationMethod;

import java.util.Iterator;
import java.util.List;

/**
 * An instrumented application class registered with the entry/exit consumer.
 * Its method ids are the ones the toolkit gave; ids that collided with another
 * class are aliased by the consumer, not here.
 */
public class InstrumentedClass implements IInstrumentedClass {

	private String name;

	private int classId;

	private IInstrumentedApplicationClass tkClass;

	private boolean classEventSent = false;

	private boolean filteredOut = false;

	public InstrumentedClass(String className, int classId, IInstrumentedApplicationClass tkClass) {
		this.name = className;
		this.classId = classId;
		this.tkClass = tkClass;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public boolean getIsClassEventSent() {
		return classEventSent;
	}

	public void setIsClassEventSent(boolean _classEventStatus) {
		classEventSent = _classEventStatus;
	}

	public void resetClassEventSent() {
		classEventSent = false;
	}

	public String getName() {
		return name;
	}

	public boolean isFilteredOut() {
		return filteredOut;
	}

	/**
	 * Applies the include and exclude lists (class names with '.' separators,
	 * a trailing '*' matches any name with that prefix). As for the MQ lists,
	 * the include list overrides the exclude list; a class that matches
	 * neither is traced unless there is an include list.
	 */
	public void setFilter(String[] il, String[] el) {
		filteredOut = !matches(il) && (matches(el) || (il != null && il.length > 0));
	}

	private boolean matches(String[] list) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				String mask = list[i].trim();
				if (mask.endsWith("*")) {
					if (name.startsWith(mask.substring(0, mask.length() - 1))) {
						return true;
					}
				} else if (name.equals(mask)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getNameOfMethod(int methodId) {
		IInstrumentedApplicationMethod method = findMethod(methodId);
		return method == null ? null : method.getMethodName();
	}

	public String getSignatureOfMethod(int methodId) {
		IInstrumentedApplicationMethod method = findMethod(methodId);
		return method == null ? null : method.getMethodSignature();
	}

	private IInstrumentedApplicationMethod findMethod(int methodId) {
		List methods = tkClass.getMethods();
		if (methods != null) {
			for (Iterator iter = methods.iterator(); iter.hasNext();) {
				IInstrumentedApplicationMethod method = (IInstrumentedApplicationMethod) iter.next();
				if (method.getMethodId() == methodId) {
					return method;
				}
			}
		}
		return null;
	}

	public IInstrumentedApplicationClass getTKInstrumentedClass() {
		return tkClass;
	}

	public int getAliasMethodId(int methodId) {
		return methodId;
	}

	public int getGPEMethodId(int methodId) {
		return methodId;
	}

	public InstrumentedClass getInstrumentedClass() {
		return this;
	}
}
