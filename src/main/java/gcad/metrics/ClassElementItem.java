/*
 * Enum giving each item a numeric index through getValue and a lowercase text name through
 * toString.
 */
package gcad.metrics;

enum ClassElementItem {
    ID(0, "id"),
    N_LINES(1, "nlines"),
    N_FRAGMENTS(2, "nfragments");
    private int value = -1;
    private String description = "UNKNOWN";
    ClassElementItem(int val, String desc) {
        value = val;
        this.description = desc;
    }
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return description;
    }
}
