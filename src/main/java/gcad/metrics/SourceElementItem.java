package gcad.metrics;

/**
 * getValue gives the position 0 to 3; toString gives the lowercase key, not the constant name.
 */
enum SourceElementItem {
    FILE(0, "file"),
    START_LINE(1, "startline"),
    END_LINE(2, "endline"),
    PC_ID(3, "pcid");
    private int value = -1;
    private String description = "UNKNOWN";
    SourceElementItem(int val, String desc) {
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
