package com.ibm.tivoli.itcam.dc.event;

/**
 * Additional listener for EJB method events, created by name when
 * am.ejb.rmilistener.enable is true. The names and values may be null
 * when the event comes from the turbo path.
 */
public interface EJBEventListener {

	public void handleEJBEventStart(String[] contextNames, String[] contextValues);

	public void handleEJBEventStop(String[] contextNames, String[] contextValues);

}
