/*
 * Describes a trackable item: an owner object, an item name, the TrackableEvent it was displayed
 * from, a metadata map and an optional flag. The merge methods combine two items in different
 * ways. One replaces every field except owner, and one overwrites only the non-null name and
 * source. Both merge methods OR the optional flag and combine metadata so that the item's own keys
 * win. A null optional flag reads as false through its getter. Each merge method needs a non-null
 * other item.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import java.util.HashMap;

public class TrackableItemData {

	private Object owner;
	private String itemName;
	private TrackableEvent displaySource;
	private HashMap<String, Object> metadata;
	private Boolean isOptional;
	
	public TrackableItemData() {
		
	}
	
	public TrackableItemData(Object owner) {
		this.owner = owner;
	}
	
	/**
	 * If this item has no map yet, it adopts the passed map itself. Otherwise it builds a new map
	 * from a shallow clone of the incoming entries and lays its own entries on top, so neither old
	 * map is changed. For example, own {a:1} plus incoming {a:2, b:3} gives {a:1, b:3}.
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
	
	public void mergeFlagsAndMetadataFromOtherItem(TrackableItemData otherItem) {
		// Both Booleans unbox through getIsOptional, so null counts as false and the result is
		// never null.
		isOptional = getIsOptional() | otherItem.getIsOptional();
		appendMetadata(otherItem.metadata);
	}
	
	/**
	 * Copies nulls too and shares the other item's metadata map, and owner is left unchanged.
	 */
	public void setAllValuesFromOtherItem(TrackableItemData otherItem) {
		itemName = otherItem.itemName;
		displaySource = otherItem.displaySource;
		metadata = otherItem.metadata;
		isOptional = otherItem.isOptional;
	}
	
	/**
	 * A null name or source in the other item keeps this item's value.
	 */
	public void mergeAllValuesFromOtherItem(TrackableItemData otherItem) {
		if(otherItem.itemName != null) itemName = otherItem.itemName;
		if(otherItem.displaySource != null) displaySource = otherItem.displaySource;
		isOptional = getIsOptional() | otherItem.getIsOptional();
		appendMetadata(otherItem.metadata);
	}

	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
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
	public Boolean getIsOptional() {
		return isOptional == null ? new Boolean(false) : isOptional;
	}

	public void setIsOptional(Boolean isOptional) {
		this.isOptional = isOptional;
	}
	
	
	
}
