package gcad;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reading of fixed XML files and the array helpers of LCS and ChangePatternLib. Positions handed
 * to and returned by the array helpers are 1-based.
 */
public class Utility {

	/**
	 * Parses an XML file without loading external entities or DTDs and merges adjacent text
	 * nodes.
	 */
	static Document parse(File xmlFile) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(xmlFile);
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * The source elements of a fixed fragments file in file order: item(id-1) is fragment id and
	 * its first child holds the fragment's whole code.
	 */
	public NodeList getNodeList(File xmlFile) throws Exception {
		return parse(xmlFile).getDocumentElement().getElementsByTagName("source");
	}

	public static void printStringArray(String[] items) {
		System.out.println(Arrays.toString(items));
	}

	// the first n elements of arr, last one first
	public String[] arrayRev(String[] arr, int n) {
		String[] rev = new String[n];
		for (int i = 0; i < n; i++) {
			rev[i] = arr[n - 1 - i];
		}
		return rev;
	}

	public Integer[] arrayRev(Integer[] arr, int n) {
		Integer[] rev = new Integer[n];
		for (int i = 0; i < n; i++) {
			rev[i] = arr[n - 1 - i];
		}
		return rev;
	}

	// positions 1..n that common does not hold
	public Integer[] difference(Integer[] common, int n) {
		List<Integer> commonList = Arrays.asList(common);
		List<Integer> rest = new ArrayList<Integer>();
		for (int i = 1; i <= n; i++) {
			if (!commonList.contains(i)) {
				rest.add(i);
			}
		}
		return rest.toArray(new Integer[0]);
	}

	// the elements of frag at the first n positions of common
	public String[] extractCommon(String[] frag, Integer[] common, int n) {
		String[] part = new String[n];
		for (int i = 0; i < n; i++) {
			part[i] = frag[common[i] - 1];
		}
		return part;
	}

	// each position through index; a position index leaves unmapped becomes 0
	public Integer[] mapArray(int[] index, Integer[] positions) {
		Integer[] mapped = new Integer[positions.length];
		for (int i = 0; i < positions.length; i++) {
			mapped[i] = index[positions[i]];
		}
		return mapped;
	}

	// the elements of frag whose positions excluded does not hold
	public String[] excludeIndices(String[] frag, Integer[] excluded) {
		List<Integer> excludedList = Arrays.asList(excluded);
		List<String> kept = new ArrayList<String>();
		for (int i = 1; i <= frag.length; i++) {
			if (!excludedList.contains(i)) {
				kept.add(frag[i - 1]);
			}
		}
		return kept.toArray(new String[0]);
	}

	public boolean strArrayCompare(String[] a, String[] b) {
		return Arrays.equals(a, b);
	}
}
