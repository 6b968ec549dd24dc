/*
 * Chains the configured short reports of adjacent versions into clone genealogies, attaching to
 * each gid the type string listed for it in that version's reportType file. It then prints every
 * genealogy with its change, fragment and type history, followed by counts of genealogy kinds and
 * type transitions. Each row of four parallel arrays follows one gid, and a split ends the row
 * with the marker 99999. Split targets are collected and carried forward from pair to pair. Type
 * files are loaded per pair: both versions for the first pair, and only the newer one afterwards.
 */
package gcad;

import gcad.config.Configuration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ConstructGenFunction {

	public static void main(String[] args) throws IOException {
		String[] version_name = new String[Configuration.MAX_VERSIONS];
		int nVersion = 0;
		String str = "";
		// The configuration is read from ./settings.txt of the working directory.
		String SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();

		// If the list cannot be read, the message is printed and nVersion keeps the lines read so
		// far. Fewer than two versions means no pairs and no rows.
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

		// Rows are bounded by MAX_GEN; duplicate and tempDup hold at most 10000 split targets.
		int MAX_GEN = 100000;

		System.out.println(" " + nVersion);
		int gid1 = 0;
		int genealogyGID[][] = new int[MAX_GEN][nVersion];
		String genealogyChange[][] = new String[MAX_GEN][nVersion];
		String genealogyFrag[][] = new String[MAX_GEN][nVersion];
		String genealogyType[][] = new String[MAX_GEN][nVersion];
		BufferedReader inV1;
		BufferedReader inV2;
		int duplicate[] = new int[10000];
		int dup = 0, gen = 0;
		int temp = 0;

		// Pair curVer fills column curVer with change, fragment and the older type, and column
		// curVer+1 with the newer gid and its type.
		for (int curVer = 0; curVer < (nVersion - 1); curVer++) {
			// open short_file_report;
			String shortReportFilePath = Configuration.getInstance()
					.getShortReportFilePath(version_name[curVer], version_name[curVer + 1]);
			System.out.println("Opening...." + shortReportFilePath);
			BufferedReader in = new BufferedReader(new FileReader(shortReportFilePath));

			if (curVer == 0) {
				// Type file layout: the first line holds the count n, then n lines follow, the
				// k-th giving the type of gid k. For example, gid 3 reads v1Type[2], the fourth
				// line of the file. A gid above n is out of range.
				inV1 = new BufferedReader(new FileReader(SRC_PATH + "/"
						+ "report" + "Type" + "_" + version_name[curVer]
						+ ".txt"));
				str = inV1.readLine();
				int ncg1 = Integer.parseInt(str);
				String[] v1Type = new String[ncg1];
				for (int nc1 = 0; nc1 < ncg1; nc1++) {
					v1Type[nc1] = inV1.readLine();
				}
				inV1.close();
				inV2 = new BufferedReader(new FileReader(SRC_PATH + "/"
						+ "report" + "Type" + "_" + version_name[curVer + 1]
						+ ".txt"));
				str = inV2.readLine();
				int ncg2 = Integer.parseInt(str);
				String[] v2Type = new String[ncg2];
				for (int nc2 = 0; nc2 < ncg2; nc2++) {
					v2Type[nc2] = inV2.readLine();
				}
				inV2.close();
				for (;;) {
					str = in.readLine(); // read a line

					if (str == null)
						break;

					StringTokenizer st = new StringTokenizer(str, " ");
					gid1 = Integer.parseInt(st.nextToken());
					// Every line starts a row, but gid 0 has no type entry and is left without
					// one.
					genealogyGID[gen][curVer] = gid1;
					if (gid1 != 0)
					genealogyType[gen][curVer] = v1Type[gid1 - 1];

					int nGid = Integer.parseInt(st.nextToken());
					// The row ends here: 99999 in column curVer+1 is skipped by the extension loop
					// and by the type check. For example, "4 2 7 9" ends the row at 99999 and
					// stores 7 and 9 in duplicate.
					if (nGid > 1) { // if it is a split, mark it with 99999
									// and record the split targets
						genealogyGID[gen][curVer + 1] = 99999; // split marker
						genealogyChange[gen][curVer] = "split";
						genealogyFrag[gen++][curVer] = "n/a";
						for (int d = 0; d < nGid; d++) {
							temp = Integer.parseInt(st.nextToken());

							duplicate[dup++] = temp;

						}

					} else if (nGid == 0) {
						genealogyGID[gen][curVer + 1] = 0;
						genealogyChange[gen][curVer] = st.nextToken();
						genealogyFrag[gen++][curVer] = "n/a";

					} else {
						int gid2 = Integer.parseInt(st.nextToken());
						genealogyGID[gen][curVer + 1] = gid2;
						if (gid2 != 0 && gid2 != 99999)
						genealogyType[gen][curVer + 1] = v2Type[gid2 - 1];
						genealogyChange[gen][curVer] = st.nextToken();
						genealogyFrag[gen++][curVer] = st.nextToken();
					}

				}
				in.close();
			} else {

				// Only the newer type file is needed here, because the older column's types were
				// filled when it was the newer column of the previous pair.
				Map<Integer, Integer> mGid = new HashMap<Integer, Integer>();
				Map<Integer, String> mChange = new HashMap<Integer, String>();
				Map<Integer, String> mFrag = new HashMap<Integer, String>();
				inV2 = new BufferedReader(new FileReader(SRC_PATH + "/"
						+ "report" + "Type" + "_" + version_name[curVer + 1]
						+ ".txt"));

				str = inV2.readLine();
				int ncg2 = Integer.parseInt(str);
				String[] v2Type = new String[ncg2];
				for (int nc2 = 0; nc2 < ncg2; nc2++) {
					v2Type[nc2] = inV2.readLine();
				}
				inV2.close();
				int tempDup[] = new int[10000];
				int tmpDup = 0;
				// Lines are mapped by older gid until one starts with 0. str keeps that line so
				// the appeared loop parses it first.
				while ((str = in.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(str, " ");

					gid1 = Integer.parseInt(st.nextToken());
					if (gid1 == 0) {
						break;
					}

					int nGid = Integer.parseInt(st.nextToken());

					if (nGid > 1) { // split case

						mGid.put(gid1, 99999); // split marker
						mChange.put(gid1, "split");
						mFrag.put(gid1, "n/a");
						for (int d = 0; d < nGid; d++) {
							temp = Integer.parseInt(st.nextToken());

							tempDup[tmpDup++] = temp;
						}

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

				// Only live rows are extended. The map value is unboxed, so every live gid must be
				// listed in this report. A type is looked up only when the successor is a real
				// gid, not 0 or the split marker.
				for (int i = 0; i < gen; i++) {
					if (genealogyGID[i][curVer] != 0
							&& genealogyGID[i][curVer] != 99999) {

						genealogyGID[i][curVer + 1] = mGid
								.get(genealogyGID[i][curVer]);
						if(mGid.get(genealogyGID[i][curVer]) != 0  && mGid.get(genealogyGID[i][curVer]) != 99999)
						genealogyType[i][curVer + 1] = v2Type[mGid
								.get(genealogyGID[i][curVer]) - 1];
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
					if (gid1 != 0 && gid1 != 99999)
					genealogyType[gen][curVer + 1] = v2Type[gid1 - 1];
					genealogyChange[gen][curVer] = "appeared";
					genealogyFrag[gen++][curVer] = "n/a";

					str = in.readLine();
				}
				in.close();

				// Each carried split target is replaced by its current successor unless that
				// successor ends, splits or is not listed. For example, duplicate {7, 9} with 7→12
				// and 9→0 adds only 12, placed after this pair's own split targets.
				for (int d = 0; d < dup; d++) {

					Integer nextGid = mGid.get(duplicate[d]);
					if (nextGid != null && nextGid != 0 && nextGid != 99999)
						tempDup[tmpDup++] = nextGid;

				}

				// From here duplicate holds this pair's split targets and the gids that earlier
				// split targets still go on to.
				System.arraycopy(tempDup, 0, duplicate, 0, tmpDup);
				dup = tmpDup;

			}

		}

		int no_change = 0, no_change_true = 0, consistent = 0, inconsistent = 0, ghost = 0, add = 0, delete = 0,add_delete = 0, same = 0;

		int no_gen = 0, no_gen_t = 0, con_gen = 0, incon_gen = 0, add_gen = 0,false_add = 0, delete_gen = 0, add_delete_gen = 0, same_gen = 0;
		int split = 0, type1_2 = 0, type1_3 = 0, type2_3 = 0, type1_2_3 = 0;
		for (int i = 0; i < gen; i++) {

			no_change = 0;
			no_change_true = 0;
			consistent = 0;
			inconsistent = 0;
			ghost = 0;
			add = 0;
			delete = 0;
			add_delete = 0;
			same = 0;
			boolean checkNonZero = false;
			boolean[] type = new boolean[3];
			// Only change columns 0 to nVersion-2 are walked. The last gid is printed after the
			// loop, and its type sets no flag.
			for (int j = 0; j < nVersion - 1; j++) {
				if (genealogyChange[i][j] != null) {
					if (genealogyChange[i][j].equals("split")) {
						inconsistent++;
						split++;
					}
					
					if (genealogyChange[i][j].equals("no_change")) {
						no_change++;
					}else if (genealogyChange[i][j].equals("no_change_true")) {
						no_change++;
						no_change_true++;
					}else if (genealogyChange[i][j].equals("consistent_change")) {
						consistent++;
					} else if (genealogyChange[i][j].equals("inconsistent_change")) {
						inconsistent++;
					} else if (genealogyChange[i][j].equals("disappeared_inconsistently")) {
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
				if (genealogyGID[i][j] > 0) {
					checkNonZero = true;
				}
				// The row stops at its first 0 gid after a nonzero one. For example, gids 0, 5, 7,
				// 0 print three columns and break before printing or type-checking the fourth. The
				// labels of that column were already counted above.
				if (checkNonZero == true) {
					if (genealogyGID[i][j] == 0) {
						break;
					}
				}

				System.out.print(genealogyGID[i][j] + " " + genealogyType[i][j]
						+ "(" + version_name[j] + ") ");
				System.out.print(genealogyChange[i][j] + " ");
				System.out.print(genealogyFrag[i][j] + "\t");

				// consider version types for each Gen
				if(genealogyGID[i][j] != 0 && genealogyGID[i][j] != 99999){
				if ((genealogyType[i][j].equals("Type-1"))) {
					type[0] = true;
				} else if ((genealogyType[i][j].equals("Type-2"))) {
					type[1] = true;
				} else if ((genealogyType[i][j].equals("Type-3"))) {
					type[2] = true;
				}
				}

			}

			// ICG takes precedence over CCG, and CCG over SSG. A split counts once as
			// inconsistent, so any split makes the row ICG.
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
			if (no_change_true > 0) {
				no_gen_t++;
			}

			// The fragment tag prefers added over deleted, and deleted over same; unlike the
			// change tag, no combined tag is chosen here.
			if (add > 0) {
				System.out.print("---> ADD");
				add_gen++;
			} else if (delete > 0) {
				System.out.print("---> DEL");
				delete_gen++;
			} else if (same > 0) {
				System.out.print("---> SAME");
				same_gen++;
			}
			System.out.println(" " + genealogyGID[i][nVersion - 1] + " "
					+ genealogyType[i][nVersion - 1] + "("
					+ version_name[nVersion - 1] + ") ");

			System.out.print(type[0] + " ");
			System.out.print(type[1] + " ");
			System.out.print(type[2]);

			// Only rows showing at least two distinct types are counted, and a row with all three
			// goes to type1_2_3 alone. For example, Type-1 and Type-3 gives type1_3.
			if (type[0] == true && type[1] == true && type[2] == true) {
				type1_2_3++;
			} else if (type[0] == true && type[1] == true) {
				type1_2++;
			} else if (type[0] == true && type[2] == true) {
				type1_3++;
			} else if (type[1] == true && type[2] == true) {
				type2_3++;
			}

			System.out.println();
			// A row with an added fragment is also tagged ADD above. Rows that additionally have a
			// no_change_true label are counted here and subtracted from the ADD total printed
			// below.
			if(add > 0 && no_change_true > 0){
				false_add++;
			}

		}

		System.out.println("NO_CHANGE : " + no_gen);
		System.out.println("NO_CHANGE_TRUE : " + no_gen_t);
		System.out.println("CONSISTENT CHANGE : " + con_gen);
		System.out.println("INCONSISTENT CHANGE: " + incon_gen);
		System.out.println("SAME : " + same_gen);
		System.out.println("ADD : " + (add_gen-false_add));
		System.out.println("FLASE ADD : " + false_add);
		System.out.println("DELETE : " + delete_gen);
		System.out.println("ADD AND DELETE : " + add_delete_gen);
		System.out.println("SPLIT : " + split);
		System.out.println("Type-1->Type-2 : " + type1_2);
		System.out.println("Type-1->Type-3 : " + type1_3);
		System.out.println("Type-2->Type-3 : " + type2_3);
		System.out.println("Type-1->Type-2->Type-3 : " + type1_2_3);

	}

}
