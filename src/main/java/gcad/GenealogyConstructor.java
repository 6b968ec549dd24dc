/*
 * Builds clone genealogies across a list of versions from short reports on each pair of
 * consecutive versions, then writes a detail report with one chain per genealogy and a summary of
 * totals. The single static method first fills four tables, with one row per genealogy and one
 * column per version. The pair reports must be read in version order, because each pair extends
 * the rows whose gid at the earlier version is already known. It then walks each row once, writing
 * its chain, life status and change pattern, and adds the row to shared totals. The summary file
 * is written only after every row is walked, from those totals alone.
 */
package gcad;

import gcad.config.Configuration;
import gcad.config.VersionsListHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GenealogyConstructor {

	private static final Logger LOGGER = LogManager.getLogger(GenealogyConstructor.class);
	
	/**
	 * Joins the parts of one genealogy's chain; every segment ends with it, so a chain stays on
	 * one line until the newline written after the walk.
	 */
	public static final String DELIMITER = " -> ";
	
	/**
	 * Stored in the next-version column after a split, where one gid maps to several; rows holding
	 * it are not extended by later pairs, and it is never used to index a type table.
	 */
	private static final int INVALID_GROUP_ID = 99999;

	// constructs genealogy from short-report
    public static boolean constructGenealogy(String ROOT, String rename, String gran, String mode) throws IOException {
		
    	// for reading system information
		String[] version_name = VersionsListHolder.getInstance().getVersions();
		// Pairs are read for versions 0 to nVersion-2 with their successors; with a single version
		// no pair is read and both reports hold only headers and zero totals.
		int nVersion = version_name.length;
		
		String str = "";
		
		String detailReportFileName = Configuration.getInstance().getDetailReportFilePath();
		// FileWriter without append truncates the detail file, so each call rewrites it from
		// scratch.
		BufferedWriter detailReportOut = new BufferedWriter(new FileWriter(detailReportFileName));
		LOGGER.info("Writing genealogies to " + detailReportFileName);
		
		// write system information for detail report
		detailReportOut.write("System Path : " + ROOT);
		detailReportOut.newLine();
		detailReportOut.write("Number of Versions : " + nVersion);
		detailReportOut.newLine();
		detailReportOut.write("gCad Mode : " + mode.toUpperCase());
		detailReportOut.newLine();
		detailReportOut.write("Renaming : " + rename.toUpperCase());
		detailReportOut.newLine();
		detailReportOut.write("Granularity  : " + gran.toUpperCase());
		detailReportOut.newLine();
		detailReportOut.newLine();
		detailReportOut.newLine();
		detailReportOut.write("Genealogies");
		detailReportOut.newLine();
		detailReportOut.write("-----------");
		detailReportOut.newLine();
		detailReportOut.newLine();
		
		String SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();
		
		// More than MAX_GEN genealogies, or more than MAX_DUPLICATE split targets in one pass,
		// makes the array writes below throw ArrayIndexOutOfBoundsException.
		int MAX_GEN = 200000;
		int MAX_DUPLICATE = 10000;
		int gid1 = 0;
		
		// stores genealogies
		// Row = genealogy, column = version. In the change and fragment arrays, column j describes
		// the step from version j to j+1, so their last column is never written.
		int[][] genealogyGID = new int[MAX_GEN][nVersion];
		String[][] genealogyChange = new String[MAX_GEN][nVersion]; // kind of change towards the next version
		String[][] genealogyFrag = new String[MAX_GEN][nVersion]; // added - added in new version, deleted - deleted in new version, same - same fragment set
		String[][] genealogyType = new String[MAX_GEN][nVersion];
		// Holds the split target gids of the latest pair, dup entries long; each later pair
		// replaces them with the gids those targets map to.
		int[] duplicate = new int[MAX_DUPLICATE];
		int dup = 0;
		int gen = 0;
		int temp = 0;
		
		// read report of each version
		for (int curVer=0; curVer<nVersion-1; curVer++) {
			
			// The pair report has one line per gid: the gid, a target count, and then either the
			// target gids (split), one ending word (no match), or the target gid, change kind and
			// fragment kind.
			String shortReportFilePath = Configuration.getInstance().getShortReportFilePath(version_name[curVer], version_name[curVer+1]);
			LOGGER.info("Reading file " + shortReportFilePath);
			BufferedReader shortReportIn = new BufferedReader(new FileReader(shortReportFilePath));
			// Only the first pair opens a row for every reported gid and needs the earlier
			// version's types; later pairs extend existing rows and add rows only for gids new in
			// the later version.
			if (curVer == 0) {
				// read Type information
				BufferedReader inV1 = new BufferedReader(new FileReader(SRC_PATH + "/" + "report" + "Type" + "_" + version_name[curVer] + ".txt"));
				str = inV1.readLine();
				// Type files hold a count line and then one type per gid in gid order, so gid k's
				// type sits at index k-1; for example, gid 3 reads v1Type[2], and gid 0 has no
				// type.
				int ncg1 = Integer.parseInt(str);
				String[] v1Type = new String[ncg1];
				for (int nc1=0; nc1<ncg1; nc1++) {
					v1Type[nc1] = inV1.readLine();
				}
				inV1.close();
				BufferedReader inV2 = new BufferedReader(new FileReader(SRC_PATH + "/" + "report" + "Type" + "_" + version_name[curVer+1] + ".txt"));
				str = inV2.readLine();
				int ncg2 = Integer.parseInt(str);
				String[] v2Type = new String[ncg2];
				for (int nc2=0; nc2<ncg2; nc2++) {
					v2Type[nc2] = inV2.readLine();
				}
				inV2.close();
				while ((str = shortReportIn.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(str, " ");
					// In each branch below, gen advances in the same statement that writes the
					// fragment column, so every line, gid 0 lines included, opens exactly one row.
					gid1 = Integer.parseInt(st.nextToken());
					genealogyGID[gen][curVer] = gid1;
					if (gid1 != 0) genealogyType[gen][curVer] = v1Type[gid1-1];
					int nGid = Integer.parseInt(st.nextToken());
					// For example, "5 2 7 8" splits gid 5, stores INVALID_GROUP_ID for the next
					// version and queues 7 and 8, while "5 1 7 consistent_change same" maps gid 5
					// to gid 7.
					if (nGid > 1) {
						genealogyGID[gen][curVer+1] = INVALID_GROUP_ID;
						genealogyChange[gen][curVer] = "split";
						genealogyFrag[gen++][curVer] = "n/a";
						for (int d=0; d<nGid; d++) { // store the new gids
							temp = Integer.parseInt(st.nextToken());
							duplicate[dup++] = temp;
						}
					}
					else if (nGid == 0) { // no match
						genealogyGID[gen][curVer+1] = 0;
						genealogyChange[gen][curVer] = st.nextToken(); // disppeared or refactored
						genealogyFrag[gen++][curVer] = "n/a";
					}
					else {
						int gid2 = Integer.parseInt(st.nextToken());
						genealogyGID[gen][curVer+1] = gid2;
						if (gid2 != 0 && gid2 != INVALID_GROUP_ID) {
							genealogyType[gen][curVer+1] = v2Type[gid2-1];
						} 
						genealogyChange[gen][curVer] = st.nextToken();
						genealogyFrag[gen++][curVer] = st.nextToken();
					}
				}
				shortReportIn.close();
			} // curVer = 0
			else { // curVer = 1 to n
				// The earlier version's types were already stored by the previous pair, so only
				// the later version's table is read.
				BufferedReader inV2 = new BufferedReader(new FileReader(SRC_PATH + "/" + "report" + "Type" + "_" + version_name[curVer+1] + ".txt"));
				str = inV2.readLine();
				int ncg2 = Integer.parseInt(str);
				String[] v2Type = new String[ncg2];
				for (int nc2=0; nc2<ncg2; nc2++) {
					v2Type[nc2] = inV2.readLine();
				}
				inV2.close();
				// All three maps are keyed by earlier-version gid; if a gid is listed twice, the
				// later line overwrites the earlier one.
				Map<Integer, Integer> mGid = new HashMap<Integer, Integer>();
				Map<Integer, String> mChange = new HashMap<Integer, String>();
				Map<Integer, String> mFrag = new HashMap<Integer, String>();
				int[] tempDup = new int[MAX_DUPLICATE];
				int tmpDup = 0;
				while ((str = shortReportIn.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(str, " ");
					gid1 = Integer.parseInt(st.nextToken());
					// Matched gids come first; the first gid 0 line begins the block of gids new
					// in the later version, and str keeps that line for the loop that reads them.
					if (gid1 == 0) break; // all genealogies have been extracted
					int nGid = Integer.parseInt(st.nextToken());
					if (nGid > 1) {
						mGid.put(gid1, INVALID_GROUP_ID);
						mChange.put(gid1, "split");
						mFrag.put(gid1, "n/a");
						for (int d=0; d<nGid; d++) {
							temp = Integer.parseInt(st.nextToken());
							tempDup[tmpDup++] = temp;
						}
					}
					else if (nGid == 0) {
						mGid.put(gid1, 0);
						mChange.put(gid1, st.nextToken()); // disppeared or refactored
						mFrag.put(gid1, "n/a");
					}
					else {
						mGid.put(gid1, Integer.parseInt(st.nextToken()));
						mChange.put(gid1, st.nextToken());
						mFrag.put(gid1, st.nextToken());
					}
				}
				
				// store reported gids
				for (int i=0; i<gen; i++) {
					if (genealogyGID[i][curVer] != 0 && genealogyGID[i][curVer] != INVALID_GROUP_ID) {		// previous gid was not invalid
						// Every live gid at curVer must be listed in this pair's report: a missing
						// key makes get return null, and unboxing that null throws
						// NullPointerException.
						genealogyGID[i][curVer+1] = mGid.get(genealogyGID[i][curVer]);
						if (mGid.get(genealogyGID[i][curVer]) != 0 && mGid.get(genealogyGID[i][curVer]) != INVALID_GROUP_ID) {
							genealogyType[i][curVer+1] = v2Type[mGid.get(genealogyGID[i][curVer])-1];
						}
						genealogyChange[i][curVer] = mChange.get(genealogyGID[i][curVer]);
						genealogyFrag[i][curVer] = mFrag.get(genealogyGID[i][curVer]);
					}
				}
				
				// store new gids, starting from the line with gid=0
				while (str != null) {
					StringTokenizer st = new StringTokenizer(str, " ");
					// Lines in the new-gid block carry the gid in their third token. Each opens a
					// row whose change at curVer is "appeared", so the walk skips that column and
					// the chain starts at version curVer+1.
					st.nextToken();
					st.nextToken();
					gid1 = Integer.parseInt(st.nextToken());
					genealogyGID[gen][curVer+1] = gid1;
					if (gid1 != 0 && gid1 != INVALID_GROUP_ID) genealogyType[gen][curVer+1] = v2Type[gid1-1];
					genealogyChange[gen][curVer] = "appeared";
					genealogyFrag[gen++][curVer] = "n/a";
					str = shortReportIn.readLine();
				}
				shortReportIn.close();
				
				// split targets of earlier pairs are followed to the gids they go on to
				for (int d=0; d<dup; d++) {
					Integer nextGid = mGid.get(duplicate[d]);
					// Targets that end, split again or are absent from the maps are dropped from
					// the carried list.
					if (nextGid != null && nextGid != 0 && nextGid != INVALID_GROUP_ID) {
						tempDup[tmpDup++] = nextGid;
					}
				}
				
				// copy duplicate
				System.arraycopy(tempDup, 0, duplicate, 0, tmpDup);
				dup = tmpDup;
			}
		}
		
		// for gaining statistics
		int no_change = 0;
		int no_change_true = 0;
		int consistent = 0;
		int inconsistent = 0;
		int ghost = 0;
		int add = 0;
		int delete = 0;
		int add_delete = 0;
		int same = 0;
		int no_gen = 0;
		int con_gen = 0;
		int incon_gen = 0;
		int add_gen = 0;
		int false_add = 0;
		int delete_gen = 0;
		int add_delete_gen = 0;
		int same_gen = 0;
		int split = 0;
		int type1To2Conversion = 0;
		int type1To3Conversion = 0;
		int type2To3Conversion = 0;
		int type1To2To3Conversion = 0;
		// detail is indexed by starting type (Type-1/2/3 as rows 0-2) and pattern (Static, CCG,
		// ICG as columns 0-2). frequency is indexed by a row's change count, at most nVersion-1
		// because each step adds at most one, and then by starting type.
		int[][] detail = new int[3][3];
		int[][] frequency = new int[nVersion][3];
		
		int DEAD = 0, ALIVE = 1, UNDETERMINED = 3, DORMANT = 2, REFACTORED = 4;
		// A row starts ALIVE, becomes DEAD on an ending word, and may turn DORMANT in the checks
		// after the walk.
		int lifeStatus = ALIVE;
		
		// generate report
		for (int i=0; i<gen; i++) {
			// Clearing the Information
			lifeStatus = ALIVE;
			// age counts the steps walked from the row's first present version, so a chain of age
			// steps spans age+1 versions.
			int age = 0;
			no_change = 0;
			no_change_true = 0;
			consistent = 0;
			inconsistent = 0;
			ghost = 0;
			add = 0;
			delete = 0;
			add_delete = 0;
			same = 0;
			boolean[] type = new boolean[3]; // type, 0: Type1, 1: Type2, 2: Type3
			String genType = "";
			
			// Raised on every step and reset on a change. For example, no_change,
			// consistent_change, no_change, no_change gives 1, 0, 1, 2, so the row reports 2.
			int lastChanged = 0;
			int j = 0;
			
			for (j=0; j<nVersion-1; j++) {
				// null marks columns before a row starts or after it stopped being extended, such
				// as after a split; "appeared" marks the step just before its first version.
				if (genealogyChange[i][j] == null || genealogyChange[i][j].equals("appeared")) {
					// Do nothing. This fragment was not present during this version.
				} 

				else if (genealogyChange[i][j].equals("disappeared") || genealogyChange[i][j].equals("refactored")) { // Presence Check of Fragment
					if (age > 0) {	// Must Be Alive Previous Iteration to become Dead
						detailReportOut.write(genealogyChange[i][j]);						
					}
					if(genealogyChange[i][j].equals("disappeared")) {
						lifeStatus = DEAD;		// Dead Disappeared
						break;		
					} else if (genealogyChange[i][j].equals("refactored")) {		
						lifeStatus = DEAD;		// Dead refactored
					}
					// Both endings stop the walk with j on the ending step; if the walk runs to
					// the end, j is nVersion-1, which is what the life status check reads.
					break;					
				} else {
					age++;
					lastChanged++;
					// Write this part in detail report
					if (age == 1) {	// Print only for the first version of the genealogy
						// The first counted step writes both of its ends; later steps write only
						// the target, since the source was the previous step's target.
						detailReportOut.write("[Version: " + version_name[j] + ", Clone Class ID : " + genealogyGID[i][j] + ", " + genealogyType[i][j] + "]" + DELIMITER);
						detailReportOut.write(genealogyChange[i][j] + " ");
						detailReportOut.write(genealogyFrag[i][j] + DELIMITER);
						
						// Special case where the change is inconsistent
						if(genealogyChange[i][j].equals("disappeared_inconsistently")) {
							detailReportOut.write("[Version: " + version_name[j+1] + ", Clone Class ID : " + INVALID_GROUP_ID + ", " + "Type-3" + "]" + DELIMITER);							
						} else {
							detailReportOut.write("[Version: " + version_name[j+1] + ", Clone Class ID : " + genealogyGID[i][j+1] + ", " + genealogyType[i][j+1] + "]" + DELIMITER);
						}
						genType = genealogyType[i][j];	// Type-1 or Type-2 or generic Type-3
					} else {
						detailReportOut.write(genealogyChange[i][j] + " ");
						detailReportOut.write(genealogyFrag[i][j] + DELIMITER);
						detailReportOut.write("[Version: " + version_name[j+1] + ", Clone Class ID : " + genealogyGID[i][j+1] + ", " + genealogyType[i][j+1] + "]" + DELIMITER);
					}
					
					// A split counts as one inconsistent change; its fragment kind is n/a, so it
					// raises no fragment counter.
					if (genealogyChange[i][j].equals("split")) {
						inconsistent++;
						split++;
					}
					
					if (genealogyChange[i][j].equals("no_change")) no_change++;
					else if (genealogyChange[i][j].equals("no_change_true")) {
						no_change++;
						no_change_true++;
					}
					else if (genealogyChange[i][j].equals("consistent_change")) {
						consistent++;
						lastChanged = 0; // this fragment changed, restart the count
					}
					else if (genealogyChange[i][j].equals("inconsistent_change")) {
						inconsistent++;
						lastChanged = 0; // this fragment changed, restart the count
					}
					else if (genealogyChange[i][j].equals("disappeared_inconsistently")) {
						ghost++;
					}
					
					if (genealogyFrag[i][j].equals("deleted")) delete++;
					else if (genealogyFrag[i][j].equals("added")) add++;
					else if (genealogyFrag[i][j].equals("same")) same++;
					
					// Types are taken from the source version of each counted step, so the type at
					// the row's final version is never seen here.
					if (genealogyType[i][j].equals("Type-1")) type[0] = true;
					else if (genealogyType[i][j].equals("Type-2")) type[1] = true;
					else if (genealogyType[i][j].equals("Type-3")) type[2] = true;
									
				}
			} // Loop Ends
			if(age > 0) {
				
				// This overrides even a DEAD ending, since a row can pass a
				// disappeared_inconsistently step and later end.
				if(ghost > 0) {
					lifeStatus = DORMANT;	// a fragment disappeared inconsistently
				}
				
				// After a full walk j is nVersion-1. A row left unfilled after an earlier split
				// keeps the default 0 there and turns DORMANT, while a split on the last step
				// leaves INVALID_GROUP_ID and stays ALIVE.
				if(lifeStatus == ALIVE && genealogyGID[i][j] == 0) {
					lifeStatus = DORMANT;	// Genealogy become Dormant in Current version
				}
				detailReportOut.newLine();
				detailReportOut.write("Life Status : ");
				// Only ALIVE and DEAD are written here, so a DORMANT row leaves this label without
				// a value.
				if(lifeStatus == ALIVE) {
					detailReportOut.write("Alive");
				} else if(lifeStatus == DEAD) {
					detailReportOut.write("Dead");
				}				
				
				// Duration adds one to age to count versions, so 3 steps span 4 versions; ghost
				// steps are reported as inconsistent changes.
				detailReportOut.write("\nDuration : " + (age+1) + " Versions" + "\nLast Changed : " + lastChanged + " Versions Earlier" + "\nConsistently Changed : " + consistent + "\nInconsistently Changed : " + (inconsistent+ghost) + "\n");				
				
				// Patterns are checked in order and exclude each other. Any inconsistent, split or
				// ghost step makes ICG; otherwise any consistent change makes CCG; otherwise any
				// no_change or no_change_true step makes Static. A row with none of these gets no
				// pattern line. Each row is filed under its starting type genType.
				if(inconsistent > 0 || ghost > 0) {
					// Inconsistent Change Group
					detailReportOut.write("Change Pattern : Inconsistently Changed");
					detailReportOut.newLine();
					incon_gen += 1;
					if (genType.equals("Type-1")) {
						detail[0][2]++;
						frequency[consistent + inconsistent + ghost][0]++;
					} else if (genType.equals("Type-2")) {
						detail[1][2]++;
						frequency[consistent + inconsistent + ghost][1]++;
					} else if (genType.equals("Type-3")) {
						detail[2][2]++;
						frequency[consistent + inconsistent + ghost][2]++;
					}
				} 
				else {
					// Not INCONSISTENT
					if(consistent > 0) { 
						// consistent change
						detailReportOut.write("Change Pattern : Consistently Changed");
						detailReportOut.newLine();
						con_gen += 1;
						if (genType.equals("Type-1")) {
							detail[0][1]++;
							frequency[consistent + inconsistent][0]++;
						} else if (genType.equals("Type-2")) {
							detail[1][1]++;
							frequency[consistent + inconsistent][1]++;
						} else if (genType.equals("Type-3")) {
							detail[2][1]++;
							frequency[consistent + inconsistent][2]++;
						}
						
					} else if (no_change > 0) { 
						// static change
						detailReportOut.write("Change Pattern : Static ");
						detailReportOut.newLine();
						no_gen += 1;
						if (genType.equals("Type-1")) detail[0][0]++;
						else if (genType.equals("Type-2")) detail[1][0]++;
						else if (genType.equals("Type-3")) detail[2][0]++;
					}
				} 
				// The fragment outcome is chosen in order: added and deleted, then added, deleted,
				// same; a row whose steps are all n/a is UNKNOWN.
				if (add > 0 && delete > 0) { // added and deleted
					detailReportOut.write("Fragments : Added and Deleted");
					add_delete_gen++;
				} else if (add > 0) { // added
					detailReportOut.write("Fragments : Added");
					add_gen++;
				} else if (delete > 0) { // deleted
					detailReportOut.write("Fragments : Deleted");
					delete_gen++;
				} else if (same > 0) {
					detailReportOut.write("Fragments : SAME");
					same_gen++;
				} else {
					detailReportOut.write("Fragments : UNKNOWN");
				}
				
				
				detailReportOut.newLine();
				detailReportOut.newLine();
				
				// These counts record which types appeared, not in what order, so a row seen as
				// Type-2 and then Type-1 also counts as Type-1->Type-2.
				if (type[0] && type[1] && type[2]) {
					type1To2To3Conversion++;
				} else if (type[0] && type[1]) {
					type1To2Conversion++;
				} else if (type[0] && type[2]) {
					type1To3Conversion++;
				} else if (type[1] && type[2]) {
					type2To3Conversion++;
				}
				
				// Counted here and subtracted from the ADD total in the summary, so only for
				// genealogies counted there.
				if (add > 0 && delete == 0 && no_change_true > 0) false_add++;
				detailReportOut.newLine();
			} // Age > 0
		} // Loop for each genealogy ends

		// The detail file is closed before the summary opens; the summary reads only the
		// accumulated totals.
		detailReportOut.close();
		LOGGER.info("DONE detail reporting");
		
		// Starts writing Summary
		
		String summaryReportFileName = Configuration.getInstance().getSummaryReportFilePath();
		
		LOGGER.info("Writing summary report to " + summaryReportFileName);
		// Also opened without append, so the summary is rewritten on each call; its header matches
		// the detail header.
		BufferedWriter summaryReportOut = new BufferedWriter(new FileWriter(summaryReportFileName));
		
		// write system information for summary report 
		summaryReportOut.write("System Path : " + ROOT);
		summaryReportOut.newLine();
		summaryReportOut.write("Number of Versions : " + nVersion);
		summaryReportOut.newLine();
		summaryReportOut.write("gCad Mode : " + mode.toUpperCase());
		summaryReportOut.newLine();
		summaryReportOut.write("Renaming : " + rename.toUpperCase());
		summaryReportOut.newLine();
		summaryReportOut.write("Granularity  : " + gran.toUpperCase());
		summaryReportOut.newLine();
		summaryReportOut.newLine();
		summaryReportOut.newLine();
		summaryReportOut.write("Summary");
		summaryReportOut.newLine();
		summaryReportOut.write("-------");
		summaryReportOut.newLine();
		summaryReportOut.newLine();
		
		// write statistics for summary report 
		summaryReportOut.write("Static : " + no_gen); 
		summaryReportOut.newLine();
		summaryReportOut.write("CCG : " + con_gen);
		summaryReportOut.newLine();
		summaryReportOut.write("ICG : " + incon_gen);
		summaryReportOut.newLine();
		summaryReportOut.newLine();
		summaryReportOut.write("SAME : "+ same_gen);
		summaryReportOut.newLine();
		// Rows counted in false_add are taken out of the ADD total here.
		summaryReportOut.write("ADD : " + (add_gen-false_add));
		summaryReportOut.newLine();
		summaryReportOut.write("DELETE : " + delete_gen);
		summaryReportOut.newLine();
		summaryReportOut.write("ADD AND DELETE : " + add_delete_gen);
		summaryReportOut.newLine();
		summaryReportOut.newLine();
		summaryReportOut.write("Conversion of Types during evolution");
		summaryReportOut.newLine();
		summaryReportOut.write("-----------------------------------");
		summaryReportOut.newLine();
		summaryReportOut.newLine();
		summaryReportOut.write("Type-1->Type-2 : " + type1To2Conversion);
		summaryReportOut.newLine();
		summaryReportOut.write("Type-1->Type-3 : " + type1To3Conversion);
		summaryReportOut.newLine();
		summaryReportOut.write("Type-2->Type-3 : " + type2To3Conversion);
		summaryReportOut.newLine();
		summaryReportOut.write("Type-1->Type-2->Type-3 : " + type1To2To3Conversion);
		summaryReportOut.newLine();
		summaryReportOut.newLine();
		
		summaryReportOut.write("Change Patterns by Clone Types");
		summaryReportOut.newLine();
		summaryReportOut.write("-------------------------------");
		summaryReportOut.newLine();
		summaryReportOut.newLine();
		
		summaryReportOut.write("	   Static     CCG      ICG");
		summaryReportOut.newLine();
		// Each table row uses the detail counts for one starting type, in Static, CCG, ICG column
		// order.
		summaryReportOut.write("Type-1	" + detail[0][0] + "	" + detail[0][1] + "	" + detail[0][2]);
		summaryReportOut.newLine();
		summaryReportOut.write("Type-2	" + detail[1][0] + "	" + detail[1][1] + "	" + detail [1][2]);
		summaryReportOut.newLine();
		summaryReportOut.write("Type-3	" + detail[2][0] + "	" + detail[2][1] + "	" + detail[2][2]);
		summaryReportOut.newLine();
		summaryReportOut.newLine();
		
		// Change Frequency & Type.
		summaryReportOut.write("Change Frequencies");
		summaryReportOut.newLine();
		summaryReportOut.write("--------------------");
		summaryReportOut.newLine();
		summaryReportOut.newLine();
		summaryReportOut.write("Frequency	#Type-1	#Type-2	#Type-3");
		summaryReportOut.newLine();
		// Rows run from 1: a row reaching ICG or CCG has at least one change, so frequency[0] is
		// never raised.
		for(int f=1; f<nVersion; f++) {
			summaryReportOut.write(f + "		" + frequency[f][0] + "	" + frequency[f][1] + "	" + frequency[f][2]);
			summaryReportOut.newLine();
		}		
		
		summaryReportOut.close();
		LOGGER.info("DONE summary reporting");
		
		// Returns true on every path that finishes; read, parse and index failures propagate as
		// exceptions rather than a false result.
		return true;
	}
}
