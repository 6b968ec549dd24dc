/*
 * Classifies how a single clone fragment changed between versions, and parses the change labels
 * found in input text into those categories.
 */
package gcad.metrics;

public enum FragmentChangeType {
	UNKNOWN(0, "UNKNOWN or NOT applicable"),
	STATIC(1, "Static or Unchanged"),
	CONSISTENTLY_CHANGED(2, "Consistently Changed"),
	INCONSISTENTLY_CHANGED(3, "Inconsistently Changed"),
	DELETED(4, "Entire Fragment Disappeared");
	
	private final int value;
	private final String description;
	
	private FragmentChangeType(int val, String descrip) {
		this.value = val;
		this.description = descrip;
	}
	
	/**
	 * Matching ignores case and any unrecognised label gives UNKNOWN; several labels map to one
	 * type, e.g. split and disappeared_inconsistently both give INCONSISTENTLY_CHANGED, and the
	 * two changed descriptions parse back to their own constants.
	 */
	public static FragmentChangeType fragmentChangeTypeFromString(String str) {
		if (str.equalsIgnoreCase("no_change") || str.equalsIgnoreCase("no_change_true")
				|| str.equalsIgnoreCase("static")) {
			return STATIC;
		}
		if (str.equalsIgnoreCase("consistent_change") || str.equalsIgnoreCase("Consistently Changed")){
			return CONSISTENTLY_CHANGED;
		}
		if (str.equalsIgnoreCase("inconsistent_change") || str.equalsIgnoreCase("Inconsistently Changed") 
				|| str.equalsIgnoreCase("split") || str.equalsIgnoreCase("disappeared_inconsistently")) {
			return INCONSISTENTLY_CHANGED;
		}
		if (str.equalsIgnoreCase("disappeared")) {
			return DELETED;
		}
		return UNKNOWN;
	}
	
	@Override
	public String toString() {
		return this.description;
	}
}
