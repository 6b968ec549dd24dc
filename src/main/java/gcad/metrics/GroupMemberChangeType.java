/*
 * Classifies how the membership of a clone group changed between versions: fragments added,
 * deleted, both, or the whole group gone.
 */
package gcad.metrics;

public enum GroupMemberChangeType {
	UNKNOWN(0, "UNKNOWN or NOT applicable"),
	NO_CHANGE(1, "No Change"),
	ADDED(2, "Added Fragment"),
	DELETED(3, "Deleted Fragment"),
	ADDED_AND_DELETED(4, "Added and Deleted Fragment"),
	DISAPPEARED(5, "Entire Clone-group Disappeared");
	
	private final int value;
	private final String description;
	
	private GroupMemberChangeType(int val, String descrip) {
		this.value = val;
		this.description = descrip;
	}
	
	/**
	 * Matching ignores case; unlike FragmentChangeType, disappeared_inconsistently maps to
	 * DISAPPEARED here, and unknown labels give UNKNOWN.
	 */
	public static GroupMemberChangeType changeTypeFromString(String str) {
		if (str.equalsIgnoreCase("same")) {
			return NO_CHANGE;
		}
		if (str.equalsIgnoreCase("added")) {
			return ADDED;
		}
		if (str.equalsIgnoreCase("deleted")) {
			return DELETED;
		}
		if (str.equalsIgnoreCase("added and deleted")) {
			return ADDED_AND_DELETED;
		}
		if (str.equalsIgnoreCase("disappeared") || str.equalsIgnoreCase("disappeared_inconsistently")) {
			return DISAPPEARED;
		}
		return UNKNOWN;
	}
	
	@Override
	public String toString() {
		return this.description;
	}
}
