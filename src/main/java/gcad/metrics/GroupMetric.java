/*
 * Names the descriptive metrics computed for a clone group, such as average sizes, text similarity
 * and dispersion entropy, each with a numeric value and a display label exposed through getters.
 */
package gcad.metrics;

public enum GroupMetric {
	/**
	 * Descriptive metrics.
	 */
	GROUP_SIZE(0, "Avg Size of Clone-Group"),
	FRAGMENT_SIZE(1, "Avg Size of Code-fragment"),
	NORMALIZED_TEXT_SIMILARITY(2, "Normalized Text Similarity"),
	ORIGINAL_TEXT_SIMILARITY(3, "Original Text Similarity"),
	ENTROPY(4, "Entropy of Dispersion");

	
	private int value = 0;
	private String description = "UNKNOWN";
	
	private GroupMetric(int val, String descrip) {
		this.value = val;
		this.description = descrip;
	}
	
	public int getValue() { return this.value; }
	public String getDescription() { return this.description; }
}
