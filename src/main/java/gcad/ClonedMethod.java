/*
 * Gathers the pcid of every clone in one version's consistent-clones XML into an ascending int
 * array. The list is loaded with CloneClassList.initialize from a path built from SRC_PATH and the
 * version name. The value 999999 is placed in the extra last slot before sorting.
 */
package gcad;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class ClonedMethod {

int[] getClonedPCID(String version_name) throws IOException {
	String SRC_PATH = "/users/someuser/Desktop/CloneEvolution";
	CloneClassList cloneClassList = new CloneClassList();
	cloneClassList.initialize(new File(SRC_PATH + "/" + version_name
			+ "_functions-consistent-clones/" + version_name
			+ "_functions-consistent-clones-0.3.xml"));

	// Counting every clone first sizes the array exactly.
	int total = 0;
	for (int i=0; i<cloneClassList.getList().size(); i++) {
		total += cloneClassList.getList().get(i).getCloneList().size();
	}
	// One slot per clone and one for the sentinel.
	int[] pcid = new int[total + 1];
	int count = 0;

	for (int i=0; i<cloneClassList.getList().size(); i++) {
		CloneClass cloneClass = cloneClassList.getList().get(i);
		// get(0) needs every clone class to hold at least one clone.
		Clone firstClone = cloneClass.getCloneList().get(0);
		int firstPcid = firstClone.getPcid();
		
		pcid[count++] = firstPcid; 
		
		for (int j = 1; j<cloneClass.getCloneList().size(); j++) {
			Clone otherClone = cloneClass.getCloneList().get(j);
			
			int otherPcid = otherClone.getPcid();
			pcid[count++] = otherPcid;
		}
	}
	
	pcid[total] = 999999;
	// The sentinel sorts after every real pcid.
	Arrays.sort(pcid);
	return pcid;
}

}
