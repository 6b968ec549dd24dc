/*
 * Traces clone classes and their member functions across each consecutive pair of configured
 * versions, writing one genealogy XML file and one short report per pair. First, functions of the
 * two versions are paired: by unique name, then by identical directory path, then by narrowing on
 * successive path tokens, with line-based text similarity as the tie-breaker and as a global
 * fallback. Then each version-1 clone class is followed through that function map into version-2
 * classes and labelled, for example unchanged, consistently or inconsistently changed, split or
 * disappeared. Any version-2 class nobody reaches is written as appeared. Genealogy IDs are
 * carried from pair to pair through a class-ID map that each pair rebuilds.
 */
package gcad;

import gcad.config.Configuration;
import gcad.config.VersionsListHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.NodeList;

public class MainClassLiberal {

	private static final Logger LOGGER = LogManager.getLogger(MainClassLiberal.class);

	/**
	 * Both paths are read from the configuration singleton once, when the instance is constructed,
	 * so later configuration changes do not affect an existing instance.
	 */
	private final String ROOT = Configuration.getInstance().getSubjectSystemRoot();
	private final String SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();

	/**
	 * Set by map to the output directory before any mapping file is written.
	 */
	String WRITE_PATH_MAPPINGS = "";
	
	/**
	 * rename selects the renamed function XML; clone classes are the configured ones. Returns false
	 * as soon as any input for any pair cannot be read, leaving files already written for earlier
	 * pairs. With fewer than two versions no pair runs and it returns true.
	 */
	public boolean map(String rename) throws IOException {

		// Taken once before the loop, so each printed execution time is cumulative across all
		// pairs so far.
		long startTime = System.currentTimeMillis();

		String[] version_name = VersionsListHolder.getInstance().getVersions();

		int nVersion = version_name.length; // number of versions
		String line = "";
		
		Utility myUtil = new Utility();

		// mkdir creates only the last directory level and its result is ignored, so an existing
		// directory is simply reused.
		File dir = new File(ROOT + "/" + "Function_Clones_Detail_Mappings_Liberal_Mode"); // making
																								// separate
																								// directory
																								// for
																								// the
																								// mapping
																								// files
		dir.mkdir();

		WRITE_PATH_MAPPINGS = ROOT + "/" + "Function_Clones_Detail_Mappings_Liberal_Mode";
		
		// Maps a class ID of the current earlier version to its genealogy ID; it survives across
		// pairs together with nGen, which holds the next unused genealogy ID.
		Map<Integer, Integer> srcPrevGID = new HashMap<>();
		int nGen = 1;
		int curVer = 0;
		
		//for each pair of consecutive versions
		while (curVer < nVersion - 1) {

			System.out.println("Running " + version_name[curVer] + "--->" + version_name[curVer + 1]);
			// fileName1n is the renamed variant of the earlier version's function XML; with an
			// empty rename it is the same file as fileName1, and with rename "x" it is
			// "<version>_functions-x_fix.xml".
			File fileName1 = new File(SRC_PATH + "/" + version_name[curVer] + "_functions_fix.xml");
			File fileName1n = new File(
					SRC_PATH + "/" + version_name[curVer] + "_functions" + (rename.length() == 0 ? "" : "-" + rename) + "_fix.xml");
			File fileName2 = new File(SRC_PATH + "/" + version_name[curVer + 1] + "_functions_fix.xml");

			NodeList nodes1 = null;
			NodeList nodes2 = null;
			NodeList nodes1n = null;

			try {
				nodes1 = myUtil.getNodeList(fileName1);
				nodes1n = myUtil.getNodeList(fileName1n);
				nodes2 = myUtil.getNodeList(fileName2);
			} catch (Exception e) {
				LOGGER.debug("Exception Occured");
				e.printStackTrace();
				return false;
			}

			// Indexed by version-1 function ID and holding the version-2 ID, with 0 meaning
			// unmapped; the extra slot exists because IDs start at 1.
			int[] map = new int[nodes1.getLength() + 1]; // 0 means no map
			int mc = 1; // global map count
				
			Map<Integer, Integer> srcCurGID = new HashMap<>();

			
			/* Start mapping process */

			int nf1 = 0; // # of functions

			mc = 1;

			TextSimilarityCalculator ts = new TextSimilarityCalculator();
			
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(SRC_PATH + "/" + version_name[curVer]
						+ "_functions/" + version_name[curVer] + "_methods.txt"));

			} catch (Exception e) {
				LOGGER.error("Exception occured");
				JOptionPane.showMessageDialog(null, "Please Pre-process first !!!");
				return false;
			}
			
			line = "";
			Map<String, List<String>> methodsByName1 = new HashMap<>();
			
