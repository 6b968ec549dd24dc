/*
 * Names the unit of code that clones are detected at, function or block, and parses it from text.
 */
package gcad.metrics;

public enum Granularity {
	UNKNOWN(0, "UNKNOWN"),
	FUNCTIONS(1, "functions"),
	BLOCKS(2, "blocks");
	
	private int value=0;
	private String description = "UNKNOWN";
	
	private Granularity(int val, String descrip) {
		this.value = val;
		this.description = descrip;
	}
	
	/**
	 * Accepts singular or plural forms in any case, so Blocks gives BLOCKS; anything else gives
	 * UNKNOWN.
	 */
	public static Granularity granularityFromString(String granularity) {
		if (granularity.equalsIgnoreCase("Function") || granularity.equalsIgnoreCase("Functions")) {
			return FUNCTIONS;
		}
		if (granularity.equalsIgnoreCase("Block") || granularity.equalsIgnoreCase("Blocks")) {
			return BLOCKS;
		}
		return UNKNOWN;
	}
	
	@Override
	public String toString() {
		return this.description;
	}
}
