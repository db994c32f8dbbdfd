/*
 * Describes a trackable screen: an owner, a screen name, the TrackableEvent it was displayed from,
 * a metadata map and three flags (displayed once, enabled and optional). The merge methods follow
 * the same rules as TrackableItemData: set-all replaces every field except owner, merge-all
 * overwrites only the non-null name and source and ORs the flags, and metadata is combined so that
 * the screen's own keys win. Flag getters read null as false. The copy constructor is built on
 * merge-all, so what it copies follows that method's rules.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import java.util.HashMap;

public class TrackableScreenData {

	private Object owner;
	private String screenName;
	private TrackableEvent displaySource;
	private HashMap<String, Object> metadata;
	private Boolean hasDisplayedOnce;
	private Boolean isEnabled;
	private Boolean isOptional;
	
	public TrackableScreenData() {
		
	}
	
	/**
	 * On a fresh object every field starts null. The copy therefore takes the other screen's name,
	 * source and enabled/optional values, and shares its metadata map by reference. Owner and
	 * hasDisplayedOnce are not copied, and a null argument throws.
	 */
	public TrackableScreenData(TrackableScreenData otherScreen) {
		mergeAllValuesFromOtherItem(otherScreen);
	}
	
	public TrackableScreenData(Object owner) {
		this.owner = owner;
	}
	
	/**
	 * Own keys win on conflict. For example, own {k:1} plus incoming {k:2, m:3} gives a new map
	 * {k:1, m:3}. With no own map yet, the incoming map is adopted as is.
	 */
	public void appendMetadata(HashMap<String, Object> metadata) {
		if(metadata != null) {
			if(this.metadata == null) {
				this.metadata = metadata;
			} else {
				HashMap<String, Object> tempMetadata = (HashMap<String, Object>) metadata.clone();
				tempMetadata.putAll(this.metadata);
				this.metadata = tempMetadata;
			}
		}
	}
	
	public void mergeFlagsAndMetadataFromOtherItem(TrackableScreenData otherScreen) {
		isOptional = getIsOptional() | otherScreen.getIsOptional();
		appendMetadata(otherScreen.metadata);
	}
	
	/**
	 * Copies all three flags and shares the metadata map, with nulls copied as they are, and owner
	 * is kept.
	 */
	public void setAllValuesFromOtherItem(TrackableScreenData otherScreen) {
		screenName = otherScreen.screenName;
		displaySource = otherScreen.displaySource;
		metadata = otherScreen.metadata;
		hasDisplayedOnce = otherScreen.hasDisplayedOnce;
		isEnabled = otherScreen.isEnabled;
		isOptional = otherScreen.isOptional;
	}
	
	/**
	 * This merge leaves hasDisplayedOnce unchanged. Only set-all or the setter changes it.
	 */
	public void mergeAllValuesFromOtherItem(TrackableScreenData otherScreen) {
		if(otherScreen.screenName != null) screenName = otherScreen.screenName;
		if(otherScreen.displaySource != null) displaySource = otherScreen.displaySource;
		// The OR unboxes through the getters, so a null flag on either side counts as false. For
		// example, null with true gives true.
		isEnabled = getIsEnabled() | otherScreen.getIsEnabled();
		isOptional = getIsOptional() | otherScreen.getIsOptional();
		appendMetadata(otherScreen.metadata);
	}

	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public TrackableEvent getDisplaySource() {
		return displaySource;
	}

	public void setDisplaySource(TrackableEvent displaySource) {
		this.displaySource = displaySource;
	}

	public HashMap<String, Object> getMetadata() {
		return metadata;
	}

	public void setMetadata(HashMap<String, Object> metadata) {
		this.metadata = metadata;
	}

	/**
	 * Returns false when the flag was never set.
	 */
	public Boolean getHasDisplayedOnce() {
		return hasDisplayedOnce == null ? new Boolean(false) : hasDisplayedOnce;
	}

	public void setHasDisplayedOnce(Boolean hasDisplayedOnce) {
		this.hasDisplayedOnce = hasDisplayedOnce;
	}

	public Boolean getIsEnabled() {
		return isEnabled == null ? new Boolean(false) : isEnabled;
	}

	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public Boolean getIsOptional() {
		return isOptional == null ? new Boolean(false) : isOptional;
	}

	public void setIsOptional(Boolean isOptional) {
		this.isOptional = isOptional;
	}
	
	
}
