/*
 * Traces block-level clone genealogies across each consecutive pair of versions from
 * VersionsListHolder. Methods of the older version are matched to methods of the newer one, then
 * blocks inside matched methods are matched, and then each old clone class is followed through
 * that block mapping to the clone classes of the newer version. Method matching narrows in stages:
 * by name, by exact path tokens, then by the first, second and third path token, with
 * TextSimilarityCalculator breaking ties and a final 0.7 similarity pass over leftovers. Each pair
 * writes an XML genealogy file and a short report. A map from class id to genealogy id is carried
 * from pair to pair, so the pairs must run in version order.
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

/**
 * Keeps no state between calls except the three path fields, which mapBlock overwrites from
 * Configuration before any of them is read.
 */
public class BlockGen {
    private static final Logger LOGGER = LogManager.getLogger(BlockGen.class);

    String ROOT = "";
    String SRC_PATH = "";
    String WRITE_PATH_MAPPINGS = "";

    // ! Genealogy Analysis of Block-level clones: Mapping blocks
    public boolean mapBlock(String rename) throws IOException {
        // Returns false as soon as an XML or methods file for a pair cannot be loaded, leaving
        // files already written for earlier pairs in place. Returns true once every pair has been
        // processed.
        LOGGER.info("Mapping blocks");

        Utility myUtil = new Utility();

        // Versions are processed as neighbours (0,1), (1,2) and so on. With fewer than two
        // versions the loop body never runs and only the output directory gets created.
        String[] version_name = VersionsListHolder.getInstance().getVersions();
        int nVersion = version_name.length;
        String fnName = "", line = "", fid = "";
        StringTokenizer st, pt;

        File f1, f2, f3, dir;
        BufferedReader in = null;
        NodeList n1 = null, n2 = null;

        ROOT = Configuration.getInstance().getSubjectSystemRoot();
        SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();

        // The result of mkdir is not checked. An existing directory is simply reused, and a
        // directory that cannot be created makes the FileWriter below throw IOException out of the
        // method.
        dir = new File(ROOT + "/" + "Block_Clones_Detail_Mappings_Strict_Mode");
        dir.mkdir();
        WRITE_PATH_MAPPINGS = ROOT + "/" + "Block_Clones_Detail_Mappings_Strict_Mode";

        // Maps a clone class id of the current older version to its genealogy id. It is seeded
        // with identity entries at the first pair and replaced by srcCurGID at the end of every
        // pair.
        Map<Integer, Integer> srcPrevGID = new HashMap<Integer, Integer>();
        Map<Integer, Integer> srcCurGID;
        // Next free genealogy id. After seeding at the first pair it equals the number of old
        // classes plus one, so ids given to appeared classes never collide with seeded ones.
        int nGen = 1;

        for (int curVer = 0; curVer < nVersion - 1; curVer++) {
            System.out.println("Running " + version_name[curVer] + "--->" + version_name[curVer + 1]);

            //  read frags..
            f1 = new File(SRC_PATH + "/" + version_name[curVer] + "_functions_fix.xml");
            f2 = new File(SRC_PATH + "/" + version_name[curVer + 1] + "_functions_fix.xml");

            // load two pretty-print XML file into DOM
            n1 = null;
            n2 = null;
            try {
                n1 = myUtil.getNodeList(f1);
                n2 = myUtil.getNodeList(f2);
            } catch (Exception e) {
                LOGGER.debug("Exception Occured");
                e.printStackTrace();
                return false;
            }

            // Old method id to new method id, with 0 meaning unmapped. Sized by node count plus
            // one because ids start at 1, so an id larger than the node count throws
            // ArrayIndexOutOfBoundsException.
            int map[] = new int[n1.getLength() + 1];
            int mc = 1;

            srcCurGID = new HashMap<Integer, Integer>();
            mc = 1;
            TextSimilarityCalculator ts = new TextSimilarityCalculator();

            // ! map same methods with similar signatures (version 1)
            in = null;
            // The methods file of each version must exist. A missing file shows a dialog and
            // aborts all remaining pairs with false.
            String fileToRead = SRC_PATH + "/" + version_name[curVer] + "_functions/" + version_name[curVer] + "_methods.txt";
            LOGGER.info("Reading from " + fileToRead);
            try {
                in = new BufferedReader(new FileReader(fileToRead));
            } catch (Exception e) {
                LOGGER.debug("Exception Occured");
                JOptionPane.showMessageDialog(null, "Please Pre-process first !!!");
                return false;
            }
            line = "";

            // Groups every method line by method name, so that overloads and same-named methods in
            // different places are compared against each other during matching.
            Map<String, List<String>> m1 = new HashMap<String, List<String>>();
            int counter = 0;
            List<String> paths;
            while ((line = in.readLine()) != null) {
                st = new StringTokenizer(line);
                // Line layout: a skipped token, the method id, the method name, a count, then count
                // minus 2 path tokens. The path is padded with "X" to at least 4 tokens. Count 4
                // gives "id d1 d2 X X", and count 7 gives five path tokens with no padding. A
                // short or non-numeric line throws out of the method.
                st.nextToken();
                fid = st.nextToken();
                fnName = st.nextToken();
                int nDir = Integer.parseInt(st.nextToken()) - 2;
                String item = fid;
                for (int i = 0; i < nDir; i++) {
                    item += " " + st.nextToken();
                }
                for (; nDir < 4; nDir++) {
                    item += " " + "X";
                }

                if (m1.containsKey(fnName)) {
                    paths = m1.get(fnName);
                    paths.add(item);
                    m1.put(fnName, paths);
                } else {
                    paths = new ArrayList<String>();
                    paths.add(item);
                    m1.put(fnName, paths);
                }
                counter++;
            }
            in.close();
            // The number of lines doubles as the highest method id, because the flag arrays below
            // are sized from it and indexed by id.
            int nf1 = counter;
            System.out.println("Method # " + counter);

            System.out.println("Starting second version");

            // Same parsing as for the older version, applied to the newer version's methods file.
            String fileNameTxt = SRC_PATH + "/" + version_name[curVer + 1] + "_functions/" + version_name[curVer + 1] + "_methods.txt";
            LOGGER.info("Reading from " + fileNameTxt);
            try {
                in = new BufferedReader(new FileReader(fileNameTxt));
            } catch (Exception e) {
                LOGGER.debug("Exception Occured");
                JOptionPane.showMessageDialog(null, "Please Pre-process first !!!");
                return false;
            }

            line = "";

            Map<String, List<String>> m2 = new HashMap<String, List<String>>();
            counter = 0;
            while ((line = in.readLine()) != null) {
                st = new StringTokenizer(line);
                st.nextToken();
                fid = st.nextToken();
                fnName = st.nextToken();
                int nDir = Integer.parseInt(st.nextToken()) - 2;
                String item = fid;
                for (int i = 0; i < nDir; i++) {
                    item += " " + st.nextToken();
                }
                for (; nDir < 4; nDir++) {
                    item += " " + "X";
                }

                if (m2.containsKey(fnName)) {
                    paths = m2.get(fnName);
                    paths.add(item);
                    m2.put(fnName, paths);
                } else {
                    paths = new ArrayList<String>();
                    paths.add(item);
                    m2.put(fnName, paths);
                }
                counter++;

            }
            in.close();
            int nf2 = counter;
            System.out.println("Method # " + counter);
            List<String> candidate1, candidate2;
            // Iteration order of the HashMap decides which old name is matched first. Matching is
            // greedy, so earlier entries claim contested new methods before later ones.
            Set set = m1.entrySet();
            Iterator i = set.iterator();
            Map.Entry me;

            // ! matching
            int sameMethod = 0;
            String[] fN1, fN2, pN1, pN2, ppN1, ppN2, path1, path2;
            int[] id1, id2;
            // Flags marking method ids already mapped in each version. Index 0 is never a real id
            // and absorbs writes whenever a stage finds no partner, as mapID2 or mapID1 stays 0.
            boolean[] mft1 = new boolean[nf1 + 1];
            boolean[] mft2 = new boolean[nf2 + 1];

            while (i.hasNext()) {
                me = (Map.Entry) i.next();
                if (m2.containsKey(me.getKey())) {
                    // Same name method found
                    candidate1 = m1.get(me.getKey());
                    int sizePt1 = candidate1.size();
                    sameMethod += sizePt1;
                    id1 = new int[sizePt1];
                    fN1 = new String[sizePt1];
                    pN1 = new String[sizePt1];
                    ppN1 = new String[sizePt1];
                    path1 = new String[sizePt1];

                    int t1 = 0;
                    int t2 = 0;
                    for (String s : candidate1) {
                        // The substring keeps the leading space and every path token. For example,
                        // "17 a b X X" gives " a b X X", so path equality below compares the full
                        // padded path.
                        int ind = s.indexOf(' ');
                        path1[t1] = s.substring(ind);
                        pt = new StringTokenizer(s);
                        id1[t1] = Integer.parseInt(pt.nextToken());
                        fN1[t1] = pt.nextToken();
                        pN1[t1] = pt.nextToken();
                        ppN1[t1++] = pt.nextToken();
                    }

                    candidate2 = m2.get(me.getKey());
                    int sizePt2 = candidate2.size();
                    id2 = new int[sizePt2];
                    fN2 = new String[sizePt2];
                    pN2 = new String[sizePt2];
                    ppN2 = new String[sizePt2];
                    path2 = new String[sizePt2];

                    for (String s : candidate2) {
                        int ind = s.indexOf(' ');
                        path2[t2] = s.substring(ind);
                        pt = new StringTokenizer(s);
                        id2[t2] = Integer.parseInt(pt.nextToken());
                        fN2[t2] = pt.nextToken();
                        pN2[t2] = pt.nextToken();
                        ppN2[t2++] = pt.nextToken();
                    }
                    // When the name occurs exactly once on each side, the two methods are paired
                    // directly, without any path or text check.
                    if (t1 == 1 && t2 == 1) {
                        int sid1 = id1[0], sid2 = id2[0];
                        map[sid1] = sid2;
                        mc++;
                        mft1[sid1] = true;
                        mft2[sid2] = true;
                        continue;
                    }

                    // Exact-path pass: each old method takes the first still-unclaimed new method
                    // with an identical padded path. The break keeps it to one partner.
                    int mapFound = 0;
                    for (int m = 0; m < t1; m++) {
                        for (int n = 0; n < t2; n++) {
                            if (path1[m].equals(path2[n])) {
                                if (!mft2[id2[n]]) {
                                    map[(id1[m])] = id2[n];
                                    mft1[(id1[m])] = true;
                                    mft2[(id2[n])] = true;
                                    mapFound++;
                                    break;
                                }
                            }
                        }
                    }

                    // Old methods still unmapped are narrowed token by token. At each level a
                    // single survivor is mapped outright, no survivor falls back to text
                    // similarity over the previous level's set, and several survivors move on to
                    // the next token.
                    if (mapFound < t1) {
                        for (int m = 0; m < t1; m++) {
                            int sameFile = 0;
                            if (!mft1[id1[m]]) {
                                // sF marks unclaimed candidates whose first path token equals this
                                // method's. The next level only considers candidates marked here.
                                boolean[] sF = new boolean[t2];
                                int sameFileID1 = 0;
                                int sameFileID2 = 0;
                                for (int n = 0; n < t2; n++) {
                                    if (!mft2[id2[n]] && fN1[m].equals(fN2[n])) {
                                        sameFileID1 = id1[m];
                                        sameFileID2 = id2[n];
                                        sameFile++;
                                        sF[n] = true;
                                    }
                                }

                                if (sameFile == 1) {
                                    map[sameFileID1] = sameFileID2;
                                    if (sameFileID1 != 0) {
                                        mc++;

                                    }
                                    mft1[sameFileID1] = true;
                                    mft2[sameFileID2] = true;
                                } else if (sameFile == 0) {
                                    // No candidate shares the first token, so the best text match
                                    // among all unclaimed same-name methods is taken, but only
                                    // strictly above 0.4. For similarities 0.3, 0.55 and 0.5 the
                                    // 0.55 candidate wins.
                                    double maxSim = 0.4;
                                    double curSim = 0;
                                    int mapID1 = id1[m], mapID2 = 0, PCID2;

                                    for (int n = 0; n < t2; n++) {
                                        PCID2 = id2[n];
                                        if (!mft2[PCID2]) {
                                            // textSim compares the two method bodies as arrays of
                                            // lines, taken from the trimmed text of each method's
                                            // first child node.
                                            curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));
                                            if (curSim > maxSim) {
                                                maxSim = curSim;
                                                mapID2 = PCID2;
                                            }
                                        }
                                    }
                                    // If nothing beat the threshold, mapID2 is still 0, so the map
                                    // entry stays 0. Yet mft1 is set for this method, so the later
                                    // global pass does not revisit it.
                                    map[mapID1] = mapID2;
                                    if (mapID1 != 0) {
                                        mc++;
                                    }
                                    mft1[mapID1] = true;
                                    mft2[mapID2] = true;
                                } else if (sameFile > 1) {
                                    // Several candidates share the first token. They are narrowed
                                    // by the second token, counting only candidates already marked
                                    // in sF.
                                    int samePackage = 0;
                                    boolean[] sP = new boolean[t2];
                                    sameFileID1 = 0;
                                    sameFileID2 = 0;
                                    for (int n = 0; n < t2; n++) {
                                        if (!mft2[id2[n]] && pN1[m].equals(pN2[n])) {
                                            if (sF[n]) {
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
                                        // Starting at 0 with a strict comparison means a candidate
                                        // with similarity 0 is never chosen, and the method is
                                        // then left mapped to 0.
                                        double maxSim = 0;
                                        double curSim = 0;
                                        int mapID1 = id1[m], mapID2 = 0, PCID2;

                                        for (int n = 0; n < t2; n++) {
                                            PCID2 = id2[n];
                                            if (!mft2[PCID2] && sF[n]) {
                                                curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));
                                                if (curSim > maxSim) {
                                                    maxSim = curSim;
                                                    mapID2 = PCID2;
                                                }
                                            }
                                        }
                                        map[mapID1] = mapID2;
                                        if (mapID1 != 0) {
                                            mc++;
                                        }
                                        mft1[mapID1] = true;
                                        mft2[mapID2] = true;
                                    } else if (samePackage > 1) {
                                        // Several candidates still match on two tokens. The third
                                        // token is tried, restricted to candidates that passed
                                        // both earlier levels.
                                        int sameParPackage = 0;
                                        boolean[] sPP = new boolean[t2];
                                        sameFileID1 = 0;
                                        sameFileID2 = 0;
                                        for (int n = 0; n < t2; n++) {
                                            if (!mft2[id2[n]] && ppN1[m].equals(ppN2[n])) {
                                                if (sF[n] && sP[n]) {
                                                    sameFileID1 = id1[m];
                                                    sameFileID2 = id2[n];
                                                    sameParPackage++;
                                                    sPP[n] = true;
                                                }
                                            }
                                        }
                                        if (sameParPackage == 1) {
                                            map[sameFileID1] = sameFileID2;
                                            mc++;
                                            mft1[sameFileID1] = true;
                                            mft2[sameFileID2] = true;
                                        } else if (sameParPackage == 0) {
                                            double maxSim = 0;
                                            double curSim = 0;
                                            int mapID1 = id1[m], mapID2 = 0, PCID2;

                                            for (int n = 0; n < t2; n++) {
                                                PCID2 = id2[n];
                                                if (!mft2[PCID2] && sF[n] && sP[n]) {
                                                    curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));
                                                    if (curSim > maxSim) {
                                                        maxSim = curSim;
                                                        mapID2 = PCID2;
                                                    }
                                                }
                                            }
                                            map[mapID1] = mapID2;
                                            if (mapID1 != 0) {
                                                mc++;
                                            }
                                            mft1[mapID1] = true;
                                            mft2[mapID2] = true;
                                        } else if (sameParPackage > 1) {
                                            // Candidates still tie on all three tokens, so the one
                                            // whose text is most similar is picked.
                                            double maxSim = 0;
                                            double curSim = 0;
                                            int mapID1 = id1[m], mapID2 = 0, PCID2;

                                            for (int n = 0; n < t2; n++) {
                                                PCID2 = id2[n];
                                                if (!mft2[PCID2] && sF[n] && sP[n] && sPP[n]) {
                                                    curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));
                                                    if (curSim > maxSim) {
                                                        maxSim = curSim;
                                                        mapID2 = PCID2;
                                                    }
                                                }
                                            }
                                            map[mapID1] = mapID2;
                                            if (mapID1 != 0) {
                                                mc++;
                                            }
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

            // unmapped
            counter = 0;
            // Counts for the console only; mapping decisions do not read these counters.
            for (int mp = 1; mp <= nf1; mp++) {
                if (!mft1[mp]) {
                    counter++;
                }
            }
            System.out.println("Unmapped Method from version 1 : " + counter);

            counter = 0;
            for (int mp = 1; mp <= nf2; mp++) {
                if (!mft2[mp]) {
                    counter++;
                }
            }
            System.out.println("Unmapped Method from version 2 : " + counter);

            // Global pass over the leftovers, ignoring names: each unclaimed old method, in id
            // order, takes the unclaimed new method with the highest similarity strictly above
            // 0.7. For example, if new method 9 scores 0.8 and new method 12 scores 0.75, old
            // method 4 maps to 9.
            for (int m = 1; m <= nf1; m++) {
                if (!mft1[m]) {
                    double maxSim = 0.7;
                    double curSim = 0;
                    int mapID1 = 0, mapID2 = 0;
                    String[] frag1;
                    frag1 = (n1.item(m - 1).getFirstChild().getTextContent().trim().split("\n"));
                    for (int n = 1; n <= nf2; n++) {
                        if (!mft2[n]) {
                            String[] frag2;
                            frag2 = (n2.item(n - 1).getFirstChild().getTextContent().trim().split("\n"));
                            curSim = ts.textSim(frag1, frag2);
                            if (curSim > maxSim) {
                                maxSim = curSim;
                                mapID1 = m;
                                mapID2 = n;
                            }
                        }
                    }

                    // When no candidate exceeded 0.7, mapID1 is still 0, so these writes touch
                    // only slot 0 and mc is not incremented.
                    map[mapID1] = mapID2;
                    if (mapID1 != 0) {
                        mc++;
                    }
                    mft1[mapID1] = true;
                    mft2[mapID2] = true;
                }
            }

            // ! MAP BLOCKS
            BlockClassifer b = new BlockClassifer();

            f3 = new File(SRC_PATH + "/" + version_name[curVer] + "_blocks_fix.xml");
            NodeList bNodList1 = null;
            try {
                bNodList1 = myUtil.getNodeList(f3);
            } catch (Exception e) {
                LOGGER.debug("Exception Occured");
                e.printStackTrace();
                return false;
            }

            System.out.println("Block.xml of version " + version_name[curVer] + "Loaded");
            // The result is keyed by method id (the key is used as an index into map and into n1),
            // and each value lists the blocks of that method.
            Map<Integer, List<Block>> b1 = b.ClassifyBlocks(n1, bNodList1);

            f3 = new File(SRC_PATH + "/" + version_name[curVer + 1] + "_blocks_fix.xml");

            NodeList bNodList2 = null;
            try {
                bNodList2 = myUtil.getNodeList(f3);
            } catch (Exception e) {
                LOGGER.debug("Exception Occured");
                e.printStackTrace();
                return false;
            }

            System.out.println("Block.xml of version " + version_name[curVer + 1] + "Loaded");
            Map<Integer, List<Block>> b2 = b.ClassifyBlocks(n2, bNodList2);

            Set s;

            // Old block pcid to new block pcid, with 0 meaning unmapped. Indexed by pcid, so block
            // pcids must lie between 1 and the block node count.
            int[] blkMap = new int[bNodList1.getLength() + 1];

            s = b1.entrySet();
            Iterator b1it = s.iterator();
            int cf;
            List<Block> bList1, bList2;
            double min, textSim;
            String[] frag1, frag2;
            int mapped;
            boolean check;

            while (b1it.hasNext()) {
                me = (Map.Entry) b1it.next();
                cf = (int) me.getKey();
                // Only methods that received a nonzero partner contribute block mappings.
                if (map[cf] != 0) {
                    bList1 = b1.get(cf);
                    bList2 = b2.get(map[cf]);
                    // Similarity above 0.9999 is treated as identical method text. Blocks are then
                    // paired purely by list position, and only when both lists exist and have
                    // equal length; otherwise continue leaves all of this method's blocks
                    // unmapped.
                    if (ts.textSim(n1.item(cf - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(map[cf] - 1).getFirstChild().getTextContent().trim().split("\n")) > 0.9999) {
                        if (bList1 == null || bList2 == null) {
                            continue;
                        }
                        if (bList1.size() != bList2.size()) {
                            continue;
                        }
                        for (int j = 0; j < bList1.size(); j++) {
                            blkMap[(bList1.get(j)).getPcid()] = ((bList2.get(j)).getPcid());
                        }
                    } else if (bList1 != null && bList2 != null) {
                        // For methods whose text changed, each old block takes the most similar
                        // block of the partner method, provided it reaches at least 0.5.
                        for (int j = 0; j < bList1.size(); j++) {
                            min = 0.5;
                            mapped = -1;
                            check = false;
                            for (int k = 0; k < bList2.size(); k++) {
                                frag1 = bNodList1.item((bList1.get(j)).getPcid() - 1).getFirstChild().getTextContent().trim().split("\n");
                                frag2 = bNodList2.item((bList2.get(k)).getPcid() - 1).getFirstChild().getTextContent().trim().split("\n");
                                textSim = ts.textSim(frag1, frag2);
                                // Ties after a first pick are broken by relative distance: the
                                // candidate whose relDis is closer to the old block's wins. With
                                // old relDis 3, a first pick at relDis 10 and a tied candidate at
                                // relDis 4, the result is 1 < 7, so the tied candidate takes over.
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
                            // No claimed flags exist at block level, so one new block can be the
                            // target of several old blocks.
                            if (mapped != -1) {
                                blkMap[((bList1.get(j)).getPcid())] = ((bList2.get(mapped)).getPcid());
                            }
                        }
                    }
                }
            }

            System.out.println("Unmapped Method from version 1 : " + counter);
            // ! scan Genealogy (block-level)

            int same = 0,
                    consistent = 0,
                    inconsistent = 0,
                    no_change = 0,
                    added = 0,
                    deleted = 0,
                    split = 0,
                    appeared = 0,
                    disappeared = 0,
                    ghost_inconst = 0;

            // Load clone classes of both versions
            CloneClassList ccl1 = new CloneClassList();
            String nicadResultFilePath1 = Configuration.getInstance().getFixedNicadResultFilePath(version_name[curVer]);
            LOGGER.info("Initializing clone class list with file " + nicadResultFilePath1);
            ccl1.initialize(new File(nicadResultFilePath1));

            // Used as clone class id to the pcids of its fragments. hmByPCID2 below answers the
            // reverse question for the newer version: which class, if any, a block pcid belongs
            // to.
            Map<Integer, List<Integer>> hmByGID1 = ccl1.getHmByGID();

            CloneClassList ccl2 = new CloneClassList();
            String nicadResultFilePath2 = Configuration.getInstance().getFixedNicadResultFilePath(version_name[curVer+1]);
            LOGGER.info("Initializing clone class list with file " + nicadResultFilePath2);
            ccl2.initialize(new File(nicadResultFilePath2));

            Map<Integer, List<Integer>> hmByGID2 = ccl2.getHmByGID();
            Map<Integer, Integer> hmByPCID2 = ccl2.getHmByPcid();

            ArrayList ccList1 = ccl1.getList();
            ArrayList ccList2 = ccl2.getList();
            Set set1 = hmByGID1.entrySet();
            Iterator it = set1.iterator();

            List<Integer> pcids;
            int mapGID[], nf[], ig, mGID, cts, cgs;


            // Opened once per pair. Any file of the same name from an earlier run is overwritten.
            BufferedWriter out1 = new BufferedWriter(new FileWriter(WRITE_PATH_MAPPINGS + "/" + version_name[curVer] + "_" + version_name[curVer + 1] + ".xml"));

            out1.write("<genealogies version1=\"" + version_name[curVer] + "\" version2=\"" + version_name[curVer + 1] + "\">");
            out1.newLine();
            String shortReportFilePath = Configuration.getInstance().getShortReportFilePath(version_name[curVer], version_name[curVer+1]);
            LOGGER.info("Writing short report to " + shortReportFilePath);
            BufferedWriter shortReport = new BufferedWriter(new FileWriter(shortReportFilePath));

            // Marks newer-version classes that some older class was mapped to. Indexed by class
            // id, so ids are expected to run from 1 to the number of classes.
            boolean[] secMapTrack = new boolean[hmByGID2.size() + 1];

            double[][] tsv;
            boolean change_check, ch_check, consistent_change_check;
            int nTSV;
            // At the first pair every old class starts its own genealogy with an id equal to its
            // class id, and nGen advances past them.
            if (curVer == 0) {
                for (int k = 1; k < hmByGID1.size() + 1; k++) {
                    srcPrevGID.put(k, k);
                    nGen++;
                }
            }
            while (it.hasNext()) {
                Map.Entry me1 = (Map.Entry) it.next();
                pcids = (ArrayList) me1.getValue();
                int cGID = (int) me1.getKey();
                // Distinct target classes reached by this class's fragments, with parallel
                // fragment counts in nf. Only 50 slots exist, so a 51st distinct target would
                // throw.
                mapGID = new int[50];
                nf = new int[50];
                ig = 0;

                int genID = 0;
                // PCID1 and PCID2 hold each fragment and its mapped block side by side. An
                // unmapped fragment has 0 in PCID2, which the text comparisons below skip.
                int PCID1[] = new int[pcids.size()];
                int PCID2[] = new int[pcids.size()];
                int pc = 0;
                int mapPCID;
                int ghost = 0;

                for (int pcid : pcids) {
                    PCID1[pc] = pcid;
                    mapPCID = blkMap[pcid];
                    PCID2[pc++] = mapPCID;

                    mGID = 0;
                    // 999999 marks a fragment whose block was mapped. If the mapped block belongs
                    // to a newer clone class, the marker is replaced by that class id. Otherwise
                    // it counts as ghost, meaning it survived but is no longer cloned. For pcids
                    // 5, 8 and 9 mapping to 12 (class 3), 0 and 20 (no class), the result is ig 1
                    // with nf[0] 1 and ghost 1.
                    if (mapPCID != 0) {
                        mGID = 999999;
                    }

                    if (hmByPCID2.get(blkMap[pcid]) != null) {
                        mGID = hmByPCID2.get(blkMap[pcid]);
                    }

                    if (mGID == 999999) {
                        ghost++;
                        mGID = 0;
                    }

                    // Linear search so each target class is counted once, with nf tallying how
                    // many fragments landed in it.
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

                String change = "", fragment = "";

                // No fragment reached any newer clone class. One surviving non-clone fragment
                // makes the class "refactored"; two or more trigger the text check below.
                if (ig == 0) {
                    change = "disappeared";
                    if (ghost > 0) {
                        change = "refactored";
                    }

                    if (ghost > 1) {
                        // check for inconsistency
                        cgs = pcids.size();

                        ch_check = false;
                        for (cts = 0; cts < cgs; cts++) {
                            if (PCID1[cts] != 0 && PCID2[cts] != 0) {
                                // A similarity below 1 on any mapped pair means that fragment's
                                // text changed.
                                if (ts.textSim(bNodList1.item(PCID1[cts] - 1).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(PCID2[cts] - 1).getFirstChild().getTextContent().trim().split("\n")) < 1) {
                                    ch_check = true;
                                    break;
                                }
                            }
                        }

                        if (!ch_check) {
                            change = "no_change";
                            no_change++;
                        } else {
                            change = "disappeared_inconsistently";
                            inconsistent++;
                            ghost_inconst++;
                        }
                    }

                    // Incremented for every class with no target, including those relabelled
                    // refactored, no_change or disappeared_inconsistently.
                    disappeared++;

                } else if (ig == 1) {
                    change = "changed";
                } else {
                    change = "splitted";
                }

                // When fragments spread over several target classes, the one holding the most
                // fragments wins. On equal counts, the class whose size is closer to this class's
                // size wins. With nf 2 and 2, target sizes 5 and 3 and own size 3, the second
                // target is chosen.
                if (ig > 1) { // splitted
                    // select the correct clone group..
                    // (1) highest no. of fragments, (2) closest no. of fragments.
                    int sizeMe = hmByGID1.get(me1.getKey()).size();
                    int maxFrag = 0, selected = 0;
                    for (int select = 0; select < ig; select++) {
                        if (maxFrag < nf[select]) {
                            selected = select;
                            maxFrag = nf[select];
                        } else if (maxFrag == nf[select] && Math.abs(hmByGID2.get(new Integer(mapGID[select])).size() - sizeMe) < Math.abs(hmByGID2.get(new Integer(mapGID[selected])).size() - sizeMe)) {
                            selected = select;
                        }
                    }
                    // Collapsing to a single target means only that class is written and reported.
                    // The other targets stay unmarked in secMapTrack unless another class claims
                    // them.
                    mapGID[0] = mapGID[selected];
                    secMapTrack[mapGID[0]] = true;
                    ig = 1;

                }
                if (ig == 1) {
                    secMapTrack[mapGID[0]] = true;
                    // Compares fragment counts of the old class and its target to label fragments
                    // as same, added or deleted.
                    if ((hmByGID1.get(me1.getKey()).size() == (hmByGID2.get(new Integer(mapGID[0])).size()))) {
                        fragment = "same";
                        same++;
                    } else if ((hmByGID1.get(me1.getKey()).size()) < (hmByGID2.get(new Integer(mapGID[0])).size())) {
                        fragment = "added";
                        added++;
                    } else if (hmByGID1.get(me1.getKey()).size() > ((hmByGID2.get(new Integer(mapGID[0])).size()))) {
                        fragment = "deleted";
                        deleted++;
                    }
                }
                // check for consistency
                if (ig == 1) {
                        change_check = false;
                        cgs = pcids.size();
                        tsv = new double[cgs][2];
                        nTSV = 0;

                        ch_check = false;
                        // Looks for any mapped fragment pair whose text is not identical. If none
                        // is found, the class is recorded as no_change.
                        for (cts = 0; cts < cgs; cts++) {
                            if (PCID1[cts] != 0 && PCID2[cts] != 0) {
                                if (ts.textSim(bNodList1.item(PCID1[cts] - 1).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(PCID2[cts] - 1).getFirstChild().getTextContent().trim().split("\n")) < 1) {
                                    ch_check = true;
                                    break;
                                }
                            }                          
                        }

                        if (!ch_check) {
                            change = "no_change";
                            no_change++;
                        }else{                            
                    
                            // One textSimPattern result per mapped pair replaces the preallocated
                            // rows. nTSV counts them and is at least 1 here, because some pair
                            // differed.
                            for (cts = 0; cts < cgs; cts++) {
                                if (PCID1[cts] != 0 && PCID2[cts] != 0) {
                                    tsv[nTSV++] = ts.textSimPattern(bNodList1.item(PCID1[cts] - 1).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(PCID2[cts] - 1).getFirstChild().getTextContent().trim().split("\n"));
                                }
                            }
                        


                            // Exact double comparisons. If the first values differ between any
                            // consecutive pairs the change is inconsistent; otherwise the second
                            // values decide. A single mapped pair has nothing to compare and
                            // yields consistent_change.
                            for (cts = 1; cts < nTSV; cts++) {
                                if (tsv[cts - 1][0] != tsv[cts][0]) {
                                    change_check = true;
                                    break;
                                }
                            }
                            if (!change_check) {
                                consistent_change_check = true;
                                for (cts = 1; cts < nTSV; cts++) {
                                    if (tsv[cts - 1][1] != tsv[cts][1]) {
                                        consistent_change_check = false;
                                        break;
                                    }
                                }
                                if (consistent_change_check) {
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
                }

                CloneClass cc1, cc2;
                Clone c1, c2;
                ArrayList cList1, cList;

                // Class lists are indexed by id minus one, so class ids must be 1-based and stored
                // in id order.
                cc1 = (CloneClass) ccList1.get(cGID - 1);
                cList1 = cc1.getCloneList();
                // Classes with no target keep genealogy id 0 in the XML output.
                if (ig > 0) {
                    genID = cGID;
                }
                if (change.equals("no_change_true")) {
                    shortReport.write(cGID + " " + 1 + " ");
                    shortReport.write(mapGID[0] + " " + change + " " + fragment + "n/a");
                    shortReport.newLine();
                } else {
                    // Line format is class id, target count, the target ids, change label, then
                    // fragment label. For example, "7 1 3 consistent_change same"; for a class
                    // with no target the fragment label is empty.
                    shortReport.write(cGID + " " + ig + " ");
                    for (int mappedGen = 0; mappedGen < ig; mappedGen++) {
                        shortReport.write(mapGID[mappedGen] + " ");
                    }
                    shortReport.write(change + " " + fragment);
                    shortReport.newLine();
                }

                // write to xml
                out1.write("<genealogy gid=\"" + genID + "\" clone_group=\"" + change + "\" fragment=\"" + fragment + "\">");
                out1.newLine();
                out1.write("<class id=\"" + cGID + "\" nlines=\"" + cc1.getNlines() + "\" nfragments=\"" + cc1.getNfragments() + "\">");
                out1.newLine();

                for (int k = 0; k < cList1.size(); k++) {
                    c1 = (Clone) cList1.get(k);
                    out1.write("<source file=\"" + c1.getSourcePath() + "\" startline=\"" + c1.getStratLine() + "\" endline=\"" + c1.getEndLine() + "\" pcid=\"" + c1.getPcid() + "\"></source>");
                    out1.newLine();
                    // endsWith matches both consistent_change and inconsistent_change, so fragment
                    // text is dumped for either, escaped, inside the class element.
                    if (change.endsWith("consistent_change")) {
                        frag1 = bNodList1.item(c1.getPcid() - 1).getFirstChild().getTextContent().trim().split("\n");
                        for (int p = 0; p < frag1.length; p++) {
                            out1.write(FixXMLData.escape(frag1[p]));
                            out1.newLine();
                        }
                    }
                }
                out1.write("</class>");
                out1.newLine();

                // After the collapse above, ig is 0 or 1, so at most one target class is written
                // per genealogy.
                for (int mappedGen = 0; mappedGen < ig; mappedGen++) {

                    cc2 = (CloneClass) ccList2.get(mapGID[mappedGen] - 1);
                    cList = cc2.getCloneList();

                    out1.write("<class id=\"" + cc2.getId() + "\" nlines=\"" + cc2.getNlines() + "\" nfragments=\"" + cc2.getNfragments() + "\">");
                    out1.newLine();
                    for (int k = 0; k < cList.size(); k++) {
                        c2 = (Clone) cList.get(k);
                        out1.write("<source file=\"" + c2.getSourcePath() + "\" startline=\"" + c2.getStratLine() + "\" endline=\"" + c2.getEndLine() + "\" pcid=\"" + c2.getPcid() + "\"></source>");
                        out1.newLine();
                        // The newer fragment text is read from the newer block list, using the
                        // newer clone's pcid.
                        if (change.endsWith("consistent_change")) {
                            frag1 = bNodList2.item(c2.getPcid() - 1).getFirstChild().getTextContent().trim().split("\n");
                            for (int p = 0; p < frag1.length; p++) {
                                out1.write(FixXMLData.escape(frag1[p]));
                                out1.newLine();
                            }
                        }
                    }
                    out1.write("</class>");
                    out1.newLine();

                    // The target class inherits the genealogy id of the older class. Without an
                    // entry for cGID, the target gets no genealogy id from this class.
                    if (srcPrevGID.get(new Integer(cGID)) != null) {
                        srcCurGID.put(cc2.getId(), srcPrevGID.get(new Integer(cGID)));
                    }

                }

                out1.write("</genealogy>");
                out1.newLine();
            }

            // clone classes of version 2 that were not mapped from version 1
            for (int k = 1; k < secMapTrack.length; k++) {
                if (secMapTrack[k] == false) {
                    appeared++;
                    CloneClass cc2 = (CloneClass) ccList2.get(k - 1);
                    ArrayList cList = cc2.getCloneList();
                    out1.write("<genealogy gid=\"0\" clone_type=\"1\" clone_group=\"appeared\" fragment=\"n/a\">");
                    out1.newLine();
                    out1.write("<class id=\"" + cc2.getId() + "\" nlines=\"" + cc2.getNlines() + "\" nfragments=\"" + cc2.getNfragments() + "\">");
                    out1.newLine();

                    for (int l = 0; l < cList.size(); l++) {
                        Clone c2 = (Clone) cList.get(l);
                        out1.write("<source file=\"" + c2.getSourcePath() + "\" startline=\"" + c2.getStratLine() + "\" endline=\"" + c2.getEndLine() + "\" pcid=\"" + c2.getPcid() + "\"></source>");
                        out1.newLine();
                    }
                    shortReport.write(0 + " " + 1 + " " + cc2.getId());
                    shortReport.write(" " + "appeared" + " n/a");
                    shortReport.newLine();

                    out1.write("</class>");
                    out1.newLine();
                    out1.write("</genealogy>");
                    out1.newLine();
                    // Each appeared class starts a new genealogy, taking the next free id.
                    srcCurGID.put(cc2.getId(), nGen);
                    nGen++;
                }
            }
            out1.write("</genealogies>");
            out1.close();
            shortReport.close();
            // The newer version becomes the older one for the next pair, so genealogy ids follow
            // classes from pair to pair.
            srcPrevGID = srcCurGID;

        }
        // Reached only after every pair has written both its XML file and its short report.
        return true;
    }
}
