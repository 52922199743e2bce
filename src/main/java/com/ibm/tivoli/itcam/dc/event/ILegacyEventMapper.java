package com.ibm.tivoli.itcam.dc.event;

/**
 * Maps the ARM start and stop events of the legacy aspects to the requests of
 * the data collector.
 */
public interface ILegacyEventMapper {

	/**
	 * Maps a start event.
	 * @return whether the event was handled
	 */
	public boolean mapStartEvent(String appDefName, String txnDefName,
			String[] contextNames, String[] contextValues);

	/**
	 * Maps a stop event.
	 * @return whether the event was handled
	 */
	public boolean mapStopEvent(String appDefName, String txnDefName,
			String[] contextNames, String[] contextValues);

}
