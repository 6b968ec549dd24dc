/*
 * Maps the methods, then the code blocks, of each pair of consecutive versions, and uses the block
 * pairs to link clone classes across versions. For each pair it writes one genealogy XML file and
 * one short report. `mapBlock` walks the version list oldest first. For each pair it reads both
 * method lists into name-keyed maps and matches same-named methods by path, then by file, package
 * and parent tokens, falling back to text similarity; leftover methods are then paired by
 * similarity alone. Method pairs drive block pairing, block pairs drive clone class pairing, and
 * each class is labelled by how its fragments changed, while `srcPrevGID` carries genealogy ids
 * from one pair into the next.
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

public class BlockGenLiberal {
	private static final Logger LOGGER = LogManager.getLogger(BlockGenLiberal.class);

	/**
	 * `ROOT`, `SRC_PATH` and `WRITE_PATH_MAPPINGS` are refilled from `Configuration` at the start
	 * of each `mapBlock` call, so their empty initial values only show before the first call.
	 */
	String ROOT = "";
	String SRC_PATH = "";
	String WRITE_PATH_MAPPINGS = "";
	Utility myUtil = new Utility();

	/**
	 * Returns false as soon as any XML file or method list for a pair can't be read, and later
	 * pairs are then not processed; returns true after every consecutive pair is done. `rename`
	 * picks the block file variant used in the change pattern check, and an empty string picks the
	 * file with no suffix. With fewer than two versions the loop never runs and true is returned.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean mapBlock(String rename) throws IOException {
		String[] version_name = VersionsListHolder.getInstance().getVersions();

		int nVersion = version_name.length;
		String line = "";

		ROOT = Configuration.getInstance().getSubjectSystemRoot();
		SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();

		// The output directory sits under the subject root; `mkdir`'s result is ignored, so an
		// existing directory is simply reused.
		File dir = new File(ROOT + "/" + "Block_Clones_Detail_Mappings_Liberal_Mode");
		dir.mkdir();
		WRITE_PATH_MAPPINGS = ROOT + "/" + "Block_Clones_Detail_Mappings_Liberal_Mode";

		Map<Integer, Integer> srcCurGID;
		// `srcPrevGID` maps each clone class id of the earlier version to a genealogy id.
		// `srcCurGID` is built for the later version and replaces it at the end of each pair.
		// `nGen` is the next genealogy id to hand out.
		Map<Integer, Integer> srcPrevGID = new HashMap<Integer, Integer>();
		int nGen = 1;

		// Each pass handles versions `curVer` and `curVer + 1`, so n versions give n - 1 pairs.
		for (int curVer = 0; curVer < nVersion - 1; curVer++) {

			System.out.println("Running " + version_name[curVer] + "--->" + version_name[curVer + 1]);
			File fileName1 = new File(SRC_PATH + "/" + version_name[curVer] + "_functions_fix.xml");
			File fileName2 = new File(SRC_PATH + "/" + version_name[curVer + 1] + "_functions_fix.xml");

			NodeList n1 = null;
			NodeList n2 = null;
			try {
				// Method id k refers to node k - 1, since ids are 1-based, and a node's first
				// child text is used as the method's source text.
				n1 = myUtil.getNodeList(fileName1);
				n2 = myUtil.getNodeList(fileName2);
			} catch (Exception e) {
				LOGGER.error("Exception Occured");
				e.printStackTrace();
				return false;
			}

			// `map[id1]` holds the matched method id in the later version, with 0 meaning
			// unmatched. It is sized from the node count plus one so 1-based ids index it
			// directly.
			int[] map = new int[n1.getLength() + 1];

			// `mc` counts mappings made; it starts at 1 and is only ever incremented.
			int mc = 1;

			srcCurGID = new HashMap<Integer, Integer>();

			int counter;
			mc = 1;
			TextSimilarityCalculator ts = new TextSimilarityCalculator();

			counter = 0;
			BufferedReader in = null;
			try {
				in = new BufferedReader(
						new FileReader(SRC_PATH + "/" + version_name[curVer] + "_functions/" + version_name[curVer] + "_methods.txt"));
			} catch (Exception e) {
				LOGGER.error("Exception Occured");
				// A missing method list is taken to mean pre-processing has not run, and the user
				// is told so in a dialog.
				JOptionPane.showMessageDialog(null, "Please Pre-process first !!!");
				return false;
			}

			line = "";
			StringTokenizer st;
			String path;
			Map<String, List<String>> m1 = new HashMap<String, List<String>>();
			Map<String, List<String>> m2;
			String fnName;
			// Each line is read as a skipped first token, the method id, the method name, a token
			// count, then that count minus two path tokens. The id and the path tokens are joined
			// into one space-separated string and grouped under the method name, so repeated names
			// share one list.
			while (true) {

				line = in.readLine();
				if (line == null)
					break;
				st = new StringTokenizer(line);
				st.nextToken();

				String fid = st.nextToken();
				fnName = st.nextToken();
				// For example, a count of 4 gives `nDir` 2, so two path tokens follow the id.
				int nDir = Integer.parseInt(st.nextToken()) - 2;

				path = fid;
				for (int i = 0; i < nDir; i++) {
					path = path + " " + st.nextToken();
				}
				// Pads the path to at least four directory tokens with "X", so the file, package
				// and parent tokens read in the matching below always exist. For example, a count
				// of 4 gives "17 a b X X".
				for (; nDir < 4; nDir++) {
					path = path + " X";
				}

				if (m1.containsKey(fnName)) {
					List<String> candidates = m1.get(fnName);
					candidates.add(path);
					m1.put(fnName, candidates);
				} else {
					List<String> candidates = new ArrayList<String>();
					candidates.add(path);
					m1.put(fnName, candidates);
				}
				counter++;
			}
			in.close();
			LOGGER.debug("Method # " + counter);

			// `nf1` is the number of lines read; it sizes the matched flags and bounds the ids
			// scanned in the unmapped counts and the rename pass.
			int nf1 = counter;

			/******************************
			 * Mapping for 2nd-version
			 ******************************/

			LOGGER.debug("Starting second version");

			try {
				in = new BufferedReader(new FileReader(
						SRC_PATH + "/" + version_name[curVer + 1] + "_functions/" + version_name[curVer + 1] + "_methods.txt"));
			} catch (Exception e) {
				LOGGER.error("Exception Occured");
				JOptionPane.showMessageDialog(null, "Please Pre-process first !!!");
				return false;
			}

			line = "";

			m2 = new HashMap<String, List<String>>();
			counter = 0;
			while (true) {
				line = in.readLine();
				if (line == null)
					break;

				st = new StringTokenizer(line);
				st.nextToken();

				String fid = st.nextToken();
				fnName = st.nextToken();
				int nDir = Integer.parseInt(st.nextToken()) - 2;

				path = fid;
				for (int i = 0; i < nDir; i++) {
					path = path + " " + st.nextToken();
				}
				// Same parsing and padding as for the earlier version's list.
				for (; nDir < 4; nDir++) {
					path = path + " X";
				}

				if (m2.containsKey(fnName)) {
					List<String> candidates = m2.get(fnName);
					candidates.add(path);
					m2.put(fnName, candidates);
				} else {
					List<String> candidates = new ArrayList<String>();
					candidates.add(path);
					m2.put(fnName, candidates);
				}
				counter++;
			}
			in.close();

			int nf2 = counter;
			System.out.println("Method # " + counter);

			int sizePt1, sizePt2;
			int sid1, sid2;
			int sameFile, samePackage, sameParPackage;
			Set set = m1.entrySet();
			Iterator i = set.iterator();
			double maxSim, curSim;
			int sameMethod = 0;
			// `mft1` and `mft2` flag ids already handled on each side, so no later method is taken
			// twice and later passes skip flagged ones.
			boolean mft1[] = new boolean[nf1 + 1];
			boolean mft2[] = new boolean[nf2 + 1];

			// Only names present in both versions are matched here; methods whose name is gone are
			// left for the rename pass below.
			while (i.hasNext()) {
				Map.Entry me = (Map.Entry) i.next();
				if (m2.containsKey(me.getKey())) {

					List<String> candidate1 = m1.get(me.getKey());
					sizePt1 = candidate1.size();
					sameMethod += sizePt1;
					int t1;
					int[] id1 = new int[sizePt1];
					String[] fN1 = new String[sizePt1];
					String[] pN1 = new String[sizePt1];
					String[] ppN1 = new String[sizePt1];
					String[] path1 = new String[sizePt1];
					t1 = 0;

					for (String s : candidate1) {

						int ind = s.indexOf(' ');
						// The text after the id is the path compared for an exact match. It keeps
						// its leading space on both sides.
						path1[t1] = s.substring(ind);
						// After the id, the next three tokens are read as the file, package and
						// parent tokens; the padding guarantees at least four tokens follow the
						// id.
						st = new StringTokenizer(s);
						id1[t1] = Integer.parseInt(st.nextToken());
						fN1[t1] = st.nextToken();
						pN1[t1] = st.nextToken();
						ppN1[t1++] = st.nextToken();

					}

					List<String> candidate2 = m2.get(me.getKey());
					sizePt2 = candidate2.size();

					int t2;
					int[] id2 = new int[sizePt2];
					String[] fN2 = new String[sizePt2];
					String[] pN2 = new String[sizePt2];
					String[] ppN2 = new String[sizePt2];
					String[] path2 = new String[sizePt2];
					t2 = 0;

					for (String s : candidate2) {

						int ind = s.indexOf(' ');
						path2[t2] = s.substring(ind);
						st = new StringTokenizer(s);
						id2[t2] = Integer.parseInt(st.nextToken());
						fN2[t2] = st.nextToken();
						pN2[t2] = st.nextToken();
						ppN2[t2++] = st.nextToken();
					}

					// A name that occurs once on each side is matched directly, whatever its path.
					if (t1 == 1 && t2 == 1) {
						sid1 = id1[0];
						sid2 = id2[0];
						map[sid1] = sid2;
						mc++;
						mft1[sid1] = true;
						mft2[sid2] = true;
					} else {

						// With several same-named methods, each earlier one first takes the first
						// unmatched later one with an identical path.
						int mapFound = 0;
						for (int m = 0; m < t1; m++) {
							for (int n = 0; n < t2; n++) {
								if (path1[m].equals(path2[n]) && mft2[id2[n]] == false) {
									map[id1[m]] = id2[n];
									mft1[id1[m]] = true;
									mft2[id2[n]] = true;
									mapFound++;
									break;
								}
							}
						}

						// Leftover methods are narrowed step by step: same file token, then also
						// same package, then also same parent token. A level with exactly one
						// unmatched candidate decides the match. With none, text similarity picks
						// among the previous level's candidates, and with several, the next level
						// narrows further.
						if (mapFound < t1) {
							for (int m = 0; m < t1; m++) {
								if (mft1[id1[m]] == false) {
									sameFile = 0;
									boolean sF[] = new boolean[t2];
									int sameFileID1 = 0, sameFileID2 = 0;

									for (int n = 0; n < t2; n++) {
										if (mft2[id2[n]] == false) {

											if (fN1[m].equals(fN2[n])) {
												sameFileID1 = id1[m];
												sameFileID2 = id2[n];
												sameFile++;
												sF[n] = true;
											}
										}
									}
									// `sameFileID1` and `sameFileID2` hold the last candidate
									// seen, which is the only one when the count is 1.
									if (sameFile == 1) {
										map[sameFileID1] = sameFileID2;
										if (sameFileID1 != 0)
											mc++;
										mft1[sameFileID1] = true;
										mft2[sameFileID2] = true;
									} else if (sameFile == 0) {
										// With no file match, any unmatched same-named method may
										// be chosen, but only if it scores above 0.4. If none
										// does, `mapID2` stays 0, so `map` stores 0 and slot 0 of
										// `mft2` is flagged. The earlier method is still flagged,
										// so the rename pass skips it.
										maxSim = 0.4;
										curSim = 0.0;
										int mapID1 = id1[m];
										int PCID2;
										int mapID2 = 0;
										for (int n = 0; n < t2; n++) {
											PCID2 = id2[n];
											if (mft2[PCID2] == false) {
												curSim = ts.textSim(
														n1.item(mapID1 - 1).getFirstChild().getTextContent().trim()
																.split("\n"),
														n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));
												if (curSim > maxSim) {
													maxSim = curSim;
													mapID2 = PCID2;
												}
											}
										}
										map[mapID1] = mapID2;
										if (mapID1 != 0)
											mc++;
										mft1[mapID1] = true;
										mft2[mapID2] = true;
									} else if (sameFile > 1) {

										samePackage = 0;
										boolean sP[] = new boolean[t2];
										sameFileID1 = 0;
										sameFileID2 = 0;

										for (int n = 0; n < t2; n++) {
											if (mft2[id2[n]] == false) {
												if (pN1[m].equals(pN2[n]) && sF[n]) {
													sameFileID1 = id1[m];
													sameFileID2 = id2[n];
													samePackage++;
													sP[n] = true;
												}
											}
										}
										if (samePackage == 1) {
											map[sameFileID1] = sameFileID2;
											mc++;
											mft1[sameFileID1] = true;
											mft2[sameFileID2] = true;
										} else if (samePackage == 0) {
											// Candidates must share the file token; the threshold
											// starts at 0.0, so any candidate scoring above zero
											// can win, and the first is kept on a tie.
											maxSim = 0.0;
											curSim = 0.0;
											int mapID1 = id1[m];
											int PCID2;
											int mapID2 = 0;
											for (int n = 0; n < t2; n++) {
												PCID2 = id2[n];
												if (mft2[PCID2] == false && sF[n]) {
													curSim = ts.textSim(
															n1.item(mapID1 - 1).getFirstChild().getTextContent().trim()
																	.split("\n"),
															n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));
													if (curSim > maxSim) {
														maxSim = curSim;
														mapID2 = PCID2;
													}
												}
											}
											map[mapID1] = mapID2;
											if (mapID1 != 0)
												mc++;
											mft1[mapID1] = true;
											mft2[mapID2] = true;
										} else if (samePackage > 1) {

											sameParPackage = 0;
											boolean sPP[] = new boolean[t2];
											sameFileID1 = 0;
											sameFileID2 = 0;

											for (int n = 0; n < t2; n++) {
												if (mft2[id2[n]] == false)
													if (ppN1[m].equals(ppN2[n]) && sF[n] && sP[n]) {
														sameFileID1 = id1[m];
														sameFileID2 = id2[n];
														sameParPackage++;
														sPP[n] = true;
													}
											}
											if (sameParPackage == 1) {
												map[sameFileID1] = sameFileID2;
												mc++;
												mft1[sameFileID1] = true;
												mft2[sameFileID2] = true;
											} else if (sameParPackage == 0) {
												// Candidates must share file and package tokens; the
												// highest score above zero wins.
												maxSim = 0.0;
												curSim = 0.0;
												int mapID1 = id1[m];
												int PCID2;
												int mapID2 = 0;
												for (int n = 0; n < t2; n++) {
													PCID2 = id2[n];
													if (mft2[PCID2] == false && sF[n] && sP[n]) {
														curSim = ts.textSim(
																n1.item(mapID1 - 1).getFirstChild().getTextContent().trim()
																		.split("\n"),
																n2.item(PCID2 - 1).getFirstChild().getTextContent().trim()
																		.split("\n"));
														if (curSim > maxSim) {
															maxSim = curSim;
															mapID2 = PCID2;
														}
													}
												}
												map[mapID1] = mapID2;
												if (mapID1 != 0)
													mc++;
												mft1[mapID1] = true;
												mft2[mapID2] = true;
											} else if (sameParPackage > 1) {

												// Several candidates share file, package and parent
												// tokens. The most similar wins, and the first is
												// kept on a tie, since only a strictly higher score
												// replaces it.
												maxSim = 0.0;
												curSim = 0.0;
												int mapID1 = id1[m];
												int PCID2;
												int mapID2 = 0;
												for (int n = 0; n < t2; n++) {
													PCID2 = id2[n];
													if (mft2[PCID2] == false && sF[n] && sP[n] && sPP[n]) {
														curSim = ts.textSim(
																n1.item(mapID1 - 1).getFirstChild().getTextContent().trim()
																		.split("\n"),
																n2.item(PCID2 - 1).getFirstChild().getTextContent().trim()
																		.split("\n"));
														if (curSim > maxSim) {
															maxSim = curSim;
															mapID2 = PCID2;
														}
													}
												}
												map[mapID1] = mapID2;
												if (mapID1 != 0)
													mc++;
												mft1[mapID1] = true;
												mft2[mapID2] = true;
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// These unmapped counts are only logged.
			counter = 0;
			for (int mp = 1; mp <= nf1; mp++) {
				if (mft1[mp] == false) {
					counter++;
				}
			}
			LOGGER.debug("Unmapped Method from version 1 : " + counter);
			counter = 0;
			for (int mp = 1; mp <= nf2; mp++) {
				if (mft2[mp] == false) {
					counter++;
				}
			}
			LOGGER.debug("Unmapped Method from version 2 : " + counter);

			/******************************************************
			 * Method Rename Identification
			 ******************************************************/
			
			for (int m = 1; m <= nf1; m++) {
				// Each still unflagged earlier method is compared by text with every unflagged
				// later method, whatever its name, and the best score above 0.7 becomes a match.
				// Matched later methods are flagged at once, so earlier methods are served
				// greedily in id order. When nothing exceeds 0.7, `mapID1` and `mapID2` stay 0 and
				// only the slot-0 entries are written.
				if (mft1[m] == false) {
					maxSim = 0.7;
					curSim = 0;
					int mapID1 = 0;
					int mapID2 = 0;

					String frag1 = n1.item(m - 1).getFirstChild().getTextContent().trim();
					String[] frag = frag1.split("\n");
					for (int n = 1; n <= nf2; n++) {
						if (mft2[n] == false) {
							String frag2 = n2.item(n - 1).getFirstChild().getTextContent().trim();
							curSim = ts.textSim(frag, frag2.split("\n"));
							if (curSim > maxSim) {
								maxSim = curSim;
								mapID1 = m;
								mapID2 = n;
							}
						}
					}
					map[mapID1] = mapID2;
					if (mapID1 != 0)
						mc++;
					mft1[mapID1] = true;
					mft2[mapID2] = true;

				}
			}

			/***********************************
			 * block genealogy
			 **********************************/

			BlockClassifer classifier = new BlockClassifer();

			// Block nodes are indexed by block pcid minus one, like the method nodes.
			File bFileName1 = new File(SRC_PATH + "/" + version_name[curVer] + "_blocks_fix.xml");
			NodeList bNodList1 = null;

			try {
				bNodList1 = myUtil.getNodeList(bFileName1);
			} catch (Exception e) {
				LOGGER.error("Exception occured");
				e.printStackTrace();
				return false;
			}

			System.out.println("Block.xml of version " + version_name[curVer] + "Loaded");

			// The block file variant selected by the rename argument. It supplies the second text
			// of each fragment in the change pattern check.
			File bbFileName1 = new File(SRC_PATH + "/" + version_name[curVer] + "_blocks" + (rename.length() == 0 ? "" : "-" + rename) + "_fix.xml");

			NodeList bbNodList1 = null;

			try {
				bbNodList1 = myUtil.getNodeList(bbFileName1);
			} catch (Exception e) {
				LOGGER.debug("Exception Occured");
				e.printStackTrace();
				return false;
			}
			System.out.println("Block_bb.xml of version " + version_name[curVer] + "Loaded");

			// The map's keys are used below as method ids into `map`, and each key's list holds
			// the blocks compared for that method.
			Map<Integer, List<Block>> b1 = classifier.ClassifyBlocks(n1, bNodList1);
			File bFileName2 = new File(SRC_PATH + "/" + version_name[curVer + 1] + "_blocks_fix.xml");

			NodeList bNodList2 = null;

			try {
				bNodList2 = myUtil.getNodeList(bFileName2);
			} catch (Exception e) {
				LOGGER.error("Exception Occured");
				e.printStackTrace();
				return false;
			}
			System.out.println("Block.xml of version " + version_name[curVer + 1] + "Loaded");
			Map<Integer, List<Block>> b2 = classifier.ClassifyBlocks(n2, bNodList2);
			// `blkMap[pcid1]` holds the matched later block pcid, with 0 meaning none.
			int[] blkMap = new int[bNodList1.getLength() + 1];
			Set entries = b1.entrySet();
			Iterator bit = entries.iterator();
			while (bit.hasNext()) {
				Map.Entry me = (Map.Entry) bit.next();
				int cf = (int) me.getKey();
				// Blocks are only paired inside a matched method pair.
				if (map[cf] != 0) {
					List<Block> bList1 = b1.get(cf);
					List<Block> bList2 = b2.get(map[cf]);

					// When the two methods' texts score above 0.9999, blocks are paired by
					// position, but only if both methods have the same number of blocks; otherwise
					// none of their blocks is mapped.
					if (ts.textSim(n1.item(cf - 1).getFirstChild().getTextContent().trim().split("\n"),
							n2.item(map[cf] - 1).getFirstChild().getTextContent().trim().split("\n")) > .9999) {
						if (bList1 != null && bList2 != null && bList1.size() == bList2.size()) {
							for (int j = 0; j < bList1.size(); j++) {
								blkMap[bList1.get(j).getPcid()] = bList2.get(j).getPcid();
							}
						}
					} else {
						if (bList1 != null && bList2 != null) {
							for (int j = 0; j < bList1.size(); j++) {
								// Each earlier block takes the later block with the highest score
								// of at least 0.5. Once a block is chosen, an equal score is
								// broken by the smaller gap between `getRelDis` values. For
								// example, with scores 0.6, 0.8 and 0.8, the second block is
								// chosen, and the third replaces it only if its `getRelDis` is
								// closer to the earlier block's. No flag tracks later blocks, so
								// one can be taken by several earlier blocks.
								double min = .50;
								int mapped = -1;
								boolean check = false;
								for (int k = 0; k < bList2.size(); k++) {

									String[] frag1 = bNodList1.item(bList1.get(j).getPcid() - 1).getFirstChild()
											.getTextContent().trim().split("\n");

									String[] frag2 = bNodList2.item(bList2.get(k).getPcid() - 1).getFirstChild()
											.getTextContent().trim().split("\n");

									double textSim = ts.textSim(frag1, frag2);
									if (textSim == min && check) {
										int curFrag = bList1.get(j).getRelDis();
										int probable = bList2.get(k).getRelDis();
										int selected = bList2.get(mapped).getRelDis();
										int current = Math.abs(curFrag - probable);
										int prev = Math.abs(curFrag - selected);
										if (current < prev) {
											mapped = k;
										}
									} else if (textSim >= min) {
										min = textSim;
										mapped = k;
										check = true;
									}
								}
								if (mapped != -1) {
									blkMap[bList1.get(j).getPcid()] = bList2.get(mapped).getPcid();
								}
							}
						}
					}
				}
			}

			LOGGER.debug("Unmapped Method from version 1 : " + counter);
			int same = 0;
			int consistent = 0;
			int inconsistent = 0;
			int no_change = 0;
			int added = 0;
			int deleted = 0;
			int split = 0;
			int appeared = 0;
			int disappeared = 0;
			int ghost_inconst = 0;
			int maxFrag, selected;
			boolean change_check = false;

			CloneClass cc1, cc2;
			ArrayList cList1, cList;
			CloneClassList ccl1 = new CloneClassList();

			// The clone result files of both versions supply the classes. `hmByGID` maps a class
			// id to its fragments' pcids, and `hmByPcid` maps a later pcid to its class id.
			ccl1.initialize(new File(Configuration.getInstance().getNicadResultFilePath(version_name[curVer])));

			Map<Integer, List<Integer>> hmByGID1 = ccl1.getHmByGID();

			CloneClassList ccl2 = new CloneClassList();
			ccl2.initialize(new File(Configuration.getInstance().getNicadResultFilePath(version_name[curVer + 1])));

			Map<Integer, List<Integer>> hmByGID2 = ccl2.getHmByGID();
			Map<Integer, Integer> hmByPCID2 = ccl2.getHmByPcid();

			ArrayList ccList1 = ccl1.getList();
			ArrayList ccList2 = ccl2.getList();

			Set set1 = hmByGID1.entrySet();
			Iterator it = set1.iterator();

			// One XML file per version pair, named after both versions.
			BufferedWriter out1 = new BufferedWriter(
					new FileWriter(WRITE_PATH_MAPPINGS + "/" + version_name[curVer] + "_" + version_name[curVer + 1] + ".xml"));
			out1.write("<genealogies version1=\"" + version_name[curVer] + "\" version2=\"" + version_name[curVer + 1] + "\">");
			out1.newLine();

			BufferedWriter shortReport = new BufferedWriter(new FileWriter(
					Configuration.getInstance().getShortReportFilePath(version_name[curVer], version_name[curVer + 1])));
			// `secMapTrack` flags later classes that some earlier class mapped to; unflagged ones
			// are reported as appeared. Later class ids are used as indexes from 1 up to the class
			// count.
			boolean[] secMapTrack = new boolean[hmByGID2.size() + 1];

			// On the first pair, each earlier class k gets genealogy id k, and `nGen` ends one
			// past the class count.
			if (curVer == 0) {
				for (int k = 1; k < hmByGID1.size() + 1; k++) {
					srcPrevGID.put(k, k);
					nGen++;
				}
			}

			String change, fragment;

			while (it.hasNext()) {
				Map.Entry me = (Map.Entry) it.next();
				List<Integer> pcidList = (ArrayList) me.getValue();
				int cGID = (int) me.getKey();
				// `mapGID` lists the distinct later classes reached by this class's fragments,
				// `nf` counts fragments per entry, and `ig` is the number of entries.
				int[] mapGID = new int[50];
				int mGID;
				int[] nf = new int[50];
				int ig = 0;
				int genID = 0;

				int[] PCID1 = new int[pcidList.size()];
				int[] PCID2 = new int[pcidList.size()];
				int pc = 0;
				int ghost = 0;

				for (Integer p : pcidList) {

					int pcid = p;
					PCID1[pc] = pcid;

					// A fragment whose block maps to a later block outside every clone class
					// counts as a ghost. 999999 marks a nonzero mapping, and the class lookup
					// overwrites it when the block is in a class. For example, pcid 5 mapped to 12
					// with 12 in class 3 gives `mGID` 3, while 12 in no class gives a ghost.
					int mapPCID = blkMap[pcid];
					PCID2[pc++] = mapPCID;
					mGID = 0;
					if (mapPCID != 0)
						mGID = 999999;
					if (hmByPCID2.get(blkMap[pcid]) != null)
						mGID = hmByPCID2.get(blkMap[pcid]);
					if (mGID == 999999) {
						mGID = 0;
						ghost++;
					}
					if (mGID != 0) {
						int k;
						for (k = 0; k < ig; k++) {
							if (mapGID[k] == mGID) {
								nf[k]++;
								break;
							}
						}
						if (k == ig) {
							nf[ig]++;
							mapGID[ig++] = mGID;
						}
					}
				}

				change = "";

				fragment = "";

				// No fragment reached a later class, so the class disappeared, or was refactored
				// when one block was a ghost. With two or more ghosts it is `no_change` when every
				// mapped block pair scores 1.0 or more, otherwise `disappeared_inconsistently`.
				// `disappeared` is counted in every case.
				if (ig == 0) {
					change = "disappeared";

					if (ghost > 0)
						change = "refactored";

					if (ghost > 1) {
						int cgs = pcidList.size();
						int cts;
						change_check = false;
						for (cts = 0; cts < cgs; cts++) {
							if (PCID1[cts] != 0 && PCID2[cts] != 0) {

								if (ts.textSim(bNodList1.item(PCID1[cts] - 1).getFirstChild().getTextContent().trim()
										.split("\n"), bNodList2.item(PCID2[cts] - 1).getFirstChild().getTextContent().trim()
										.split("\n")) < 1.0) {
									change_check = true;
									break;
								}
							}
						}
						if (change_check == false) {
							change = "no_change";
							no_change++;
						} else {
							change = "disappeared_inconsistently";
							inconsistent++;
							ghost_inconst++;
						}
					}

					disappeared++;

				} else if (ig == 1) {
					change = "changed";
				} else {
					change = "splitted";
				}

				// keep only the mapped class holding the most fragments

				if (ig > 1) {
					// With several target classes, the one reached by most fragments is kept. On a
					// tie, the one whose size is closer to this class's size wins, and the earlier
					// entry stays when the gaps are equal. For example, counts 2 and 2 with target
					// sizes 5 and 3 against a class of 3 choose the second.
					int sizeMe = hmByGID1.get(me.getKey()).size();

					maxFrag = 0;
					selected = 0;

					int select = 0;
					while (select < ig) {
						if (maxFrag < nf[select]) {
							selected = select;
							maxFrag = nf[select];
						} else if (maxFrag == nf[select]) {
							if (Math.abs(hmByGID2.get(new Integer(mapGID[select])).size() - sizeMe) < Math.abs(
									hmByGID2.get(new Integer(mapGID[selected])).size() - sizeMe)) { 
								selected = select; 															
							}
						}
						select++;
					}

					mapGID[0] = mapGID[selected];
					secMapTrack[mapGID[0]] = true;
					ig = 1;
				}

				if (ig == 1) {
					secMapTrack[mapGID[0]] = true;
					// The fragment label compares class sizes: `same`, `added` when the later
					// class is larger, or `deleted`.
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
				}
				
				// With a single target, the class is `no_change` if every mapped block pair scores
				// 1.0 or more, which overrides `changed` or `splitted`.
				if (ig == 1) {
					change_check = false;
					int cts, cgs = pcidList.size();
					double[][] tsv = new double[cgs][2];
					int nTSV = 0;
					String[] v1f1, bv1f1, v1f2, bv1f2, v2f1, v2f2;
					change_check = false;
					boolean ch_check = false;
					for (cts = 0; cts < cgs; cts++) {
						if (PCID1[cts] != 0 && PCID2[cts] != 0) {
							if (ts.textSim(bNodList1.item(PCID1[cts] - 1).getFirstChild().getTextContent().trim().split("\n"),
									bNodList2.item(PCID2[cts] - 1).getFirstChild().getTextContent().trim().split("\n")) < 1.0) {
								ch_check = true;
								break;
							}
						}
					}
					if (ch_check == false) {
						change = "no_change";
						no_change++;
					} else {
						int pcidcheck_i;
						boolean pcidcheck = true;
						int numberFrag = hmByGID1.get(me.getKey()).size();

						// When every fragment has a mapped block, each pair of fragments is
						// checked with `ChangePatternLib` using both versions' texts plus the
						// rename variant. The first failing pair makes the change inconsistent and
						// stops both loops.
						for (pcidcheck_i = 0; pcidcheck_i < numberFrag; pcidcheck_i++) {
							if (PCID2[pcidcheck_i] == 0) {
								pcidcheck = false;
								break;
							}
						}

						if (pcidcheck == true) {
							int libi, libj;
							change = "consistent_change";
							boolean pattern = true;
							for (libi = 0; libi < numberFrag; libi++) {
								for (libj = libi + 1; libj < numberFrag; libj++) {
									if (PCID1[libi] == 31767 && PCID1[libj] == 32022)
										System.out.println("(" + PCID1[libi] + "," + PCID1[libj] + ")");
									v1f1 = bNodList1.item(PCID1[libi] - 1).getFirstChild().getTextContent().trim()
											.split("\n");
									bv1f1 = bbNodList1.item(PCID1[libi] - 1).getFirstChild().getTextContent().trim()
											.split("\n");
									v1f2 = bNodList1.item(PCID1[libj] - 1).getFirstChild().getTextContent().trim()
											.split("\n");
									bv1f2 = bbNodList1.item(PCID1[libj] - 1).getFirstChild().getTextContent().trim()
											.split("\n");
									v2f1 = bNodList2.item(PCID2[libi] - 1).getFirstChild().getTextContent().trim()
											.split("\n");
									v2f2 = bNodList2.item(PCID2[libj] - 1).getFirstChild().getTextContent().trim()
											.split("\n");

									ChangePatternLib cpl = new ChangePatternLib();
									pattern = cpl.detectChPatt(v1f1, bv1f1, v1f2, bv1f2, v2f1, v2f2);
									if (pattern == false) {
										change = "inconsistent_change";
										break;
									}
								}
								if (pattern == false) {
									change = "inconsistent_change";
									break;
								}
							}

						} else {
							// Otherwise `textSimPattern` gives two values per mapped block pair,
							// and the change is consistent only when all rows have equal first
							// values and equal second values. For example, rows (0.8, 2) and (0.8,
							// 2) are consistent, while (0.8, 2) and (0.9, 2) are not.
							for (cts = 0; cts < cgs; cts++) {
								if (PCID1[cts] != 0 && PCID2[cts] != 0) {
									tsv[nTSV++] = ts.textSimPattern(bNodList1.item(PCID1[cts] - 1).getFirstChild()
											.getTextContent().trim().split("\n"),
											bNodList2.item(PCID2[cts] - 1).getFirstChild().getTextContent().trim()
													.split("\n"));
								}
							}

							change_check = false;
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
								if (consistent_change_check == true) {

									change = "consistent_change";
									consistent++;

								} else {
									change = "inconsistent_change";
									inconsistent++;
								}
							} else {
								change = "inconsistent_change";
								inconsistent++;
							}
						}
					} // end else{
				} // end BLOCK if(ig==1)

				// Clone classes are fetched from the list by id minus one, so class ids must match
				// list positions. `genID` stays 0 for classes with no target.
				cc1 = (CloneClass) ccList1.get(cGID - 1);
				cList1 = cc1.getCloneList();
				if (ig > 0)
					genID = cGID;

				if (change.equals("no_change_true")) {
					shortReport.write(cGID + " 1 ");
					shortReport.write(mapGID[0] + " " + change + " " + fragment + "n/a");
					shortReport.newLine();
				} else {
					// A short report line holds the earlier class id, the target count, the target
					// ids and then the change and fragment labels, for example `7 1 4
					// consistent_change added`.
					shortReport.write(cGID + " " + ig + " ");
					for (int mappedGen = 0; mappedGen < ig; mappedGen++) {
						shortReport.write(mapGID[mappedGen] + " ");
					}
					shortReport.write(change + " " + fragment);
					shortReport.newLine();
				}
				
				// Each genealogy element carries `genID` and both labels, followed by the earlier
				// class and its target class with their sources.
				out1.write("<genealogy gid=\"" + genID + "\" clone_group=\"" + change + "\" fragment=\"" + fragment + "\">");
				out1.newLine();

				out1.write("<class id=\"" + cGID + "\" nlines=\"" + cc1.getNlines() + "\" nfragments=\"" + cc1.getNfragments()
						+ "\">");
				out1.newLine();

				Clone c1;
				for (int k = 0; k < cList1.size(); k++) {
					c1 = (Clone) cList1.get(k);
					out1.write("<source file=\"" + c1.getSourcePath() + "\" startline=\"" + c1.getStratLine() + "\" endline=\""
							+ c1.getEndLine() + "\" pcid=\"" + c1.getPcid() + "\"></source>");

					out1.newLine();

					// endsWith matches both "consistent_change" and "inconsistent_change".
					// Fragment text is written escaped.
					if (change.endsWith("consistent_change")) {
						String[] frag = bNodList1.item(c1.getPcid() - 1).getFirstChild().getTextContent().trim()
								.split("\n");
						for (int p = 0; p < frag.length; p++) {
							out1.write(FixXMLData.escape(frag[p]));
							out1.newLine();
						}
					}
				}

				out1.write("</class>");
				out1.newLine();

				// After the reduction above `ig` is 0 or 1, so at most one target class is written
				// here.
				for (int mappedGen = 0; mappedGen < ig; mappedGen++) {
					cc2 = (CloneClass) ccList2.get(mapGID[mappedGen] - 1);
					cList = cc2.getCloneList();

					out1.write("<class id=\"" + cc2.getId() + "\" nlines=\"" + cc2.getNlines() + "\" nfragments=\""
							+ cc2.getNfragments() + "\">");
					out1.newLine();

					Clone c2;
					for (int k = 0; k < cList.size(); k++) {
						c2 = (Clone) cList.get(k);
						out1.write("<source file=\"" + c2.getSourcePath() + "\" startline=\"" + c2.getStratLine()
								+ "\" endline=\"" + c2.getEndLine() + "\" pcid=\"" + c2.getPcid() + "\"></source>");
						out1.newLine();
						
						if (change.endsWith("consistent_change")) {
							String[] frag = bNodList2.item(c2.getPcid() - 1).getFirstChild().getTextContent().trim()
									.split("\n");
							for (int p = 0; p < frag.length; p++) {
								out1.write(FixXMLData.escape(frag[p]));
								out1.newLine();
							}
						}

					}

					out1.write("</class>");
					out1.newLine();

					// The target class inherits the earlier class's genealogy id when one is
					// recorded.
					if (srcPrevGID.get(new Integer(cGID)) != null) {
						srcCurGID.put(cc2.getId(), srcPrevGID.get(new Integer(cGID)));
					}
				}
				out1.write("</genealogy>");
				out1.newLine();
			}

			// Later classes that no earlier class mapped to are written as appeared and get a
			// fresh genealogy id from `nGen`.
			for (int k = 1; k < secMapTrack.length; k++) {
				if (secMapTrack[k] == false) {
					appeared++;
					cc2 = (CloneClass) ccList2.get(k - 1);
					cList = cc2.getCloneList();

					out1.write("<genealogy gid=\"0\" clone_type=\"1\" clone_group=\"appeared\" fragment=\"n/a\">");

					out1.newLine();
					out1.write("<class id=\"" + cc2.getId() + "\" nlines=\"" + cc2.getNlines() + "\" nfragments=\""
							+ cc2.getNfragments() + "\">");
					out1.newLine();

					Clone c2;
					for (int l = 0; l < cList.size(); l++) {
						c2 = (Clone) cList.get(l);
						out1.write("<source file=\"" + c2.getSourcePath() + "\" startline=\"" + c2.getStratLine()
								+ "\" endline=\"" + c2.getEndLine() + "\" pcid=\"" + c2.getPcid() + "\"></source>");
						out1.newLine();
					}

					shortReport.write("0 1 " + cc2.getId());
					shortReport.write(" appeared n/a");
					shortReport.newLine();

					out1.write("</class>");
					out1.newLine();

					out1.write("</genealogy>");
					out1.newLine();
					srcCurGID.put(cc2.getId(), nGen);
					nGen++;
				}
			}

			out1.write("</genealogies>");

			out1.close();
			shortReport.close();
			// The later version's genealogy ids become the earlier ones for the next pair.
			srcPrevGID = srcCurGID;

		}

		return true;
	}
}
