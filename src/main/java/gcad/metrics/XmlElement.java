package gcad.metrics;

/**
 * Marks what an XML parser builds from one element: a clone group or a code fragment.
 */
public interface XmlElement {
}
