package gcad.metrics;

/**
 * Percentages between two consecutive versions. getValue gives the column 0 to 2, matching
 * declaration order; toString gives the header text.
 */
public enum VersionWiseMetric {
	DELETED(0, "Deleted Clone-groups (%)"),
	SPLIT(1, "Split Clone-groups (%)"),
	CREATED(2, "Created Clone-groups (%)");

	private int value = 0;
	private String description = "UNKNOWN";

	private VersionWiseMetric(int val, String descrip) {
		this.value = val;
		this.description = descrip;
	}

	public int getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return this.description;
	}
}
