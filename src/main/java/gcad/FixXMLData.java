package gcad;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns an extracted fragments file, a run of source elements holding raw code, into well formed
 * XML: the same elements in the same order, attributes untouched, inside one root element, with
 * the code escaped.
 */
public class FixXMLData {

	private static final String ROOT_ELEMENT = "sources";
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/**
	 * src/v_gran-ren.xml to src/v_gran-ren_fix.xml; with an empty ren, src/v_gran.xml to
	 * src/v_gran_fix.xml.
	 */
	public void fixConsistentFile(String src, String version, String gran, String rename) throws IOException {
		String stem = src + "/" + version + "_" + gran + (rename.length() > 0 ? "-" + rename : "");
		writeFixed(readFragments(stem + ".xml"), stem + "_fix.xml");
	}

	/**
	 * src/v_gran.xml to src/v_gran_fix.xml, holding for each fragment of the renamed file, in its
	 * order, the original fragment of the same file and lines, so that both fixed files number
	 * their fragments alike.
	 */
	public void fixOriginalFile(String src, String version, String gran, String rename) throws IOException {
		String stem = src + "/" + version + "_" + gran;
		Map<String, String[]> originals = new HashMap<String, String[]>();
		for (String[] fragment : readFragments(stem + ".xml")) {
			originals.put(location(fragment[0]), fragment);
		}
		List<String[]> ordered = new ArrayList<String[]>();
		for (String[] renamed : readFragments(stem + "-" + rename + ".xml")) {
			String[] original = originals.get(location(renamed[0]));
			if (original == null) {
				throw new IOException("No original fragment for " + renamed[0] + " in " + stem + ".xml");
			}
			ordered.add(original);
		}
		writeFixed(ordered, stem + "_fix.xml");
	}

	// file, startline and endline of a start tag, whatever the order of its attributes
	private String location(String startTag) {
		Map<String, String> attributes = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(startTag);
		while (m.find()) {
			attributes.put(m.group(1), m.group(2));
		}
		return attributes.get("file") + ":" + attributes.get("startline") + "-" + attributes.get("endline");
	}

	/**
	 * src/stem_gran.xml to src/stem_gran_fix.xml.
	 */
	public void fixCCFinderFile(String src, String stem, String gran) throws IOException {
		String path = src + "/" + stem + "_" + gran;
		writeFixed(readFragments(path + ".xml"), path + "_fix.xml");
	}

	/**
	 * Each fragment as {start tag, code}. A start tag is a line beginning with "<source " outside
	 * a fragment, and a fragment ends at a line "</source>".
	 */
	private List<String[]> readFragments(String path) throws IOException {
		List<String[]> fragments = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new FileReader(path));
		String line;
		String startTag = null;
		StringBuilder code = new StringBuilder();
		while ((line = in.readLine()) != null) {
			if (startTag == null) {
				if (line.trim().startsWith("<source ")) {
					startTag = line.trim();
					code.setLength(0);
				}
			} else if (line.trim().equals("</source>")) {
				fragments.add(new String[] { startTag, code.toString() });
				startTag = null;
			} else {
				code.append(line).append("\n");
			}
		}
		in.close();
		if (startTag != null) {
			throw new IOException("Unterminated source element in " + path);
		}
		return fragments;
	}

	private void writeFixed(List<String[]> fragments, String path) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(path));
		out.write("<" + ROOT_ELEMENT + ">");
		out.newLine();
		for (String[] fragment : fragments) {
			out.write(fragment[0]);
			out.newLine();
			out.write(escape(fragment[1]));
			out.write("</source>");
			out.newLine();
		}
		out.write("</" + ROOT_ELEMENT + ">");
		out.newLine();
		out.close();
	}

	static String escape(String code) {
		return code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
