package gcad;

public class ChangePatternLib {
	/**
	 * Compares how two clone fragments changed from version 1 to version 2. Indices found on the
	 * bVer1 arrays are applied to Ver1_frag1 and Ver1_frag2, so each pair must line up index for
	 * index.
	 */
	boolean detectChPatt(String Ver1_frag1[], String bVer1_Frag1[],
						 String Ver1_frag2[], String bVer1_Frag2[],
						 String Ver2_frag1[], String Ver2_frag2[]) {

		Utility myUtil = new Utility();
		
		LCS lcs = new LCS();
		boolean change = false;
        lcs.findLCS(bVer1_Frag1, bVer1_Frag2);

        String diff[] = lcs.getDiff(); // element differences between the two fragments

        // When the fragments differ, lines unique to either are dropped from both versions before
        // comparing, so only changes to their shared part are weighed.
        if (diff.length != 0) {
            Integer[] commonA; // indices of common lines
            Integer[] unCommonA; // indices of uncommon lines

            // Both common index sets are read before the LCS object is reused below.
            commonA = lcs.getCommonA(); // fragment1 common version1 region
            unCommonA = myUtil.difference(commonA, Ver1_frag1.length);

            Integer[] commonB; // indices of common lines
            Integer[] unCommonB; // indices of uncommon lines

            commonB = lcs.getCommonB(); // fragment2 common region
            unCommonB = myUtil.difference(commonB, Ver1_frag2.length);

            String[] commonFrag11 =
				myUtil.extractCommon(Ver1_frag1, commonA, commonA.length);
            String[] commonFrag12 =
				myUtil.extractCommon(Ver1_frag2, commonB, commonB.length);

            // extract the uncommon region of version 2 using uncommon region of
            // version1 to continue the process
            // Find LCS between Ver1 and Ver2 fragment 1
            int index[]; // stores the mapping array. meaning: index[i]=j -> i^th element of string1 mapped onto j^th element of string2
            lcs.findLCS(Ver1_frag1, Ver2_frag1);
            index = lcs.getMap();

            // uncommon version2 part with respect to version1 uncommon
            // fragment 1
            Integer[] mappedUnCommon = myUtil.mapArray(index, unCommonA);

            // Version 1 uncommon lines are mapped through the LCS map into version 2 and removed.
            // This leaves version 2's counterpart of the common region.
            String commonFrag21[] = myUtil.excludeIndices(Ver2_frag1, mappedUnCommon);

            // fragment 2
            lcs.findLCS(Ver1_frag2, Ver2_frag2);
            index = lcs.getMap();

            mappedUnCommon = myUtil.mapArray(index, unCommonB);
            String commonFrag22[] = myUtil.excludeIndices(Ver2_frag2, mappedUnCommon);

            lcs.findLCS(commonFrag11, commonFrag21); // detects difference between
			// common part of version1 and version2
            String diff1[] = lcs.getDiff(); // difference between common part of
			// version1 and version2

            lcs.findLCS(commonFrag12, commonFrag22);
            String diff2[] = lcs.getDiff(); // difference between common part of
			// version1 and version2
            change = myUtil.strArrayCompare(diff1, diff2);
        } // diff!=0


        // no difference between bVer1_Frag1 and bVer1_Frag2
        else {
            // For identical fragments, the whole-fragment diffs from version 1 to version 2 are
            // compared directly.
            lcs.findLCS(Ver1_frag1, Ver2_frag1); // detects difference between
			// version1 and version2 of fragment 1
            String diff1[] = lcs.getDiff(); // difference between version1
			// and version2 of fragment 1
            lcs.findLCS(Ver1_frag2, Ver2_frag2);
            String diff2[] = lcs.getDiff(); // difference between version1
			// and version2 of fragment 2
            change = myUtil.strArrayCompare(diff1, diff2);
        }
        return (change);
    }

}
