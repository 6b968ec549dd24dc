package gcad;

import java.util.ArrayList;

/**
 * One class element of a clone detection result: its id, line count, fragment count and its
 * clones in file order.
 */
public class CloneClass {
	private int id;
	private int nlines;
	private int nfragments;
	private ArrayList<Clone> cloneList = new ArrayList<Clone>();

	public CloneClass(int id, int nlines, int nfragments) {
		this.id = id;
		this.nlines = nlines;
		this.nfragments = nfragments;
	}

	public int getId() {
		return id;
	}

	public int getNlines() {
		return nlines;
	}

	public int getNfragments() {
		return nfragments;
	}

	public ArrayList<Clone> getCloneList() {
		return cloneList;
	}
}
