/*
 * Holds an event name that cannot be null, because the constructor replaces null with the fixed
 * name "Auto".
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import java.io.Serializable;

public class TrackableEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private static final String TRACKABLE_EVENT_NAME_AUTO = "Auto";
	private String eventName;
	
	public TrackableEvent(String eventName) {
		if (eventName == null) {
			this.eventName = TRACKABLE_EVENT_NAME_AUTO;
		} else {
			this.eventName = eventName;
		}
	}
	
	public String getEventName() {
		return eventName;
	}
}