			int counter = 0;
			// Each line is split on whitespace: one skipped token, the function ID, the name, a
			// count, and count minus 2 path tokens; the item keeps the ID plus the path, padded
			// with "X" to at least four path tokens. Example: count 5 reads three path tokens and
			// adds one X.
			while ((line = reader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				st.nextToken();
				String fid = st.nextToken();				
				
				String fnName = st.nextToken();	
				int nDir = Integer.parseInt(st.nextToken()) - 2;	
				String item = fid;
				for(int i = 0; i < nDir; i++) {
					item += " " +  st.nextToken();
				}
				for(; nDir < 4; nDir++) {
					item += " X";
				}
				// Functions are grouped by name, so overloads and same-named functions in
				// different files share one candidate list.
				if(methodsByName1.containsKey(fnName)) {
					List<String> list = methodsByName1.get(fnName);
					list.add(item);
					methodsByName1.put(fnName, list);
				} else {
					List<String> list = new ArrayList<>();
					list.add(item);
					methodsByName1.put(fnName, list);
				}
				counter++;
			}
			reader.close();
			System.out.println("Method # " + counter);
			nf1 = counter;
					
			System.out.println("Starting second version");

			try {
				reader = new BufferedReader(new FileReader(SRC_PATH + "/" + version_name[curVer + 1]
						+ "_functions/" + version_name[curVer + 1] + "_methods.txt"));

			} catch (Exception e) {
				LOGGER.error("Exception occured");
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Please Pre-process first !!!");
				return false;
			}
			
			line = "";
			Map<String, List<String>> methodsByName2 = new HashMap<>();			
			
			counter = 0;
			while ((line = reader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				st.nextToken();
				String fid = st.nextToken();			
				String fnName = st.nextToken();
				
				int nDir = Integer.parseInt(st.nextToken()) - 2;				
				String item = fid;
				for(int i = 0; i < nDir; i++) {
					item += " " +  st.nextToken();
				}
				for(; nDir < 4; nDir++) {
					item += " X";
				}
				if(methodsByName2.containsKey(fnName)) {
					List<String> list = methodsByName2.get(fnName);
					list.add(item);
					methodsByName2.put(fnName, list);
				} else {
					List<String> list = new ArrayList<>();
					list.add(item);
					methodsByName2.put(fnName, list);
				}	
				counter++;
			}
			reader.close();
			int nf2 = counter;
			System.out.println("Method # " + counter);
			

			// Names present only in version 1 are skipped here and left for the global similarity
			// pass below.
			Set entries = methodsByName1.entrySet();
			Iterator entryIterator = entries.iterator();
			int sameMethod = 0;
			// Both flag arrays have a slot 0, so a branch that finds no partner can write index 0
			// without touching a real function.
			boolean[] mft1 = new boolean[nf1 + 1];
			boolean[] mft2 = new boolean[nf2 + 1];
			
			while(entryIterator.hasNext()) {
				Map.Entry me = (Map.Entry)entryIterator.next();
				if (methodsByName2.containsKey(me.getKey())) {
					
					List<String> candidate1 = methodsByName1.get(me.getKey());
					
					int sizePt1 = candidate1.size();
					sameMethod += sizePt1;
					
					int id1[] = new int[sizePt1];
					String fN1[] = new String[sizePt1];
					String pN1[] = new String[sizePt1];
					String ppN1[] = new String[sizePt1];
					String path1[] = new String[sizePt1];

					int t1 = 0;
					for (String s: candidate1){ 						
						
						// The path keeps its leading space and all tokens after the ID, including
						// X padding, so two paths match only when every directory token matches.
						int ind = s.indexOf(' ');
						path1[t1] = s.substring(ind);
						
						StringTokenizer pt = new StringTokenizer(s);
						// After the ID, the next three tokens are the first three path tokens;
						// they drive the narrowing steps below.
						id1[t1] = Integer.parseInt(pt.nextToken());
						fN1[t1] = pt.nextToken();
						pN1[t1] = pt.nextToken();
						ppN1[t1++] = pt.nextToken();															
					}		   
					
					List<String> candidate2 = methodsByName2.get(me.getKey());
					
					int sizePt2 = candidate2.size();
										
					int id2[] = new int[sizePt2];
					String fN2[] = new String[sizePt2];
					String pN2[] = new String[sizePt2];
					String ppN2[] = new String[sizePt2];
					String path2[] = new String[sizePt2];

					int t2 = 0;
					for (String s: candidate2){ 						
						int ind = s.indexOf(' ');
						path2[t2] = s.substring(ind);
						
						StringTokenizer pt = new StringTokenizer(s);
						id2[t2] = Integer.parseInt(pt.nextToken());
						fN2[t2] = pt.nextToken();
						pN2[t2] = pt.nextToken();
						ppN2[t2++] = pt.nextToken();															
					}	
					//map multiple methods of same file signature by finding common paths
					if(t1 == 1 && t2 == 1) {
						int sid1 = id1[0];
						int sid2 = id2[0];
						map[sid1] = sid2;
						mc++;
						mft1[sid1] = true;
						mft2[sid2] = true;
						continue;
					}

					// Each version-1 candidate takes the first unclaimed version-2 candidate with
					// an identical path; the break ends only the inner loop.
					int mapFound = 0;
					for(int m = 0; m < t1; m++) {
						for(int n = 0; n < t2; n++) {
							if(path1[m].equals(path2[n]) == true && mft2[id2[n]] == false) {
								map[id1[m]] = id2[n];
								mft1[id1[m]] = true;
								mft2[id2[n]] = true;
								mapFound++;
								break;
							}
						}
					}										
					
					if(mapFound < t1) {
						
						 for(int m = 0; m < t1; m++) {
						 if(mft1[id1[m]] == false) {	
							 int sameFile = 0;
							 boolean[] sF = new boolean[t2];
							 int sameFileID1 = 0;
							 int sameFileID2 = 0;
						   
							// Counts the unclaimed version-2 candidates whose first path token
							// equals this one's; sF remembers them for the narrower checks.
							for(int n = 0; n < t2; n++) {
							    if(mft2[id2[n]] == false && fN1[m].equals(fN2[n]) == true) {	
									sameFileID1 = id1[m];
									sameFileID2 = id2[n];
									sameFile++;
									sF[n] = true;								
								}																	
							}

						   	// Exactly one candidate shares the first token, so it is taken without
						   	// any similarity check.
						   	if(sameFile == 1) {
							    map[sameFileID1] = sameFileID2;
							    if(sameFileID1 != 0)
							    	mc++;
							    mft1[sameFileID1] = true;
							    mft2[sameFileID2] = true;
						   }else if(sameFile == 0) {
								// No candidate shares the first token, so the most similar
								// unclaimed candidate scoring above 0.4 wins. If none does, mapID2
								// stays 0, the map entry stays 0, and the version-1 function is
								// still flagged, which keeps it out of the global pass.
								double maxSim = 0.4;
								double curSim = 0.0;
								int mapID1 = id1[m];
								int mapID2 = 0;
								for(int n = 0; n < t2; n++) {
									int PCID2 = id2[n];
									if(mft2[PCID2] == false) {
										// Function IDs are 1-based while NodeList positions are
										// 0-based, so ID n reads node n-1; the text of its first
										// child is compared line by line.
										curSim = ts.textSim(nodes1.item(mapID1 - 1).getFirstChild()
												.getTextContent().trim().split("\n"),
												nodes2.item(PCID2 - 1).getFirstChild()
												.getTextContent().trim().split("\n"));
										if(curSim > maxSim) {
											maxSim = curSim;
											mapID2 = PCID2;
										}
									}
								}										
								map[mapID1] = mapID2;
								if(mapID1 != 0)
									mc++;
								mft1[mapID1] = true;
								mft2[mapID2] = true;
							
						   }else if(sameFile > 1) {
								// Several candidates share the first token, so they are narrowed
								// again by the second path token, among sF candidates only.
								int samePackage = 0;
								boolean[] sP = new boolean[t2];
								sameFileID1 = 0;
								sameFileID2 = 0;
								for(int n = 0; n < t2; n++) {
								    if(mft2[id2[n]] == false && pN1[m].equals(pN2[n]) == true && sF[n] == true) {	
										sameFileID1 = id1[m];
										sameFileID2 = id2[n];
										samePackage++;
										sP[n] = true;
									}																	
								}

							    if(samePackage == 1) {
							    	map[sameFileID1] = sameFileID2;
								    mc++;
								    mft1[sameFileID1] = true;
								    mft2[sameFileID2] = true;
								}else if(samePackage == 0) {
									// The threshold is 0.0 here, so any positive similarity among
									// the sF candidates wins; a candidate is chosen only on a
									// strictly greater score, so the first of equal scores is
									// kept.
									double maxSim = 0.0;
									double curSim = 0.0;
									int mapID1 = id1[m];
									int mapID2 = 0;
									for(int n = 0; n < t2; n++) {
										int PCID2 = id2[n];
										if(mft2[PCID2] == false) {
											if(sF[n] == true) {
												curSim = ts.textSim(nodes1.item(mapID1 - 1).getFirstChild()
														.getTextContent().trim().split("\n"),
														nodes2.item(PCID2 - 1).getFirstChild()
														.getTextContent().trim().split("\n"));
												if(curSim > maxSim) {
													maxSim = curSim;
													mapID2 = PCID2;
												}
											}	
										}
									}										
									map[mapID1] = mapID2;
									if(mapID1 != 0)
										mc++;
									mft1[mapID1] = true;
									mft2[mapID2] = true;
								}else if(samePackage > 1) {
									// Still ambiguous, so the third path token narrows the
									// candidates that already passed both earlier checks.
									int sameParPackage = 0;
									boolean[] sPP = new boolean[t2];
									sameFileID1 = 0;
									sameFileID2 = 0;
									for(int n = 0; n < t2; n++) {
									    if(mft2[id2[n]] == false && ppN1[m].equals(ppN2[n]) == true && sF[n] == true && sP[n] == true) {	
											sameFileID1 = id1[m];
											sameFileID2 = id2[n];
											sameParPackage++;
											sPP[n] = true;
										}																	
									}

								    if(sameParPackage == 1) {
								    	map[sameFileID1] = sameFileID2;
									    mc++;
									    mft1[sameFileID1] = true;
									    mft2[sameFileID2] = true;
								    }else if(sameParPackage == 0) {
								    	double maxSim = 0.0;
										double curSim = 0.0;
										int mapID1 = id1[m];
										int mapID2 = 0;
										for(int n = 0; n < t2; n++) {
											int PCID2 = id2[n];
											if(mft2[PCID2] == false) {
												// With no third-token match, similarity decides
												// among the candidates that share the first two
												// tokens.
												if(sF[n] == true && sP[n] == true) {
													curSim = ts.textSim(nodes1.item(mapID1 - 1).getFirstChild()
															.getTextContent().trim().split("\n"),
															nodes2.item(PCID2 - 1).getFirstChild()
															.getTextContent().trim().split("\n"));
													if(curSim > maxSim) {
														maxSim = curSim;
														mapID2 = PCID2;
													}
												}	
											}
										}										
										map[mapID1] = mapID2;
										if(mapID1 != 0)
											mc++;
										mft1[mapID1] = true;
										mft2[mapID2] = true;								    	
								    }else if(sameParPackage > 1) {									    	
								    	double maxSim = 0.0;
										double curSim = 0.0;
										int mapID1 = id1[m];
										int mapID2 = 0;
										for(int n = 0; n < t2; n++) {
											int PCID2 = id2[n];
											if(mft2[PCID2] == false) {
												// Several candidates share all three tokens, so
												// similarity picks among just those; ties keep the
												// earliest candidate.
												if(sF[n] == true && sP[n] == true && sPP[n] == true) {
													curSim = ts.textSim(nodes1.item(mapID1 - 1).getFirstChild()
															.getTextContent().trim().split("\n"),
															nodes2.item(PCID2 - 1).getFirstChild()
															.getTextContent().trim().split("\n"));
													if(curSim > maxSim) {
														maxSim = curSim;
														mapID2 = PCID2;
													}
												}	
											}
										}										
										map[mapID1] = mapID2;
										if(mapID1 != 0)
											mc++;
										mft1[mapID1] = true;
										mft2[mapID2] = true;
								    }
								}						
							}
						}
					}//for m
				}
			} //methodsByName2.containsKey(me.getKey())
		}//while
				
		// Counted from index 1 so the slot-0 scratch flag is ignored.
		counter = 0;
		for (int mp = 1; mp <= nf1; mp++) {
			if(mft1[mp] != true)
				counter++;
		}
		System.out.println("Unmapped Method from version 1 : " + counter);
		
		counter = 0;
		for (int mp = 1; mp <= nf2; mp++) {
			if(mft2[mp] != true)
				counter++;
		}
		System.out.println("Unmapped Method from version 2 : " + counter);
		
		/* mapping remaining functions using text similarity */
		
		for (int m = 1; m <= nf1; m++) {
			if(mft1[m] != true) {	
				// Any version-1 function still unflagged is paired with the most similar unflagged
				// version-2 function scoring above 0.7. Functions are handled in ascending ID
				// order, so earlier ones claim their best match first. If nothing exceeds 0.7,
				// mapID1 stays 0, all writes land in slot 0, and function m stays unmapped.
				double maxSim = 0.7;
				double curSim = 0.0;
				int mapID1 = 0;
				int mapID2 = 0;
				String frag1[] = nodes1.item(m - 1).getFirstChild()
						.getTextContent().trim().split("\n");
				
				for (int n = 1; n <= nf2; n++) {
					if(mft2[n] != true) {
						String frag2[] = nodes2.item(n - 1).getFirstChild()
								.getTextContent().trim().split("\n");
						
						curSim = ts.textSim(frag1, frag2);
						if(curSim > maxSim) {
							maxSim = curSim;
							mapID1 = m;
							mapID2 = n;
						}
					}
				}
				map[mapID1] = mapID2;
				if(mapID1 != 0)
					mc++;
				mft1[mapID1] = true;
				mft2[mapID2] = true;
			}			
		} //for mapRemaining		
		
		System.out.println("Unmapped Method from version 1 : " + counter);
		/* mapping remaining functions using text similarity END */	
		
		/* Creating function genealogies */
		
		int same = 0;
		int consistent = 0;
		int inconsistent = 0;
		int no_change = 0;
		int added = 0;
		int deleted = 0;
		int split = 0;		
		int appeared = 0;
		int disappeared = 0;
		
		/* For Inconsistent disappeared function */
		int ghost_inconst = 0;

		/* load the version 1 class clone list */
		CloneClassList ccl1 = new CloneClassList();
		// The result file for each version supplies its clone classes; the getters below give
		// class ID to member PCIDs and, for version 2, PCID to class ID.
		ccl1.initialize(new File(Configuration.getInstance().getNicadResultFilePath(version_name[curVer])));
		
		/* hmByGID1 used for getting PCIDs belonging to each class of version 1 */
		Map<Integer, List<Integer>> hmByGID1 = ccl1.getHmByGID();
		
		/* load the version 2 class clone list */
		CloneClassList ccl2 = new CloneClassList();
		ccl2.initialize(new File(Configuration.getInstance().getNicadResultFilePath(version_name[curVer + 1])));
		/* hmByGID2 gives the PCIDs of each version 2 class, hmByPCID2 the class ID of each PCID */
		Map<Integer, List<Integer>> hmByGID2 = ccl2.getHmByGID();
		Map<Integer, Integer> hmByPCID2 = ccl2.getHmByPcid();
		
		// List position is class ID minus 1, as the lookups by cGID - 1 and mapGID - 1 below show.
		ArrayList ccList1 = ccl1.getList();

		ArrayList ccList2 = ccl2.getList();
		
		Set set1 = hmByGID1.entrySet();
		Iterator it = set1.iterator();
		
		/* mapping file for the two versions */
		String xmlFilePath = WRITE_PATH_MAPPINGS + "/" + version_name[curVer] + "_"
				+ version_name[curVer + 1] + ".xml";
		
		System.out.println("Writing to " + xmlFilePath);
		
		BufferedWriter xmlWriter = new BufferedWriter(new FileWriter(xmlFilePath));

		xmlWriter.write("<genealogies version1=\"" + version_name[curVer] + "\" version2=\""
				+ version_name[curVer + 1] + "\">");
		xmlWriter.newLine();
		
		/* short report for the two versions */		
		String shortReportFilePath = Configuration.getInstance().getShortReportFilePath(version_name[curVer], version_name[curVer + 1]);
		
		System.out.println("Writing short report in " + shortReportFilePath);
		
		BufferedWriter shortReportWriter = new BufferedWriter(new FileWriter(shortReportFilePath));
		
		// Indexed by version-2 class ID; an entry left false means the class is written later as
		// appeared.
		boolean[] secMapTrack = new boolean[hmByGID2.size() + 1];

		
		
		/* initial genealogy IDs for the first version */	
		if(curVer == 0) {
			// The first pair seeds the genealogy ID of each version-1 class as its own ID; with 3
			// classes, IDs 1 to 3 are used and nGen ends at 4.
			for(int k = 1; k < hmByGID1.size() + 1; k++) {				
				srcPrevGID.put(k, k);
				nGen++;
			}
		}

		while (it.hasNext()) {

			Map.Entry me = (Map.Entry) it.next();

			List<Integer> pcids = (ArrayList) me.getValue();
			int cGID = (Integer) me.getKey();

			// Distinct version-2 class IDs reached by this class's fragments, in the order they
			// are first seen; ig counts them and holds at most 50.
			int[] mapGID = new int[50];
			int ig = 0; // number of version 2 classes mapped to this class
			int genID = 0;

			int[] PCID1 = new int[pcids.size()];
			int[] PCID2 = new int[pcids.size()];
			int pc = 0; //initialize pc for PCID1 and PCID2		
			int ghost = 0;

			for (Integer p : pcids) {
				int pcid = p; //parent clone ID
				PCID1[pc] = pcid;
				// PCIDs are used directly as version-1 function IDs into map.
				int mapPCID = map[pcid];
				PCID2[pc++] = mapPCID;

				int mGID = 0;

				if(mapPCID!=0) {
					/* assigning a class ID that doesn't exist so the function never comes in mapped condition */
					mGID = 999999;
				}

				// A mapped function inside a version-2 class replaces the placeholder with that
				// class's ID; map value 0 normally finds no class and leaves mGID at 0.
				if(hmByPCID2.get(map[pcid])!=null) {
					mGID = hmByPCID2.get(map[pcid]);
				}

				// Mapped but in no version-2 class counts as a ghost. Example: PCIDs {4, 9} with
				// map[4]=7 in class 2 and map[9]=12 in no class give mapGID {2}, ig 1 and ghost 1.
				if(mGID==999999) {
					ghost++;
					mGID = 0; //mGID=0 for ghost function
				}

				if(mGID != 0) {
					int k;
					// Linear scan for duplicates; k reaching ig means the class is new and is
					// appended.
					for(k = 0 ; k < ig; k++)  {   // mGID already exists in the mapped genIDs (mapGID)
						if(mapGID[k] == mGID) {
							break;
						}
					}
					if(k==ig) {
						mapGID[ig++] = mGID;
					}
				} 
			}//for PCIDs   

			String change = "";
			String fragment = "";
			
			/* Code for disappeared clone */
			if(ig==0) {
				// No fragment reached a version-2 class; disappeared is counted even when the
				// label is replaced below.
				change = "disappeared";

				// With more than one ghost, the label becomes no_change if every fully mapped pair
				// scores at least 1.0, and otherwise disappeared_inconsistently.
				if(ghost>1) {
					int cgs=0;//clone group size
					cgs=pcids.size();
					int cts=0;
					boolean ch_check = false;					
					for(cts=0;cts<cgs;cts++) {
												
						if(PCID1[cts]!=0&&PCID2[cts]!=0) {
							if( ts.textSim( nodes1.item(PCID1[cts] - 1).getFirstChild()
									.getTextContent().trim().split("\n"),nodes2.item(PCID2[cts] - 1)
									.getFirstChild().getTextContent().trim().split("\n") )< 1.0) {
								ch_check = true;
								break;
							}
						}
					}
					if(ch_check==false) {
						change = "no_change";
						no_change++;
					}else {
						change = "disappeared_inconsistently";
						inconsistent++;
						ghost_inconst++;
					} 
				} 
				disappeared++;
			}
			else if(ig==1) {
				change = "changed";
			}
			else {
				change = "splitted";
			}

			// Compares fragment counts of the two classes; equal, more or fewer gives same, added
			// or deleted.
			if (ig == 1) {
				secMapTrack[mapGID[0]] = true;
				if (hmByGID1.get(me.getKey()).size() == hmByGID2.get(new Integer(mapGID[0])).size()) {
					fragment = "same";
					same++;
				} else if (hmByGID1.get(me.getKey()).size() < hmByGID2.get(new Integer(mapGID[0])).size()) {
					fragment = "added";
					added++;
				} else if (hmByGID1.get(me.getKey()).size() > hmByGID2.get(new Integer(mapGID[0])).size()) {
					fragment = "deleted";
					deleted++;
				}

			} else if (ig > 1) {

				int cgs=0; // clone group size
				cgs=pcids.size();

				int cts=0;
				boolean ch_check = false;
				
				// The same identity test as above: one mapped pair scoring below 1.0 sets
				// ch_check.
				for (cts = 0; cts < cgs; cts++) {

					if (PCID1[cts] != 0 && PCID2[cts] != 0) {
						if (ts.textSim(nodes1.item(PCID1[cts] - 1).getFirstChild().getTextContent().trim()
								.split("\n"), nodes2.item(PCID2[cts] - 1).getFirstChild().getTextContent()
								.trim().split("\n")) < 1.0) {
							ch_check = true;
							break;
						}
					}
				}

				if (ch_check == false) {
					change = "no_change_true";
					no_change++;
					// The short report carries the genealogy on to the first mapped class only, so
					// that class is not written again as appeared.
					secMapTrack[mapGID[0]] = true;

				} else {
					change = "inconsistent_change";
					inconsistent++;
					fragment = "n/a";
					split++;

				}
			}

			// For a one-to-one mapping the label chosen above is replaced by a finer
			// classification.
			if(ig==1) {

				boolean change_check = false;
				int cgs=0; // clone group size
				cgs=pcids.size();
				double tsv[][]= new double[cgs][2];
				int nTSV = 0;
				int cts=0;
				boolean ch_check = false;
				
				for(cts=0; cts<cgs; cts++) {
									
					if(PCID1[cts]!=0&&PCID2[cts]!=0) {
						if( ts.textSim( nodes1.item(PCID1[cts] - 1).getFirstChild()
								.getTextContent().trim().split("\n"),nodes2.item(PCID2[cts] - 1)
								.getFirstChild().getTextContent().trim().split("\n") )< 1.0) {
							ch_check = true;
							break;
						}
					}
				}

				// Every mapped pair is textually identical, so the class counts as unchanged.
				if (ch_check == false) {
					change = "no_change";
					no_change++;
				} else {
					boolean pcidcheck = true;
					
					int pcidcheck_i=0;
					// numberFrag equals the number of PCIDs, so every fragment must have a
					// version-2 partner for the pattern check to run.
					int numberFrag = hmByGID1.get(me.getKey()).size();
					for(pcidcheck_i = 0; pcidcheck_i < numberFrag; pcidcheck_i++) {
						if(PCID2[pcidcheck_i]==0) {
							pcidcheck = false;
							break;
						}
					}
					if(pcidcheck) {//all fragments have representatives in the 2nd clone but may have different fragmentation
						
						// failed is a placeholder; it survives only if no fragment pair fails the
						// change-pattern check, and it then sends the class to the
						// similarity-pattern test below.
						change="failed";//check pattern

						int libi=0;						
						int libj=0; //"lib" stands for library of change pattern

						boolean pattern = true;
						
						for(libi=0;libi < numberFrag;libi++) {
							
							for(libj=libi+1;libj<numberFrag;libj++)
							{
								
								if(PCID1[libi] == 1360 && PCID1[libj] == 1351) {
									System.out.println("(" + PCID1[libi] + "," + PCID1[libj] + ")");									
								}
								
								// When the renamed text of a fragment has a different line count
								// than its original, the inner loop ends for this libi without a
								// pattern check, and pattern keeps its previous value.
								String[] v1f1 = nodes1.item(PCID1[libi] - 1).getFirstChild()
										.getTextContent().trim().split("\n");
								String[] bv1f1 = nodes1n.item(PCID1[libi] - 1).getFirstChild()
										.getTextContent().trim().split("\n");
								if(v1f1.length != bv1f1.length)
									break;
								
								
								String[] v1f2 = nodes1.item(PCID1[libj] - 1).getFirstChild()
										.getTextContent().trim().split("\n");
								String[] bv1f2 = nodes1n.item(PCID1[libj] - 1).getFirstChild()
										.getTextContent().trim().split("\n");
								if(v1f2.length != bv1f2.length)
									break;
	
								String[] v2f1 = nodes2.item(PCID2[libi] - 1).getFirstChild()
										.getTextContent().trim().split("\n");

								String[] v2f2 = nodes2.item(PCID2[libj] - 1).getFirstChild()
										.getTextContent().trim().split("\n");
								
								ChangePatternLib cpl = new ChangePatternLib();
								
								
								// Each pair of version-1 fragments is checked with its original
								// texts, its renamed texts and its two version-2 counterparts; one
								// false result labels the whole class inconsistent_change and ends
								// both loops.
								pattern = cpl.detectChPatt(v1f1, bv1f1, v1f2, bv1f2, v2f1, v2f2);
								
								if(!pattern) {
									change = "inconsistent_change";
									break; //from internal loop
								}
							}//for libj
							
							if(!pattern) {
								change = "inconsistent_change";
								break;//from outer loop
							}
								
						}//for libi
					}//pcidcheck
					
					// Reached when the pattern check left the placeholder in place, or when some
					// fragment has no version-2 partner.
					if(change.equals("failed")||pcidcheck==false) {//for inconsistent changes
						
						for(cts=0;cts<cgs;cts++) {
							
							if(PCID1[cts]!=0&&PCID2[cts]!=0) {
								
								// Each fully mapped pair contributes the two-value row returned by
								// textSimPattern; the returned array replaces the preallocated
								// row.
								tsv[nTSV++] = ts.textSimPattern(nodes1.item(PCID1[cts]-1).getFirstChild()
										.getTextContent().trim().split("\n"),nodes2.item(PCID2[cts]-1)
										.getFirstChild().getTextContent().trim().split("\n"));				 		
							}
						}

						// Column 0 must be equal across all rows, and column 1 is tested next.
						// Example: rows [0.8, 0.5] and [0.8, 0.5] give consistent_change, but
						// [0.8, 0.5] and [0.8, 0.6] give inconsistent_change. With one row or
						// none, neither loop runs, so the result is consistent_change.
						for (cts = 1; cts < nTSV; cts++) {
							if (tsv[cts - 1][0] != tsv[cts][0]) {
								change_check = true;
								break;
							}
						}

						if (change_check == false) {

							boolean consistent_change_check = true;

							for (cts = 1; cts < nTSV; cts++) {
								if (tsv[cts - 1][1] != tsv[cts][1]) {
									consistent_change_check = false;
									break;
								}
							}

							if (consistent_change_check) {
								change = "consistent_change";
								consistent++;

							}else {
								change = "inconsistent_change";
								inconsistent++;

							}

						}else {
							change = "inconsistent_change";
							inconsistent++;

						}
					}
				}
			}
				
			// Relies on class IDs being 1-based positions in the version-1 list.
			CloneClass cc1 = (CloneClass)ccList1.get(cGID - 1);
			ArrayList cList1 = cc1.getCloneList();
									
			// The genealogy element gets the version-1 class ID when the class reaches at least
			// one version-2 class, and 0 otherwise.
			if(ig>0)
				genID = cGID;
							
			/* Short Report for SRC Matching */
			if(change.equals("no_change_true")) {
				// fragment is still empty for no_change_true, so the line reads, for example, "5 1
				// 8 no_change_true n/a".
				shortReportWriter.write(cGID + " 1 ");
				shortReportWriter.write(mapGID[0] + " " + change + " " + fragment + "n/a");
				shortReportWriter.newLine();				
			}	
			else {
				// Format: class ID, number of mapped classes, their IDs, then label and fragment
				// kind; for example "5 2 8 9 inconsistent_change n/a", or "5 0 disappeared " with
				// an empty fragment.
				shortReportWriter.write(cGID + " " + ig + " ");
				for(int mappedGen = 0; mappedGen < ig; mappedGen++) {
					shortReportWriter.write(mapGID[mappedGen] + " ");
				}
				shortReportWriter.write(change + " " + fragment);
				shortReportWriter.newLine();
			}	
			
			/* Short Report for SRC Matching END */
			
			/* <GENEALOGY> Start */
			xmlWriter.write("<genealogy gid=\"" + genID + "\" clone_group=\"" + change + "\" fragment=\"" + fragment + "\">");
			xmlWriter.newLine();

			/* version1/previous clone class information */
			xmlWriter.write("<class id=\"" + cGID + "\" nlines=\"" + cc1.getNlines()
				+ "\" nfragments=\"" + cc1.getNfragments() + "\">");
			xmlWriter.newLine();

			int k = 0;

			for (k = 0; k < cList1.size(); k++) {
				Clone c1 = (Clone) cList1.get(k);

				xmlWriter.write("<source file=\"" + c1.getSourcePath() + "\" startline=\""
					+ c1.getStratLine() + "\" endline=\"" + c1.getEndLine() + "\" pcid=\""
					+ c1.getPcid() + "\"></source>");
				xmlWriter.newLine();
			}
			xmlWriter.write("</class>");
			xmlWriter.newLine();

			// One class element is written for each mapped version-2 class, in the order the
			// classes were first reached.
			for(int mappedGen = 0; mappedGen < ig; mappedGen++) {

				CloneClass cc2 = (CloneClass)ccList2.get(mapGID[mappedGen] - 1);
				ArrayList cList = cc2.getCloneList();

				/* version2/current clone class information */
				xmlWriter.write("<class id=\"" + cc2.getId() + "\" nlines=\"" + cc2.getNlines() + "\" nfragments=\"" + cc2.getNfragments() + "\">");
				xmlWriter.newLine();
								
				for (k = 0; k < cList.size(); k++) {
					Clone c2 = (Clone) cList.get(k);
					
					xmlWriter.write("<source file=\"" + c2.getSourcePath() + "\" startline=\"" + c2.getStratLine()
					+ "\" endline=\"" + c2.getEndLine() + "\" pcid=\"" + c2.getPcid() + "\"></source>");
					xmlWriter.newLine();
				}
				xmlWriter.write("</class>");
				xmlWriter.newLine();
								
				// Carries the genealogy ID on to every mapped version-2 class; when several
				// version-1 classes reach the same version-2 class, the one processed last sets
				// it.
				if(srcPrevGID.get(new Integer(cGID))!=null) {
					srcCurGID.put(cc2.getId(), srcPrevGID.get(new Integer(cGID)));
				}
				
			}//for mappedGen		
						
			xmlWriter.write("</genealogy>");
			xmlWriter.newLine();
			/* <GENEALOGY> End */
			
		}//while it
		
		// Every version-2 class never marked in secMapTrack is written as appeared; this includes
		// every class of a split with changes, and every class but the first of an unchanged
		// split.
		for(int k = 1; k < secMapTrack.length; k++) {
			if(secMapTrack[k] == false) {
				appeared++;
				CloneClass cc2 = (CloneClass)ccList2.get(k - 1);
				ArrayList cList = cc2.getCloneList();
				/* <GENEALOGY> Start */				
				xmlWriter.write("<genealogy gid=\"" + 0 + "\" clone_type=\"" + 1 + "\" clone_group=\"appeared\" fragment=\"n/a\">");
				xmlWriter.newLine();
				
				xmlWriter.write("<class id=\"" + cc2.getId() + "\" nlines=\"" + cc2.getNlines() + "\" nfragments=\"" + cc2.getNfragments() + "\">");
				xmlWriter.newLine();
				
				for (int l = 0; l < cList.size(); l++) {
					Clone c2 = (Clone) cList.get(l);

					xmlWriter.write("<source file=\"" + c2.getSourcePath() + "\" startline=\"" + c2.getStratLine()
						+ "\" endline=\"" + c2.getEndLine() + "\" pcid=\"" + c2.getPcid() + "\"></source>");
					xmlWriter.newLine();
				}
				
				/* Short Report for Fn Cloning */
				shortReportWriter.write(0 + " " + 1 + " " + cc2.getId());
				shortReportWriter.write(" " + "appeared" + " " + "n/a");
				shortReportWriter.newLine();
				/*Short Report for Fn Cloning */
				
				xmlWriter.write("</class>");
				xmlWriter.newLine();
				xmlWriter.write("</genealogy>");
				xmlWriter.newLine();
				/* <GENEALOGY> End */
				srcCurGID.put(cc2.getId(), nGen);
				nGen++;
			}
			
			
		}
		
		/* closing the genealogies element */
		xmlWriter.write("</genealogies>");
		xmlWriter.close();
		shortReportWriter.close();
				
		long endTime = System.currentTimeMillis();
		// Integer division gives whole seconds since map began.
		System.out.println("Execution time : " + (endTime - startTime) / 1000);
		
		
		/* next pair of versions */
		srcPrevGID = srcCurGID;
		curVer++;
		
	}//while

	// Reached once every consecutive pair has written its genealogy file and short report.
	return true;
	}

}
