/*
 * Enum of clone types 1 to 3 plus an unknown type, converting to and from text of the form
 * "Type-N".
 */
package gcad.metrics;

public enum CloneType {
    TYPE_UNKNOWN(0),
    TYPE_1(1),
    TYPE_2(2),
    TYPE_3(3);
    
    private final int type;
    CloneType(int type) {
        this.type = type;
    }
    
    /**
     * Matching ignores case, and any other text falls back to TYPE_UNKNOWN; since TYPE_UNKNOWN
     * prints as "Type-0", that text also parses back to TYPE_UNKNOWN.
     */
    public static CloneType cloneTypeFromString(String text) {
        if(text.equalsIgnoreCase("Type-1")) {
            return TYPE_1;
        }
        if(text.equalsIgnoreCase("Type-2")) {
            return TYPE_2;
        }
        if(text.equalsIgnoreCase("Type-3")) {
            return TYPE_3;
        }

        return TYPE_UNKNOWN;
    }
    
    @Override
    public String toString() {
        return "Type-" + type;
    }
}
