package gcad;

import gcad.config.Configuration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Classifies each clone genealogy by replaying the short_report chain. For version k it re-reads
 * every report from the first version up to k, then writes that version's gen_type and
 * gen_type_detail files.
 */
public class ChangeGenerator {
	/*
	 * Reads the "short_report" files and compute whether a GEN is CCG, NCG or ICG
	 * 
	 * @input: (1)settings.txt file - read by Configuration, gives the source path
	 * 
	 * (2)version.txt file - contains all the version information
	 * 
	 * (3)short report files (Configuration.getShortReportFilePath) - as many as the
	 * numbers of version pairs are there
	 * 
	 * @output: (1) split_report_<version>.txt - shows which clone class has
	 * been splitted
	 * 
	 * (2) <version>_gen_type.txt - shows which type each genealogy is.
	 * 
	 * (3) <version>_gen_type_detail.txt - shows each genealogy, change type,
	 * genealogy type, frag type
	 */
	public static void main(String args[]) throws IOException {

		String line = "";
		String[] version_name = new String[Configuration.MAX_VERSIONS];
		int nVersion = 0;
		// the source path of the configuration (./settings.txt of the working directory)
		String SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();

		// reads version.txt and stores version name in an String array
		// We will go through the version list stored in version_name array
		try {
			BufferedReader in = new BufferedReader(new FileReader(
					Configuration.getInstance().getVersionsListFilePath()));
			while ((line = in.readLine()) != null) {
				System.out.println(line);
				version_name[nVersion++] = line;
			}
			in.close();
		} catch (Exception e) {
			System.out.println("Version File is not found!");
		}

		// genealogy with version ID
		int[][] genealogyGID;
		// type of change for each version in GEN
		String[][] genealogyChange;
		// type of function fragment for each version in GEN
		String[][] genealogyFrag;

		int[] duplicate = new int[10000]; // stores the duplicate gids which are
						   // encountered after splitting
		BufferedWriter genWriter = null; // gen_type writer
		BufferedWriter genDetailWriter = null; // gen_type_detail writer
		BufferedReader in = null; // general purpose reader
		BufferedWriter sgWriter; // split_version writer
		int dup = 0; // counter to store total number of duplication entries
			// read so far
		sgWriter = null;

		int gen = 0; // total number of GEN
		int temp = 0;

		// With fewer than two versions there are no report pairs, so nothing is written.
		for (int runVer = 0; nVersion > 1 && runVer < nVersion; runVer++) {
			// the first version only gets its appeared genealogies written
			if (runVer == 0) {
				// initialized for the first run
				int MAX_GEN = 30000;
				gen = 0;
				temp = 0;
				System.out.println(" " + runVer);
				int gid1 = 0;

				genealogyGID = new int[MAX_GEN][nVersion];
				genealogyChange = new String[MAX_GEN][nVersion];
				genealogyFrag = new String[MAX_GEN][nVersion];
				duplicate = new int[10000];
				dup = 0;

				// every genealogy of the first version is written as appeared
				genWriter = new BufferedWriter(new FileWriter(SRC_PATH + "/"
						+ version_name[runVer] + "_gen_type.txt"));

				in = new BufferedReader(new FileReader(Configuration.getInstance()
						.getShortReportFilePath(version_name[0], version_name[1])));

				while ((line = in.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(line, " ");
					gid1 = Integer.parseInt(st.nextToken());

					// no more genealogy to deal with
					if (gid1 == 0) {
						break;
					}
					if (gid1 != 0) {
						genWriter.write(gid1 + " " + "appeared n/a");
						genWriter.newLine();
					}
				} // End of while

				genWriter.close();
				in.close();
				
				// Run 1 is handled in this same pass, and the loop increment then moves straight
				// to run 2.
				runVer++;
			}

			final int MAX_GEN = 30000;
			// initialized for run(s) from 1 on
			gen = 0;
			temp = 0;
			System.out.println(" " + runVer);
			int gid1 = 0;

			// The tables are rebuilt for every run, since each run replays all reports from the
			// first version. Rows are genealogies and columns are versions, with at most 30000
			// rows.
			genealogyGID = new int[MAX_GEN][nVersion];
			genealogyChange = new String[MAX_GEN][nVersion];
			genealogyFrag = new String[MAX_GEN][nVersion];
			duplicate = new int[10000];
			dup = 0;
			
			genWriter = new BufferedWriter(new FileWriter(SRC_PATH + "/" +
					version_name[runVer] + "_gen_type.txt"));
			
			for (int curVer = 0; curVer < runVer; curVer++) {
				String tempFilename = Configuration.getInstance()
						.getShortReportFilePath(version_name[curVer], version_name[curVer + 1]);
				
				System.out.println("Opening for read...." + tempFilename);
				
				in = new BufferedReader(new FileReader(tempFilename));

				if (curVer == 0) {
					sgWriter = new BufferedWriter(new FileWriter(SRC_PATH + "/" +
							"split_report_" + version_name[curVer] + ".txt"));

					// In the first report every line becomes a row, with no stop at gid 0. A line
					// holds the gid and a count of next gids, followed by either the split
					// targets, a change type (deleted), or the next gid, change type and frag
					// type.
					while ((line = in.readLine()) != null) {
						StringTokenizer st = new StringTokenizer(line, " ");
						gid1 = Integer.parseInt(st.nextToken());

						genealogyGID[gen][curVer] = gid1;

						int nGid = Integer.parseInt(st.nextToken());

						// the genealogy has been splitted
						if (nGid > 1) {
							// 99999 in the next column marks a split and 0 marks a deletion. Later
							// reports skip rows carrying either, so those genealogies are not
							// followed further.
							genealogyGID[gen][curVer + 1] = 99999;
							genealogyChange[gen][curVer] = "split";
							genealogyFrag[gen++][curVer] = "n/a";

							for (int d = 0; d < nGid; d++) {
								sgWriter.write(gid1 + " ");
								temp = Integer.parseInt(st.nextToken());
								sgWriter.write(temp + " ");
								// Split targets are kept in duplicate so the next report can
								// record where each one went.
								duplicate[dup++] = temp;
								sgWriter.newLine();
							}
						}
						// the genealogy is now deleted
						else if (nGid == 0) {
							genealogyGID[gen][curVer + 1] = 0;
							genealogyChange[gen][curVer] = st.nextToken();
							genealogyFrag[gen++][curVer] = "n/a";
						}
						// the genealogy is still continuing
						else {
							genealogyGID[gen][curVer + 1] =
								Integer.parseInt(st.nextToken());
							genealogyChange[gen][curVer] = st.nextToken();
							genealogyFrag[gen++][curVer] = st.nextToken();
						}
					} // End of while
					
					in.close();
					sgWriter.close();
				} else { // else of curVer == 0
				
					sgWriter = new BufferedWriter(new FileWriter(SRC_PATH + "/" +
							"split_report_" + version_name[curVer] + ".txt"));
					
					// These maps are keyed by this version's gid, so the rows built so far can be
					// advanced one column below.
					Map<Integer, Integer> mGid = new HashMap<Integer, Integer>();
					Map<Integer, String> mChange = new HashMap<Integer, String>();
					Map<Integer, String> mFrag = new HashMap<Integer, String>();
					int[] tempDup = new int[10000];
					int tmpDup = 0;
					
					while ((line = in.readLine()) != null) {
						StringTokenizer st = new StringTokenizer(line, " ");
						// Reading stops at the first line whose gid is 0. That line stays in line
						// and becomes the first new genealogy below.
						gid1 = Integer.parseInt(st.nextToken());

						// no more genealogy to deal with
						if (gid1 == 0)
							break;

						int nGid = Integer.parseInt(st.nextToken());

						// the genealogy has been splitted
						if (nGid > 1) {
							mGid.put(gid1, 99999);
							mChange.put(gid1, "split");
							mFrag.put(gid1, "n/a");

							for (int d = 0; d < nGid; d++) {
								sgWriter.write(gid1 + " ");
								temp = Integer.parseInt(st.nextToken());
								sgWriter.write(temp + " ");
								tempDup[tmpDup++] = temp;
								sgWriter.newLine();
							}
						}
						// the genealogy is now deleted
						else if (nGid == 0) {
							mGid.put(gid1, 0);
							mChange.put(gid1, st.nextToken());
							mFrag.put(gid1, "n/a");
						}
						// the genealogy is still continuing
						else {
							mGid.put(gid1, Integer.parseInt(st.nextToken()));
							mChange.put(gid1, st.nextToken());
							mFrag.put(gid1, st.nextToken());
						}
					}

					// Only rows that existed before this report are advanced, because gen is read
					// before new rows are appended below. A live gid missing from this report
					// makes get return null, and unboxing it throws.
					for (int i = 0; i < gen; i++) {
						if (genealogyGID[i][curVer] == 0 ||
							genealogyGID[i][curVer] == 99999)
							continue;

						genealogyGID[i][curVer + 1] =
							mGid.get(genealogyGID[i][curVer]);
						genealogyChange[i][curVer] =
							mChange.get(genealogyGID[i][curVer]);
						genealogyFrag[i][curVer] =
							mFrag.get(genealogyGID[i][curVer]);
					}

					// This starts with the gid-0 line that stopped the read above. For each new
					// genealogy, the third token is its gid in the next version.
					while (line != null) {
						// This statement means that a new GEN is found in
						// next version
						StringTokenizer st = new StringTokenizer(line, " ");
						st.nextToken();
						st.nextToken();
						gid1 = Integer.parseInt(st.nextToken());

						genealogyGID[gen][curVer + 1] = gid1;
						genealogyChange[gen][curVer] = "appeared";
						genealogyFrag[gen++][curVer] = "n/a";
						line = in.readLine();
					} // new GEN traverse

					// For each split target from the previous report, this records the gid it maps
					// to in this report.
					for (int d = 0; d < dup; d++) {
						sgWriter.write(duplicate[d]
								+ " " + mGid.get(duplicate[d]));
						sgWriter.newLine();
						Integer nextGid = mGid.get(duplicate[d]);
						if (nextGid != null && nextGid != 0 && nextGid != 99999)
							tempDup[tmpDup++] = nextGid;
					}

					// This report's split targets, and the gids the earlier ones go on to, are
					// carried to the next report.
					System.arraycopy(tempDup, 0, duplicate, 0, tmpDup);
					dup = tmpDup;					
					in.close();
					sgWriter.close();
				} // curver >0
			} // curver loop

			int no_change = 0;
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
			int delete_gen = 0;
			int add_delete_gen = 0;
			int same_gen = 0;
			int split = 0;

			genDetailWriter = new BufferedWriter(new FileWriter(SRC_PATH + "/" +
					version_name[runVer] + "_gen_type_detail.txt"));
			
			for (int i = 0; i < gen; i++) {
				// reset all variables for new genealogy
				no_change = 0;
				consistent = 0;
				inconsistent = 0;
				ghost = 0;
				add = 0;
				delete = 0;
				add_delete = 0;
				same = 0;

				// Columns 0 to runVer are scanned. The runVer column never gets a change or frag
				// type, so those cells are written as "null" to the detail file.
				for (int j = 0; j <= runVer; j++) {
					if (genealogyChange[i][j] != null) {
						// A split counts as an inconsistent change and also adds to the run-wide
						// split total. This check sits outside the else-if chain below.
						if (genealogyChange[i][j].equals("split")) {
							inconsistent++;
							split++;
						}

						if (genealogyChange[i][j].equals("no_change") || genealogyChange[i][j].equals("no_change_true")) {
							no_change++;
						}

						else if (genealogyChange[i][j].equals("consistent_change")) {
							consistent++;
						}

						else if (genealogyChange[i][j].equals("inconsistent_change")) {
							inconsistent++;
						}

						else if (genealogyChange[i][j].equals("disappeared_inconsistently")) {
							ghost++;
						}
					}

					if (genealogyFrag[i][j] != null) {
						if (genealogyFrag[i][j].equals("deleted")) {
							delete++;
						} else if (genealogyFrag[i][j].equals("added")) {
							add++;
						} else if (genealogyFrag[i][j].equals("same")) {
							same++;
						}
					}

					genDetailWriter.write(version_name[j] + " ");
					System.out.print(genealogyGID[i][j] + " ");
					genDetailWriter.write(genealogyGID[i][j] + " ");
					System.out.print(genealogyChange[i][j] + " ");
					genDetailWriter.write(genealogyChange[i][j] + " ");
					System.out.print(genealogyFrag[i][j] + " ");
					genDetailWriter.write(genealogyFrag[i][j] + " ");
				}

				genDetailWriter.newLine();

				// Any inconsistent change or disappeared_inconsistently gives ICG. Otherwise any
				// consistent change gives CCG, and otherwise any no_change gives NCG. A genealogy
				// with none of these keeps "appeared".
				String change = "appeared";

				if (inconsistent <= 0 && ghost <= 0) {
					if (consistent > 0) {
						change = "CCG"; // denotes consistent changed gen
						System.out.print("---> CCG");
						con_gen++;
					} else {
						if (no_change > 0) {
							change = "NCG"; // no changed gen
							System.out.print("---> SSG");
							no_gen++;
						}
					}
				} else {
					change = "ICG"; // denotes inconsistently changed gen
					System.out.print("---> ICG");
					incon_gen++;
				}

				String frag = "n/a";

				// Precedence is ADD_DEL, then ADD, DEL and SAME, and with none it stays n/a.
				// Example: frag types added, same, deleted give ADD_DEL.
				if (add > 0 && delete > 0) {
					frag = "ADD_DEL"; // should consider as delete+add
					System.out.println("---> ADD_DELETE");
					add_delete_gen++;
				} else if (add > 0) {
					frag = "ADD";
					System.out.println("---> ADD");
					add_gen++;
				} else if (delete > 0) {
					frag = "DEL";
					System.out.println("---> DEL");
					delete_gen++;
				} else if (same > 0) {
					frag = "SAME";
					System.out.println("---> SAME");
					same_gen++;
				}

				// Only genealogies alive in this version are written. Split (99999) and deleted
				// (0) rows are left out, as are rows stopped earlier, whose later columns stay 0.
				if (genealogyGID[i][runVer] != 99999) {
					// if the gen is not deleted
					if (genealogyGID[i][runVer] != 0) {
						genWriter.write(genealogyGID[i][runVer] + " "+
								change + " " + frag);
						genWriter.newLine();
					}
				}

				System.out.println();
			} // for each genealogy traversal

			System.out.println("NO_CHANGE : " + no_gen);
			System.out.println("CONSISTENT CHANGE" + con_gen);
			System.out.println("INCONSISTENT CHANGE" + incon_gen);
			System.out.println("SAME : " + same_gen);
			System.out.println("ADD" + add_gen);
			System.out.println("DELETE" + delete_gen);
			System.out.println("ADD AND DELETE" + add_delete_gen);
			System.out.println("SPLIT" + split);

			genWriter.close();
			genDetailWriter.close();
		} // version loop
	}
}
