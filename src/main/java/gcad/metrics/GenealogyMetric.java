/*
 * Names the metrics reported for a clone genealogy: life span and status, and how often and how
 * consistently fragments changed. Each label is read through getDescription; with no toString
 * override, printing a constant gives its name.
 */
package gcad.metrics;

public enum GenealogyMetric {
	/**
	 * Life span, vitality metrics of clones.
	 */
	LIFE_STATUS(0, "Life-Status"),
	LIFE_SPAN(1, "Life-Span"),
	
	/**
	 * Change-proneness metrics
	 */
	LAST_CHANGE(2, "Num of Versions Since Last Change"),
	NUM_CONSISTENT_CHANGE(3, "Num of Consistent Change"),
	NUM_INCONSISTENT_CHANGE(4, "Num of Inconsistent Change"),
	FRAGMENT_CHANGE_PATTERN(5, "Fragment Change Pattern"),
	GROUP_CHANGE_TYPE(6, "Group Change Type");
	
	private int value = 0;
	private String description = "";
	
	private GenealogyMetric(int val, String descrip) {
		this.value = val;
		this.description = descrip;
	}
	
	public String getDescription() {
		return this.description;
	}
}
