package gcad;

/**
 * This is the algorithm for LCS finding
 */

public class LCS {
	/**
	 * Filled by findLCS. Diff entries are "i* j" for a changed pair, "+ j " for an insertion and
	 * "- i " for a deletion, with 1-based positions.
	 */
	String[] diff;						// diff details, difference
	Integer[] commonA, commonB;							// list of common in A and B
	int[] map;							// stores member mapping for Numeric values 
	
	// finds the LCS of two String[]
	void findLCS(String[] frag1, String[] frag2) {
		// lcs[i][j] is the LCS length of the first i elements of frag1 and the first j elements of
		// frag2.
		int[][] lcs = new int[frag1.length+1][frag2.length+1];
		for(int i=0; i<=frag1.length; i++) {
			lcs[i][0] = 0;
		}
		for(int j=0; j<=frag2.length; j++) {
			lcs[0][j] = 0;
		}
		for(int i=1; i<=frag1.length; i++) {
			for(int j=1; j<=frag2.length; j++) {
				if(frag1[i-1].equals(frag2[j-1])) {
					lcs[i][j] = lcs[i-1][j-1] + 1;
				} else lcs[i][j] = Math.max(lcs[i-1][j], lcs[i][j-1]);
			}
		}
		int i=frag1.length;
		int j=frag2.length;
		// Each step of the backtrack takes at least one element, so the entries fit in the sum of
		// both lengths.
		String result[] = new String[frag1.length + frag2.length]; 
		int count = 0;
		Integer revCommonA[] = new Integer[frag1.length + frag2.length];
		Integer revCommonB[] = new Integer[frag1.length + frag2.length];
		int cc = 0;
		// map[i] = j for matched and changed pairs. Index 0 and unpaired elements of frag1 stay 0.
		map = new int[frag1.length+1];
		while(i>0 || j>0) {
			if(i>0 && j>0 && frag1[i-1].equals(frag2[j-1])) {
				revCommonA[cc] = i;
				revCommonB[cc++] = j;
				map[i] = j;
				i--;
				j--;
			} else if(i>0 && j>0 && !frag1[i-1].equals(frag2[j-1]) && lcs[i][j] == lcs[i-1][j-1]) {
				result[count++] = i + "* " + j;
				map[i] = j;
				i--;
				j--;
			} else if(j>0 && (i==0 || lcs[i][j-1]>=lcs[i-1][j])) {
				result[count++] = "+ " + j + " ";
				j--;
			} else if(i>0 && (j==0 || lcs[i][j-1]<lcs[i-1][j])) {
				result[count++] = "- " + i + " ";
				i--;
			}
		}
		diff = null;
		commonA = null;
		Utility myUtil = new Utility();
		// The backtrack runs from the end, so the collected entries are reversed here into forward
		// order.
		diff = myUtil.arrayRev(result, count);
		commonA = myUtil.arrayRev(revCommonA, cc);
		commonB = myUtil.arrayRev(revCommonB, cc);
	}
	
	public Integer[] getCommonA() {
		return commonA;
	}
	
	public Integer[] getCommonB() {
		return commonB;
	}
	
	public String[] getDiff() {
		return diff;
	}
	
	public int[] getMap() {
		return map;
	}
	
	public void setMap(int[] map) {
		this.map = map;
	}
	
	// print difference
	void printDiff(int lcs[][], String frag1[], String frag2[], int i, int j) {
		if((i>0 && j>0) && (frag1[i-1].equals(frag2[j-1]))) {
			printDiff(lcs, frag1, frag2, i-1, j-1);
		} else if((j>0) && (i == 0 || lcs[i][j-1]>=lcs[i-1][j])) {
			printDiff(lcs, frag1, frag2, i, j-1);
			System.out.println("+ " + j + " " + frag2[j-1]);
		} else if((i>0) && (j == 0 || lcs[i][j-1]<lcs[i-1][j])) {
			printDiff(lcs, frag1, frag2, i-1, j);
			System.out.println("- " + i + " " + frag1[i-1]);
		} else {
			System.out.println();
		}
	}
}
