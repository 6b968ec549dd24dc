/*
 * Orders clone genealogies by the natural ordering of their last versions, as returned by
 * getLastVersion.
 */
package gcad.metrics;

import java.util.Comparator;

public class LastVersionWiseComparator implements Comparator<CloneGenealogy> {

	@Override
	public int compare(CloneGenealogy g1, CloneGenealogy g2) {
		return g1.getLastVersion().compareTo(g2.getLastVersion());
	}

}
