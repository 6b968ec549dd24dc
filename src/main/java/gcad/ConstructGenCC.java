/*
 * Builds clone genealogies over the versions in the configured versions list by chaining the block
 * short report of each adjacent pair, then classifies each genealogy and prints totals. Each
 * report line maps a gid in the older version to zero, one or several gids in the newer one. Each
 * row of the three parallel genealogy arrays follows one gid from version to version. Split pairs
 * are also written to a per-version split report, and split targets are carried forward so that
 * later split reports record the gid each target goes on to. The summary pass runs only after
 * every pair has been read.
 */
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

public class ConstructGenCC {

	public static void main(String[] args) throws IOException {
		// Capacity is Configuration.MAX_VERSIONS, so a versions list longer than that overflows
		// this array.
		String[] version_name = new String[Configuration.MAX_VERSIONS];
		int nVersion = 0;
		String str = "";
		// The source directory of the configuration (from ./settings.txt of the working
		// directory) holds all input and output files.
		String SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();

		// If the list cannot be read, the message is printed and nVersion keeps the lines read so
		// far. With 0 or 1 versions no pair is processed and no rows are built.
		try {
			BufferedReader in = new BufferedReader(new FileReader(
					Configuration.getInstance().getVersionsListFilePath()));
			str = "";
			for (;;) {
				str = in.readLine();
				if (str == null)
					break;
				System.out.println(str);
				version_name[nVersion++] = str;
			}
			in.close();

		} catch (Exception e) {
			System.out.println("Version File is not found!");
		}

		// Rows are bounded by MAX_GEN, and split targets carried per pair are bounded by the 10000
		// slots of duplicate and tempDup.
		int MAX_GEN = 30000;

		System.out.println(" " + nVersion);
		int gid1 = 0;
		int genealogyGID[][] = new int[MAX_GEN][nVersion];
		String genealogyChange[][] = new String[MAX_GEN][nVersion];
		String genealogyFrag[][] = new String[MAX_GEN][nVersion];

		int duplicate[] = new int[10000];
		int dup = 0, gen = 0;
		BufferedWriter sgWriter = null;
		int temp = 0;

		// Pair curVer compares versions curVer and curVer+1. Change and fragment labels go in
		// column curVer and the newer gid in column curVer+1, so the last column only ever holds a
		// gid.
		for (int curVer = 0; curVer < (nVersion - 1); curVer++) {
			// open short_file_report;
			System.out.println("Opening...." + SRC_PATH + "/"
					+ "short_report-cc" + version_name[curVer] + "_"
					+ version_name[curVer + 1] + ".txt");
			BufferedReader in = new BufferedReader(new FileReader(SRC_PATH
					+ "/" + "block-short_report-cc" + version_name[curVer] + "_"
					+ version_name[curVer + 1] + ".txt"));

			// The first pair seeds the rows: every line of its report starts a new row, including
			// lines whose gid is 0.
			if (curVer == 0) {

				sgWriter = new BufferedWriter(new FileWriter(SRC_PATH + "/"
						+ "block-split_report-cc_"
						+ version_name[curVer] + ".txt"));				
				
				for (;;) {
					str = in.readLine(); // read a line

					if (str == null)
						break;

					// Line layout as parsed: gid, then target count. A split is followed by the
					// target gids, no target by a change label, and one target by the target gid,
					// change label and fragment label.
					StringTokenizer st = new StringTokenizer(str, " ");
					gid1 = Integer.parseInt(st.nextToken());	

					genealogyGID[gen][curVer] = gid1;

					int nGid = Integer.parseInt(st.nextToken());
					// For example, "4 2 7 9" writes "4 7" and "4 9" to the split report, continues
					// the row along 7, and keeps 7 and 9 in duplicate.
					if (nGid > 1) { // if it is a split, follow the first
									// target; write the split in the file
						int fs = 99999;
						for (int d = 0; d < nGid; d++) {
							sgWriter.write(gid1 + " ");
							temp = Integer.parseInt(st.nextToken());
							if (d == 0) {
								fs = temp;
							}
							sgWriter.write(temp + " ");
							duplicate[dup++] = temp;
							sgWriter.newLine();

						}

						genealogyGID[gen][curVer + 1] = fs; // the first
															// target
						genealogyChange[gen][curVer] = "split";
						genealogyFrag[gen++][curVer] = "n/a";

					} else if (nGid == 0) {
						genealogyGID[gen][curVer + 1] = 0;
						genealogyChange[gen][curVer] = st.nextToken();
						genealogyFrag[gen++][curVer] = "n/a";

					} else {
						genealogyGID[gen][curVer + 1] = Integer.parseInt(st
								.nextToken());
						genealogyChange[gen][curVer] = st.nextToken();
						genealogyFrag[gen++][curVer] = st.nextToken();
					}

				}
				in.close();
				sgWriter.close();
			} else {
				sgWriter = new BufferedWriter(new FileWriter(SRC_PATH + "/"
						+ "block-split_report-cc_"
						+ version_name[curVer] + ".txt"));
				Map<Integer, Integer> mGid = new HashMap<Integer, Integer>();
				Map<Integer, String> mChange = new HashMap<Integer, String>();
				Map<Integer, String> mFrag = new HashMap<Integer, String>();
				int tempDup[] = new int[10000];
				int tmpDup = 0;

				// Lines are mapped by older gid until one starts with 0. str still holds that line
				// when the loop breaks, so the appeared loop below parses it first.
				while ((str = in.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(str, " ");

					gid1 = Integer.parseInt(st.nextToken());
					if (gid1 == 0) {
						break;
					}

					int nGid = Integer.parseInt(st.nextToken());

					if (nGid > 1) { // split case
						int fs = 99999;
						for (int d = 0; d < nGid; d++) {
							sgWriter.write(gid1 + " ");
							temp = Integer.parseInt(st.nextToken());
							if (d == 0) {
								fs = temp;
							}
							sgWriter.write(temp + " ");
							tempDup[tmpDup++] = temp;
							sgWriter.newLine();

						}

						mGid.put(gid1, fs); // the first target
						mChange.put(gid1, "split");
						mFrag.put(gid1, "n/a");

					}

					else if (nGid == 0) { // no target in the next version
						mGid.put(gid1, 0);
						mChange.put(gid1, st.nextToken());
						mFrag.put(gid1, "n/a");

					} else { // single target

						mGid.put(gid1, Integer.parseInt(st.nextToken()));
						mChange.put(gid1, st.nextToken());
						mFrag.put(gid1, st.nextToken());
					}
				}

				// Only rows still alive at curVer are extended; a row whose gid is 0 has ended and
				// stays empty. The map value is unboxed into an int, so every live gid must be
				// listed in this report.
				for (int i = 0; i < gen; i++) {
					if (genealogyGID[i][curVer] != 0
							&& genealogyGID[i][curVer] != 99999) {

						genealogyGID[i][curVer + 1] = mGid
								.get(genealogyGID[i][curVer]);
						genealogyChange[i][curVer] = mChange
								.get(genealogyGID[i][curVer]);
						genealogyFrag[i][curVer] = mFrag
								.get(genealogyGID[i][curVer]);
					}

				}
				// handle appeared case
				while (str != null) {

					StringTokenizer st = new StringTokenizer(str, " ");

					st.nextToken();
					st.nextToken();
					gid1 = Integer.parseInt(st.nextToken());
					genealogyGID[gen][curVer + 1] = gid1;
					genealogyChange[gen][curVer] = "appeared";
					genealogyFrag[gen++][curVer] = "n/a";

					str = in.readLine();
				}

				// Each split target carried from the previous pair is written with the gid it maps
				// to now ("null" if not listed). Targets whose successor is nonzero are carried
				// on.
				for (int d = 0; d < dup; d++) {
					sgWriter.write(duplicate[d] + " "
							+ mGid.get(duplicate[d]));
					sgWriter.newLine();
					Integer nextGid = mGid.get(duplicate[d]);
					if (nextGid != null && nextGid != 0)
						tempDup[tmpDup++] = nextGid;

				}

				// From here duplicate holds this pair's split targets and the gids the earlier
				// ones go on to.
				System.arraycopy(tempDup, 0, duplicate, 0, tmpDup);
				dup = tmpDup;

				in.close();
				sgWriter.close();
			}

		}

		int no_change = 0, consistent = 0, inconsistent = 0, ghost = 0, add = 0, delete = 0, add_delete = 0, same = 0;

		int no_gen = 0, con_gen = 0, incon_gen = 0, add_gen = 0, delete_gen = 0, add_delete_gen = 0, same_gen = 0;
		int split = 0;

		// The per-row counters are reset for each row; split is the only label counter summed over
		// all rows.
		for (int i = 0; i < gen; i++) {

			no_change = 0;
			consistent = 0;
			inconsistent = 0;
			ghost = 0;
			add = 0;
			delete = 0;
			add_delete = 0;
			same = 0;

			for (int j = 0; j < nVersion; j++) {
				if (genealogyChange[i][j] != null) {
					// "split" matches none of the labels below, so each split adds exactly one to
					// inconsistent.
					if (genealogyChange[i][j].equals("split")) {
						inconsistent++;
						split++;
					}

					if (genealogyChange[i][j].equals("no_change")) {
						no_change++;
					} else if (genealogyChange[i][j]
							.equals("consistent_change")) {
						consistent++;
					} else if (genealogyChange[i][j]
							.equals("inconsistent_change")) {
						inconsistent++;
					} else if (genealogyChange[i][j]
							.equals("disappeared_inconsistently")) {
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

				System.out.print(genealogyGID[i][j] + "(" + version_name[j]
						+ ") ");
				System.out.print(genealogyChange[i][j] + " ");
				System.out.print(genealogyFrag[i][j] + "\t");

			}

			// ICG takes precedence over CCG, and CCG over SSG. For example, consistent_change
			// followed by split gives inconsistent 1, so the row is ICG. A row with none of these
			// labels gets no tag.
			if (inconsistent > 0 || ghost > 0) {
				System.out.print("---> ICG");
				incon_gen++;
			} else if (consistent > 0) {
				System.out.print("---> CCG");
				con_gen++;
			} else if (no_change > 0) {
				System.out.print("---> SSG");
				no_gen++;
			}

			// The fragment tag is chosen independently of the change tag. ADD_DELETE needs both an
			// added and a deleted label in the same row.
			if (add > 0 && delete > 0) {
				System.out.println("---> ADD_DELETE");
				add_delete_gen++;
			} else if (add > 0) {
				System.out.println("---> ADD");
				add_gen++;
			} else if (delete > 0) {
				System.out.println("---> DEL");
				delete_gen++;
			} else if (same > 0) {
				System.out.println("---> SAME");
				same_gen++;
			}
			System.out.println();
		}

		System.out.println("NO_CHANGE : " + no_gen);
		System.out.println("CONSISTENT CHANGE" + con_gen);
		System.out.println("INCONSISTENT CHANGE" + incon_gen);
		System.out.println("SAME : " + same_gen);
		System.out.println("ADD" + add_gen);
		System.out.println("DELETE" + delete_gen);
		System.out.println("ADD AND DELETE" + add_delete_gen);
		System.out.println("SPLIT" + split);
		System.out.println("GEN : " + gen);

	}

}
