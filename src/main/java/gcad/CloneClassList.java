/*
 * Builds three views of a clone result XML read through Utility.parse: the classes in file order,
 * each class id's pcids in source order, and each pcid's class id. initialize fills all three in
 * one pass and only adds to them, so calling it twice on one object appends the second file's
 * classes.
 */
package gcad;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The clone classes of one clone detection result file, raw or fixed. Class id g stands at index
 * g-1 of getList, so ids must run 1..n in file order.
 */
public class CloneClassList {
	private ArrayList<CloneClass> list = new ArrayList<CloneClass>();
	/**
	 * A repeated class id keeps only the pcid list of the class read last.
	 */
	private Map<Integer, List<Integer>> hmByGID = new HashMap<Integer, List<Integer>>();
	/**
	 * A pcid found under two classes maps to the one read last.
	 */
	private Map<Integer, Integer> hmByPcid = new HashMap<Integer, Integer>();

	public void initialize(File file) throws IOException {
		NodeList classes;
		try {
			classes = Utility.parse(file).getDocumentElement().getElementsByTagName("class");
		} catch (Exception e) {
			// Only the parsing is wrapped; a missing or non-numeric attribute below hands an empty
			// or bad string to parseInt, whose NumberFormatException escapes unwrapped.
			throw new IOException("Cannot read clone classes from " + file, e);
		}
		for (int i = 0; i < classes.getLength(); i++) {
			Element classElement = (Element) classes.item(i);
			CloneClass cloneClass = new CloneClass(Integer.parseInt(classElement.getAttribute("id")),
					Integer.parseInt(classElement.getAttribute("nlines")),
					Integer.parseInt(classElement.getAttribute("nfragments")));
			List<Integer> pcids = new ArrayList<Integer>();
			NodeList sources = classElement.getElementsByTagName("source");
			for (int j = 0; j < sources.getLength(); j++) {
				Element source = (Element) sources.item(j);
				int pcid = Integer.parseInt(source.getAttribute("pcid"));
				cloneClass.getCloneList().add(new Clone(source.getAttribute("file"),
						Integer.parseInt(source.getAttribute("startline")),
						Integer.parseInt(source.getAttribute("endline")), pcid));
				pcids.add(pcid);
				hmByPcid.put(pcid, cloneClass.getId());
			}
			hmByGID.put(cloneClass.getId(), pcids);
			list.add(cloneClass);
		}
	}

	public ArrayList<CloneClass> getList() {
		return list;
	}

	public Map<Integer, List<Integer>> getHmByGID() {
		return hmByGID;
	}

	public Map<Integer, Integer> getHmByPcid() {
		return hmByPcid;
	}
}
