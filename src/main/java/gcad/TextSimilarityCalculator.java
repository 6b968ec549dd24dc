package gcad;

import java.util.List;

/**
 * Line-based similarity of two code fragments. Lines are compared trimmed; the similarity is the
 * length of the longest common subsequence of lines over the longer fragment's length, so it is
 * exactly 1.0 only when both line sequences are equal.
 */
public class TextSimilarityCalculator {

	public double textSim(String[] frag1, String[] frag2) {
		int longer = Math.max(frag1.length, frag2.length);
		if (longer == 0) {
			return 1.0;
		}
		return (double) lcsLength(frag1, frag2) / longer;
	}

	public double textSim(List<String> frag1, List<String> frag2) {
		return textSim(frag1.toArray(new String[0]), frag2.toArray(new String[0]));
	}

	/**
	 * How a fragment changed from its old to its new code: {old lines outside the common
	 * subsequence, new lines outside it}. Two fragments with equal patterns changed alike.
	 */
	public double[] textSimPattern(String[] oldFrag, String[] newFrag) {
		int common = lcsLength(oldFrag, newFrag);
		return new double[] { oldFrag.length - common, newFrag.length - common };
	}

	private int lcsLength(String[] a, String[] b) {
		int[] prev = new int[b.length + 1];
		int[] cur = new int[b.length + 1];
		for (int i = 1; i <= a.length; i++) {
			String line = a[i - 1].trim();
			for (int j = 1; j <= b.length; j++) {
				if (line.equals(b[j - 1].trim())) {
					cur[j] = prev[j - 1] + 1;
				} else {
					cur[j] = Math.max(prev[j], cur[j - 1]);
				}
			}
			int[] swap = prev;
			prev = cur;
			cur = swap;
		}
		return prev[b.length];
	}
}
