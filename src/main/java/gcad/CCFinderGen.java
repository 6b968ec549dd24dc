/*
 * Maps each version's methods, then its code blocks, then its clone classes onto the next version
 * for each consecutive pair of version names, and writes the results as report files in the source
 * directory. mapBlock handles one pair in a fixed order: method mapping from the methods listings
 * and functions XML, the unmapped and name-change reports, block mapping inside mapped method
 * pairs, then clone-class genealogy classification and a summary. Method and block ids are 1-based
 * positions in the XML source lists, so every id array reserves slot 0, which stands for no
 * partner. generateReport turns a finished id array into an HTML link list and a plain pairs file,
 * using the SRC_PATH field that mapBlock sets first. Genealogy ids pass from one pair to the next
 * through a map keyed by clone-class id.
 */
package gcad;

import gcad.config.Configuration;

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

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tracks methods, blocks and clone classes across the versions listed in version.txt, under the
 * source directory of the configuration. For each consecutive pair it writes mapping, unmapped,
 * name-change, genealogy and summary reports.
 */
public class CCFinderGen {

    /**
     * Base directory for every input and output path; mapBlock reassigns it at the start of each
     * call, and generateReport builds both of its file names from it, so generateReport is only
     * meaningful after mapBlock has set it.
     */
    String SRC_PATH = ""; //Source path ...

    /**
     * Runs the full comparison for each consecutive version pair; the rename parameter is never
     * read. When an input is missing it shows a dialog on frame and returns at once, and reports
     * already written for earlier pairs stay on disk. The elapsed time reported for each pair is
     * measured from the start of this call, so it grows from pair to pair.
     */
    public void mapBlock(JFrame frame, String rename) throws IOException {
        long startTime = System.currentTimeMillis();
        // Holds at most Configuration.MAX_VERSIONS names; a longer list overflows the array, the
        // exception falls into the catch below, and the user sees the same missing-file message as
        // for an absent list.
        String[] versionNames = new String[Configuration.MAX_VERSIONS];
        int nVersion = 0;
        String line = "";
        // The source directory is the base directory for every input and output file.
        SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();
        //version file open...
        try {
            // If version.txt is missing, the dialog says so and nothing is processed. At most
            // 1000 names fit.
            BufferedReader reader = new BufferedReader(new FileReader(Configuration.getInstance().getVersionsListFilePath()));
            line = "";
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                // Each line, blank ones included, becomes one version name in file order, and that
                // order alone decides which versions are compared with each other.
                versionNames[nVersion++] = line;
            }
            reader.close();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, "Version File is not found!");
            return;
        }

        // Links a clone-class id of the older version in the current pair to its genealogy id; at
        // the end of each pair it is replaced by the map built during that pair.
        Map<Integer, Integer> srcPrevGID = new HashMap<Integer, Integer>();
        // Next free genealogy id; after the seeding for the first pair it sits one past the number
        // of first-version clone classes, and each appeared class takes the current value and
        // advances it.
        int nGen = 1; //genealogy id

        // With fewer than two version names the body never runs and only the success dialog
        // appears.
        for (int curVer = 0; curVer < nVersion - 1; curVer++) {
            System.out.println("Running " + versionNames[curVer] + "--->" + versionNames[curVer + 1]);
            // Each functions_fix.xml holds one source element per method; a method id n is read as
            // the element at position n-1 of that list.
            File fileName1 = new File(SRC_PATH + "/" + versionNames[curVer] + "_functions_fix.xml");
            File fileName2 = new File(SRC_PATH + "/" + versionNames[curVer + 1] + "_functions_fix.xml");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            NodeList n1 = null;
            NodeList n2 = null;

            // setFeature throws when the parser implementation does not support a feature, and
            // that too ends in the pre-process dialog below and abandons all remaining pairs.
            try {
                // do not resolve external entities or DTDs
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                
                Document doc = db.parse(fileName1);
                // normalize merges adjacent text nodes in the tree, so the first child of a source
                // element later yields its text in one piece instead of a split fragment.
                doc.getDocumentElement().normalize();

                Element root = doc.getDocumentElement();
                // The list is in document order, and the rest of the method treats position n-1 as
                // method id n.
                n1 = root.getElementsByTagName("source");

                // The same builder parses the second file; a failure in either parse stops every
                // remaining pair.
                doc = db.parse(fileName2);
                doc.getDocumentElement().normalize();
                root = doc.getDocumentElement();

                n2 = root.getElementsByTagName("source");
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(frame, "Please Pre-process first !!!");
                return;
            }

            //Previous version is being processed...




            int map[] = new int[n1.getLength() + 1]; //current node is being mapped to this node
            int mc = 1;

            // Collects, for each version-2 clone-class id, the genealogy id it inherits from its
            // version-1 class or receives fresh when it appears; it becomes srcPrevGID for the
            // next pair.
            Map<Integer, Integer> srcCurGID = new HashMap<Integer, Integer>(); //previous id = current id

            ///////// for snippet mapping /////////////
            mc = 1;
            // One calculator serves every text comparison of this pair: the method fallbacks, the
            // name-change pass, both block passes and the change-pattern checks.
            TextSimilarityCalculator ts = new TextSimilarityCalculator();

            BufferedReader reader = null;
            try {
                // Each version's methods listing lives at
                // <version>_functions/<version>_methods.txt; if it cannot be opened the dialog
                // appears and this pair and all later ones are abandoned.
                reader = new BufferedReader(new FileReader(SRC_PATH + "/" + versionNames[curVer] + "_functions/" + versionNames[curVer] + "_methods.txt"));
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(frame, "Please Pre-process first !!!");
                return;
            }
            line = "";
            // Groups methods by name so that only same-named methods compete in the first matching
            // stage; each entry is the method id followed by at least four location tokens.
            Map<String, List<String>> m1 = new HashMap<String, List<String>>(); //fnName -> [fNID PID ...]
            int counter = 0;
            while ((line = reader.readLine()) != null) {
                counter++;
                StringTokenizer st = new StringTokenizer(line);
                // Line layout: an ignored first token, the method id, the method name, then a
                // count from which two is subtracted to give the number of location tokens that
                // follow; for example "x 7 foo 4 A.java pkg" gives nDir 2 and item "7 A.java pkg".
                st.nextToken();
                String fid = st.nextToken();
                String fnName = st.nextToken();
                int nDir = Integer.parseInt(st.nextToken()) - 2;
                String item = fid;
                for (int i = 0; i < nDir; i++) {
                    item += " " + st.nextToken();
                }
                // Pads with X up to four location tokens so that later parsing can always read a
                // file, package and parent-package token; the example above becomes "7 A.java pkg
                // X X", and two entries padded at the same place compare equal as paths.
                if (nDir < 4) {
                    for (; nDir < 4; nDir++) {
                        item += " X";
                    }
                }
                // Repeated names collect in one list in listing order, which is the order the
                // matching stages try them.
                if (m1.containsKey(fnName)) {
                    List<String> items = m1.get(fnName);
                    items.add(item);
                    m1.put(fnName, items);
                } else {
                    List<String> items = new ArrayList<String>();
                    items.add(item);
                    m1.put(fnName, items);
                }
            }
            reader.close();
            // nf1 counts listing lines and sizes mft1, so each method id in the listing has to be
            // at most this count.
            int nf1 = counter;

            System.out.println("Method # " + counter);
            //Second version is being processed...
            System.out.println("Starting second version");

            try {
                reader = new BufferedReader(new FileReader(SRC_PATH + "/" + versionNames[curVer + 1] + "_functions/" + versionNames[curVer + 1] + "_methods.txt"));
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(frame, "Please Pre-process first !!!");
                return;
            }

            line = "";
            Map<String, List<String>> m2 = new HashMap<String, List<String>>();
            counter = 0;
            // The second version's listing is parsed exactly like the first, into m2.
            while ((line = reader.readLine()) != null) {
                counter++;
                StringTokenizer st = new StringTokenizer(line);
                st.nextToken();
                String fid = st.nextToken();
                String fnName = st.nextToken();
                int nDir = Integer.parseInt(st.nextToken()) - 2;
                String item = fid;
                for (int i = 0; i < nDir; i++) {
                    item += " " + st.nextToken();
                }
                if (nDir < 4) {
                    for (; nDir < 4; nDir++) {
                        item += " X";
                    }
                }
                if (m2.containsKey(fnName)) {
                    List<String> items = m2.get(fnName);
                    items.add(item);
                    m2.put(fnName, items);
                } else {
                    List<String> items = new ArrayList<String>();
                    items.add(item);
                    m2.put(fnName, items);
                }
            }
            reader.close();

            // Sizes mft2 the same way nf1 sizes mft1.
            int nf2 = counter;
            System.out.println("Method # " + counter);

            //generate map
            Set set = m1.entrySet();
            Iterator entryIt = set.iterator();
            int sameMethod = 0; //same method in both version
            // mft1 and mft2 flag ids already paired; the cascade below skips flagged version-2
            // ids, so a version-2 method taken for one source is kept out of later candidate sets
            // within this name.
            boolean mft1[] = new boolean[nf1 + 1]; //method found true for file 1
            boolean mft2[] = new boolean[nf2 + 1]; //method found true for file 2
            while (entryIt.hasNext()) {
                Map.Entry me = (Map.Entry) entryIt.next();
                if (m2.containsKey(me.getKey())) {
                    //mapping operation here
                    List<String> candidate1 = m1.get(me.getKey());
                    int sizePt1 = candidate1.size();
                    sameMethod += sizePt1;
                    int id1[] = new int[sizePt1]; // fileID
                    String fN1[] = new String[sizePt1]; //fileName
                    String pN1[] = new String[sizePt1]; //pacakage name
                    String ppN1[] = new String[sizePt1]; // parent package name
                    String path1[] = new String[sizePt1];
                    int t1 = 0;
                    // path keeps everything after the id, leading space included, so two paths are
                    // equal only when every location token, padding included, matches; the first
                    // three tokens after the id are read as file, package and parent package.
                    for (String s : candidate1) {
                        int ind = s.indexOf(' ');
                        path1[t1] = s.substring(ind);
                        StringTokenizer pt = new StringTokenizer(s);
                        id1[t1] = Integer.parseInt(pt.nextToken());
                        fN1[t1] = pt.nextToken();
                        pN1[t1] = pt.nextToken();
                        ppN1[t1++] = pt.nextToken();
                    }

                    List<String> candidate2 = m2.get(me.getKey());
                    int sizePt2 = candidate2.size();
                    int id2[] = new int[sizePt2]; //fileID
                    String fN2[] = new String[sizePt2]; //fileName
                    String pN2[] = new String[sizePt2]; //pacakage name
                    String ppN2[] = new String[sizePt2]; // parent package name
                    String path2[] = new String[sizePt2];
                    int t2 = 0;
                    for (String s : candidate2) {

                        int ind = s.indexOf(' ');
                        path2[t2] = s.substring(ind);
                        StringTokenizer pt = new StringTokenizer(s);
                        id2[t2] = Integer.parseInt(pt.nextToken());
                        fN2[t2] = pt.nextToken();
                        pN2[t2] = pt.nextToken();
                        ppN2[t2++] = pt.nextToken();
                    }

                    // A name held by exactly one method in each version is paired outright,
                    // without comparing locations or text.
                    if (t1 == 1 && t2 == 1) { //unique method found in both version
                        //mapping
                        int sid1 = id1[0];
                        int sid2 = id2[0];
                        map[sid1] = sid2;
                        mc++;
                        mft1[sid1] = true;
                        mft2[sid2] = true;
                        continue;
                    }

                    // Stage one gives each version-1 method the first still-free version-2 method
                    // with an identical path; mapFound counts these, so a value below t1 means
                    // some methods of this name are still unpaired.
                    int mapFound = 0;
                    for (int m = 0; m < t1; m++) {
                        for (int n = 0; n < t2; n++) {

                            // break keeps each version-1 method to one partner, and the mft2 check
                            // stops a second source with the same path from taking the same
                            // version-2 method.
                            if (path1[m].equals(path2[n]) && !mft2[id2[n]]) {
                                //mapping
                                map[id1[m]] = id2[n];
                                mft1[id1[m]] = true;
                                mft2[id2[n]] = true;
                                mapFound++;
                                break;
                            }
                        }
                    }


                    // Each still-unpaired version-1 method then narrows the free version-2
                    // candidates by file name, then package, then parent package; whenever exactly
                    // one candidate survives a filter it is paired, and when none survives, text
                    // similarity among the previous filter's survivors decides.
                    if (mapFound < t1) {
                        //more than one method doesn't has same path
                        for (int m = 0; m < t1; m++) {
                            if (mft1[id1[m]]) {
                                continue;
                            } //not mapped
                            else {
                                //no previous mapping exists
                                //partially mapped, means unique method is there, only partial path matching happened
                                //now we will try to map based on same file name, package name and parent package name

                                int sameFile = 0;
                                // sF marks the candidates sharing the file name; the later filters
                                // require it, so each narrowing can only shrink the set.
                                boolean sF[] = new boolean[t2]; // same file flag
                                int sameFileID1 = 0;
                                int sameFileID2 = 0;
                                // sameFileID1 and sameFileID2 keep the last match found, which is
                                // the only one when the count ends at 1.
                                for (int n = 0; n < t2; n++) {
                                    if (!mft2[id2[n]]) {
                                        //not mapped

                                        if (fN1[m].equals(fN2[n])) {
                                            /* there is no point to consider the different positions of the
                                            file in the two paths*/
                                            //same file found
                                            sameFileID1 = id1[m];
                                            sameFileID2 = id2[n];
                                            sameFile++;
                                            sF[n] = true;
                                        }
                                    }
                                }

                                // With a single file-name match the pair is fixed; for example,
                                // two free candidates in B.java and one in A.java give the A.java
                                // one to a source in A.java.
                                if (sameFile == 1) {
                                    //mapping

                                    map[sameFileID1] = sameFileID2;
                                    if (sameFileID1 != 0) {
                                        mc++;
                                    }
                                    mft1[sameFileID1] = true;
                                    mft2[sameFileID2] = true;

                                } else if (sameFile == 0) {
                                    //no file matching found;
                                    //try line matching

                                    double maxSim = 0.4;
                                    double curSim = 0;
                                    int mapID1 = id1[m];
                                    int mapID2 = 0;
                                    for (int n = 0; n < t2; n++) {
                                        int PCID2 = id2[n];
                                        if (mft2[PCID2]) {
                                            continue;
                                        }
                                        // Methods are compared line by line: each side is its
                                        // source element's first child text, trimmed and split at
                                        // newlines, taken from list position id minus one.
                                        curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));
                                        if (curSim > maxSim) {
                                            maxSim = curSim;
                                            mapID2 = PCID2;
                                        }
                                    } //end for

                                    //maximum Similarity ID2 is found
                                    map[mapID1] = mapID2;
                                    if (mapID1 != 0) {
                                        mc++;
                                    }

                                    // Left unflagged when nothing beat 0.4, for the unmapped
                                    // report and the name-change pass.
                                    mft1[mapID1] = mapID2 != 0;
                                    mft2[mapID2] = true;

                                } else if (sameFile > 1) {
                                    //more than one file has same name
                                    //check if same package exists

                                    int samePackage = 0;
                                    // sP marks the free candidates that share both the file and
                                    // the package name.
                                    boolean sP[] = new boolean[t2];
                                    sameFileID1 = 0;
                                    sameFileID2 = 0;
                                    for (int n = 0; n < t2; n++) {
                                        if (mft2[id2[n]]) {
                                            continue;
                                        } //already mapped
                                        else {
                                            // A package match counts only together with a
                                            // file-name match, so a same-package method in another
                                            // file is ignored here.
                                            if (pN1[m].equals(pN2[n]) && sF[n]) {

                                                sameFileID1 = id1[m];
                                                sameFileID2 = id2[n];
                                                samePackage++;
                                                sP[n] = true;
                                            }
                                        }

                                    }

                                    // For example, two free A.java candidates, one in package p
                                    // and one in q, give the p one to a source in p.
                                    if (samePackage == 1) {
                                        //mapping
                                        map[sameFileID1] = sameFileID2;
                                        mc++;
                                        mft1[sameFileID1] = true;
                                        mft2[sameFileID2] = true;

                                    } else if (samePackage == 0) {
                                        //no package  name matching found
                                        //try line matching

                                        double maxSim = 0.0;
                                        double curSim = 0;
                                        int mapID1 = id1[m];
                                        int mapID2 = 0;
                                        for (int n = 0; n < t2; n++) {
                                            int PCID2 = id2[n];
                                            if (mft2[PCID2] || !sF[n]) {
                                                continue;
                                            }
                                            curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));
                                            if (curSim > maxSim) {
                                                maxSim = curSim;
                                                mapID2 = PCID2;
                                            }
                                        }

                                        //maximum Similarity ID2 is found
                                        map[mapID1] = mapID2;
                                        if (mapID1 != 0) {
                                            mc++;
                                        }

                                        mft1[mapID1] = true;
                                        mft2[mapID2] = true;
                                    } else if (samePackage > 1) {
                                        //more than one method have same name, file name, package name
                                        //lets check if same parent package exists

                                        int sameParPackage = 0;
                                        // sPP marks the free candidates that match file, package
                                        // and parent package together.
                                        boolean sPP[] = new boolean[t2];
                                        sameFileID1 = 0;
                                        sameFileID2 = 0;

                                        for (int n = 0; n < t2; n++) {
                                            if (mft2[id2[n]]) {
                                                continue;
                                            } //already mapped
                                            else {
                                                if (ppN1[m].equals(ppN2[n]) && sF[n] && sP[n]) {
                                                    sameFileID1 = id1[m];
                                                    sameFileID2 = id2[n];
                                                    sameParPackage++;
                                                    sPP[n] = true;
                                                }
                                            }
                                        }

                                        // A single candidate matching all three location names is
                                        // paired without any text comparison.
                                        if (sameParPackage == 1) {
                                            //mapping
                                            map[sameFileID1] = sameFileID2;
                                            mc++;
                                            mft1[sameFileID1] = true;
                                            mft2[sameFileID2] = true;
                                        } else if (sameParPackage == 0) {
                                            //no parent package name matching found
                                            //try line matching

                                            double maxSim = 0.0;
                                            double curSim = 0;
                                            int mapID1 = id1[m];
                                            int mapID2 = 0;
                                            for (int n = 0; n < t2; n++) {
                                                int PCID2 = id2[n];
                                                if (mft2[PCID2] || !sF[n] || !sP[n]) {
                                                    continue;
                                                }
                                                curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));
                                                if (curSim > maxSim) {
                                                    maxSim = curSim;
                                                    mapID2 = PCID2;
                                                }
                                            }

                                            //maximum Similarity ID2 is found
                                            map[mapID1] = mapID2;
                                            if (mapID1 != 0) {
                                                mc++;
                                            }

                                            mft1[mapID1] = true;
                                            mft2[mapID2] = true;
                                        } else if (sameParPackage > 1) {

                                            //more than one method have same name, file name, package name, parent package name
                                            //line matching will decide the map

                                            double maxSim = 0.0;
                                            double curSim = 0;
                                            int mapID1 = id1[m];
                                            int mapID2 = 0;
                                            for (int n = 0; n < t2; n++) {
                                                int PCID2 = id2[n];
                                                if (mft2[PCID2] || !sF[n] || !sP[n] || !sPP[n]) {
                                                    continue;
                                                }
                                                curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));
                                                if (curSim > maxSim) {
                                                    maxSim = curSim;
                                                    mapID2 = PCID2;
                                                }
                                            }

                                            //maximum Similarity ID2 is found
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

            //methods with unique names in both version has been mapped
            //Now check the unmapped methods
            BufferedWriter unMappedReportv1 = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "unmapped_report_" + versionNames[curVer] + ".txt"));
            counter = 0;
            // Lists, one per line, each version-1 id left unflagged by the name-based stages; it
            // is written before the name-change pass, so it also holds methods that get paired
            // there.
            for (int mp = 1; mp <= nf1; mp++) {
                if (!mft1[mp]) {
                    unMappedReportv1.write("" + mp);
                    unMappedReportv1.newLine();
                    counter++;
                }
            }
            unMappedReportv1.close();
            System.out.println("Unmapped Method from version 1 : " + counter);

            //lets check unmapped methods in second version
            counter = 0;
            // Same report for version 2, written from mft2 before the name-change pass as well.
            BufferedWriter unMappedReportv2 = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "unmapped_report_" + versionNames[curVer + 1] + ".txt"));
            for (int mp = 1; mp <= nf2; mp++) {
                if (!mft2[mp]) {
                    unMappedReportv2.write("" + mp);
                    unMappedReportv2.newLine();
                    counter++;
                }
            }
            unMappedReportv2.close();
            System.out.println("Unmapped Method from version 2 : " + counter);

            //Mapping Unmapped methods
            //For methods having name changed
            BufferedWriter nameChangedReport = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "Name_changed_" + versionNames[curVer] + "_" + versionNames[curVer + 1] + ".html"));
            nameChangedReport.write("<pre>");
            for (int m = 1; m <= nf1; m++) {
                if (mft1[m]) {
                    continue;
                } else {

                    // Each version-1 method starts again from 0.7, and a version-2 method taken by
                    // an earlier one is skipped because mft2 is set at the end of each iteration,
                    // so the outcome depends on id order.
                    double maxSim = 0.7;
                    double curSim = 0;
                    // When nothing beats 0.7 both ids stay 0: the report gets a line linking 0 to
                    // 0, and the writes to map, mft1 and mft2 touch only slot 0, leaving map[m] as
                    // it was.
                    int mapID1 = 0;
                    int mapID2 = 0;
                    // The version-1 text is split once and reused against every candidate.
                    String frag1[] = n1.item(m - 1).getFirstChild().getTextContent().trim().split("\n");
                    for (int n = 1; n <= nf2; n++) {
                        if (mft2[n]) {
                            continue;
                        } else {
                            String frag2[] = n2.item(n - 1).getFirstChild().getTextContent().trim().split("\n");
                            curSim = ts.textSim(frag1, frag2);
                            if (curSim > maxSim) {
                                maxSim = curSim;
                                mapID1 = m;
                                mapID2 = n;
                            }
                        }

                    }

                    // Each line links the two method files <version>_functions/<id>.java through
                    // file URLs, separated by a tab and a space.
                    nameChangedReport.write("<a href=\"file://" + SRC_PATH + "/" + versionNames[curVer] + "_functions/" + mapID1 + ".java\">" + mapID1 + "</a>\t");
                    nameChangedReport.write(" ");
                    nameChangedReport.write("<a href=\"file://" + SRC_PATH + "/" + versionNames[curVer + 1] + "_functions/" + mapID2 + ".java\">" + mapID2 + "</a>\t");
                    nameChangedReport.newLine();
                    map[mapID1] = mapID2;
                    if (mapID1 != 0) {
                        mc++;
                    }
                    mft1[mapID1] = true;
                    mft2[mapID2] = true;
                }
            }

            // The method map is final here: the report lists every version-1 id from 1 up to n1's
            // length with its partner or 0.
            generateReport(map, versionNames[curVer], versionNames[curVer + 1], "functions");

            //lets prepare block maps now
            //load all block from version[curVer]
            BlockClassiferCC classifier = new BlockClassiferCC();
            File bFileName1 = new File(SRC_PATH + "/" + versionNames[curVer] + "-cc_blocks_fix.xml");

            dbf = DocumentBuilderFactory.newInstance();
            NodeList bNodList1 = null;
            try {
                // do not resolve external entities or DTDs
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(bFileName1);
                doc.getDocumentElement().normalize();

                Element root = doc.getDocumentElement();
                bNodList1 = root.getElementsByTagName("source");
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(frame, "Please Pre-process first !!!");
                return;
            }

            // The result is keyed by values that index map below, that is version-1 method ids,
            // each holding that method's blocks; a block's pcid is its 1-based position in
            // bNodList1.
            Map<Integer, List<Block>> b1 = classifier.ClassifyBlocks(n1, bNodList1, frame);

            //load all blocks from version[curVer+1]
            File bFileName2 = new File(SRC_PATH + "/" + versionNames[curVer + 1] + "-cc_blocks_fix.xml");

            dbf = DocumentBuilderFactory.newInstance();

            NodeList bNodList2 = null;
            try {
                // do not resolve external entities or DTDs
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(bFileName2);
                doc.getDocumentElement().normalize();

                Element root = doc.getDocumentElement();
                bNodList2 = root.getElementsByTagName("source");
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(frame, "Please Pre-process first !!!");
                return;
            }

            Map<Integer, List<Block>> b2 = classifier.ClassifyBlocks(n2, bNodList2, frame);

            //map blocks

            int blkMap[] = new int[bNodList1.getLength() + 1];
            System.out.println(b1);
            System.out.println(b2);

            set = b1.entrySet();
            Iterator blockIt = set.iterator();
            System.out.println("Number of blocks : " + blkMap.length);
            // tracker1 and tracker2 flag blocks already paired in each version; the first pass
            // only records them, the second pass honours both.
            boolean tracker1[] = new boolean[bNodList1.getLength() + 1];
            boolean tracker2[] = new boolean[bNodList2.getLength() + 1];

            while (blockIt.hasNext()) {
                Map.Entry me = (Map.Entry) blockIt.next();
                int cf = (Integer) me.getKey();
                // Blocks of a method without a partner are left to the second pass, which ignores
                // method boundaries.
                if (map[cf] != 0) {
                    List<Block> bList1 = b1.get(cf);
                    List<Block> bList2 = b2.get(map[cf]);
                    System.out.println(cf + "----------->" + map[cf]);
                    System.out.println(bList1 + "--->" + bList2);
                    // b2.get returns null when the partner method has no blocks, and the pair is
                    // then skipped.
                    if (bList1 != null && bList2 != null) {
                        System.out.println(bList1.size() + "--->" + bList2.size());
                        for (int j = 0; j < bList1.size(); j++) {
                            // min restarts at 0.6 for each source block and rises to the best
                            // score seen, so a later candidate must at least equal it.
                            double min = 0.6;
                            int mapped = -1;
                            for (int k = 0; k < bList2.size(); k++) {
                                double textSim = ts.textSim(bNodList1.item(bList1.get(j).getPcid() - 1).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(bList2.get(k).getPcid() - 1).getFirstChild().getTextContent().trim().split("\n"));

                                // The best score of at least 0.6 wins; of equally scoring
                                // candidates the one whose offset in its method is closer to the
                                // source block's is kept, the earlier on a tie. tracker2 is not
                                // consulted in this pass, so one version-2 block can receive
                                // several sources.
                                if (textSim > min || mapped == -1 && textSim >= min) {
                                    min = textSim;
                                    mapped = k;
                                    continue;
                                } else if (textSim == min) {
                                    if (Math.abs(bList1.get(j).getRelDis() - (bList2.get(k)).getRelDis()) < Math.abs(bList1.get(j).getRelDis() - (bList2.get(mapped)).getRelDis())) {
                                        mapped = k;
                                    }
                                }
                            }
                            // A block whose best score stays below 0.6 gets 0 here and can still
                            // be matched in the second pass.
                            if (mapped == -1) {
                                //no match for bList1.get(j)
                                blkMap[bList1.get(j).getPcid()] = 0;
                            } else {
                                System.out.println(bList1.get(j).getPcid() + "(" + cf + ")" + "----->" + bList2.get(mapped).getPcid() + "(" + map[cf] + ")");
                                blkMap[bList1.get(j).getPcid()] = bList2.get(mapped).getPcid();
                                tracker1[bList1.get(j).getPcid()] = true;
                                tracker2[bList2.get(mapped).getPcid()] = true;
                            }

                        }
                    }
                }

            }

            //lowering the value of textdistance and relative distance
            int mappedC = 0;
            // mappedC counts unflagged slots of tracker1, slot 0 included, and is only printed.
            for (int t = 0; t < tracker1.length; t++) {
                if (tracker1[t] == false) {
                    mappedC++;
                }
            }

            System.out.println("not Passed" + mappedC);
            // Second pass for blocks still unmatched: any free version-2 block in a file with the
            // same last path segment is a candidate, whatever its method, and the highest score of
            // at least 0.5 wins, a later candidate replacing an earlier one on an equal score.
            for (int bm = 0; bm < bNodList1.getLength(); bm++) {
                if (!tracker1[bm + 1]) {
                    int mapped = -1;
                    double min = 0.5;
                    for (int k = 0; k < bNodList2.getLength(); k++) {
                        // The file attribute is split at slashes and only the last segment is
                        // compared, so a/Foo.java and b/Foo.java count as the same file.
                        String s1[] = bNodList1.item(bm).getAttributes().getNamedItem("file").getNodeValue().split("/");
                        String s2[] = bNodList2.item(k).getAttributes().getNamedItem("file").getNodeValue().split("/");

                        if (!tracker2[k + 1] && s1[s1.length - 1].equals(s2[s2.length - 1])) {
                            double textSim = ts.textSim(bNodList1.item(bm).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(k).getFirstChild().getTextContent().trim().split("\n"));
                            if (textSim >= min) {
                                min = textSim;
                                mapped = k;
                            }
                        }
                    }
                    if (mapped == -1) {
                        blkMap[bm + 1] = 0;
                    } else {
                        // k is a 0-based list position, so one is added to turn it into a pcid;
                        // tracker2 then keeps that block from being taken again in this pass.
                        blkMap[bm + 1] = mapped + 1;
                        tracker1[bm + 1] = true;
                        tracker2[mapped + 1] = true;
                    }

                }
            }

            //mapping complete
            generateReport(blkMap, versionNames[curVer] + "-cc", versionNames[curVer + 1] + "-cc", "blocks");

            // The name-change report stays open through both block passes and is closed only here.
            nameChangedReport.write("</pre>");
            nameChangedReport.close();

            // counter still holds the version-2 unmapped count from the second report loop at this
            // point.
            System.out.println("Unmapped Method from version 1 : " + counter);


            ///////////////// generate block genealogy ////////////////////////////

            int same = 0;
            // consistent and inconsistent count change patterns, while same, added and deleted
            // count size comparisons, which are made only for classes with exactly one target.
            int consistent = 0;
            int inconsistent = 0;
            int no_change = 0;
            int added = 0;
            int deleted = 0;
            int split = 0; //one => many clone group
            int appeared = 0;
            int disappeared = 0;

            int ghost_inconst = 0;

            CloneClassList ccl1 = new CloneClassList();
            // Clone classes come from <version>_blocks-consistent-clones-cc/<same name>.xml;
            // hmByGID gives each class id its member pcids, and hmByPcid maps a version-2 pcid
            // back to its class id.
            ccl1.initialize(new File(SRC_PATH + "/" + versionNames[curVer] + "_blocks-consistent-clones-cc/" + versionNames[curVer] + "_blocks-consistent-clones-cc.xml"));
            Map<Integer, List<Integer>> hmByGID1 = ccl1.getHmByGID();

            System.out.println("Number of clone group 1 # " + hmByGID1.size());

            CloneClassList ccl2 = new CloneClassList();
            ccl2.initialize(new File(SRC_PATH + "/" + versionNames[curVer + 1] + "_blocks-consistent-clones-cc/" + versionNames[curVer + 1] + "_blocks-consistent-clones-cc.xml"));

            Map<Integer, List<Integer>> hmByGID2 = ccl2.getHmByGID();
            Map<Integer, Integer> hmByPCID2 = ccl2.getHmByPcid();

            System.out.println("Number of clone group 2 # " + hmByGID2.size());

            // Both lists are read at class id minus one, so class ids are taken to run from 1 in
            // list order.
            ArrayList ccList1 = ccl1.getList();
            ArrayList ccList2 = ccl2.getList();

            set = hmByGID1.entrySet();
            Iterator it = set.iterator();
            BufferedWriter out1 = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "block-report-cc" + versionNames[curVer] + "_" + versionNames[curVer + 1] + ".xml"));
            out1.write("<genealogies version1=\"" + versionNames[curVer] + "\" version2=\"" + versionNames[curVer + 1] + "\">");
            out1.newLine();
            BufferedWriter shortReport = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "block-short_report-cc" + versionNames[curVer] + "_" + versionNames[curVer + 1] + ".txt"));

            // Indexed by version-2 class id, which the size-based length takes to run from 1 to
            // the class count; a slot still false after the loop marks an appeared class.
            boolean secMapTrack[] = new boolean[hmByGID2.size() + 1]; //mapping track from second version the target is unmapped or not

            // Before the first pair each version-1 class becomes its own genealogy, with ids from
            // 1 to the class count, and nGen moves past them; 40 classes leave nGen at 41.
            if (curVer == 0) {
                for (int k = 1; k < hmByGID1.size() + 1; k++) {
                    srcPrevGID.put(k, k);
                    nGen++;
                }
            }

            // Each version-1 clone class is classified by where its blocks went: the set of
            // distinct version-2 classes that received them decides between disappeared, single
            // target and split.
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry) it.next();
                List<Integer> pcids = (ArrayList<Integer>) me.getValue();
                int cGID = (Integer) me.getKey();

                // Holds the distinct target class ids in first-seen order; a class whose blocks
                // reach more than 50 classes would overflow it.
                int[] mapGID = new int[50]; //mapped Gids
                int ig = 0;
                int genID = 0;

                // PCID1 and PCID2 pair each member block with its mapped pcid, 0 when unmatched,
                // for the change-pattern checks below.
                int[] PCID1 = new int[pcids.size()];
                int[] PCID2 = new int[pcids.size()];
                int pc = 0;

                //Change classification based parameter
                int ghost = 0; // if none of the ghost block belongs to the same clone, come under disappeared_incosistent category
                for (Integer p : pcids) {
                    int pcid = p;
                    PCID1[pc] = pcid;
                    int mapPCID = blkMap[pcid];
                    PCID2[pc++] = mapPCID;
                    int mGID = 0;

                    // A mapped block first gets the sentinel 999999; the lookup below replaces it
                    // with the target class id when the mapped block belongs to a version-2 class,
                    // so a surviving sentinel means the block moved outside every class. An
                    // unmatched block looks up pcid 0, which finds a class only if some version-2
                    // clone has pcid 0.
                    if (mapPCID != 0) {
                        mGID = 999999; // ghost clone group
                    } //pcid not mapped
                    if (hmByPCID2.get(new Integer(blkMap[pcid])) != null) {
                        mGID = hmByPCID2.get(blkMap[pcid]);
                    }
                    // ghost counts such blocks; they add no target class.
                    if (mGID == 999999) {
                        ghost++;
                        mGID = 0;
                    }
                    if (mGID != 0) {
                        int k = 0;
                        // The linear search keeps mapGID free of duplicates, so ig is the number
                        // of distinct target classes; targets 7, 7 and 9 give ig 2.
                        while (k < ig && mapGID[k] != mGID) {
                            k++;
                        }
                        if (k == ig) {
                            mapGID[ig++] = mGID;
                        }
                    }
                }

                String change = "";
                String fragment = "";

                // With no target the class disappeared; when more than one of its blocks still
                // exists outside every class it becomes disappeared_inconsistently and also counts
                // as inconsistent. The labels set for one or more targets are always replaced
                // further down.
                if (ig == 0) {
                    change = "disappeared";
                    if (ghost > 1) {
                        change = "disappeared_inconsistently";
                        inconsistent++;
                        ghost_inconst++;
                    }
                    disappeared++;
                } else if (ig == 1) {
                    change = "changed";
                } else {
                    change = "splitted";
                }


                // Only a single target gets a fragment label, by comparing member counts: 3 blocks
                // becoming a class of 4 is added, 4 becoming 3 is deleted.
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
                    // For a split only the first target is marked, so the other targets are
                    // reported as appeared later unless another version-1 class marks them.
                    secMapTrack[mapGID[0]] = true;
                    fragment = "n/a";
                    split++;
                }

                //Change classification based parameter
                boolean change_check = false;
                int cgs = pcids.size(); //cgs stands for clone group size
                // One row per member is enough for every pair with both pcids set; each row is
                // replaced by the array textSimPattern returns, of which indexes 0 and 1 are read.
                double tsv[][] = new double[cgs][2]; //text similarity value
                if (ig == 1) // only full central clone classes are considered
                {
                    int nTSV = 0;

                    boolean ch_check = false;

                    //check for no change in the central parts of all the clones

                    for (int cts = 0; cts < cgs; cts++) {
                        // Any member pair with both ends mapped and a similarity below 1 means the
                        // class changed; pairs with an unmatched end are ignored, so a class whose
                        // mapped members are all identical counts as no_change.
                        if (PCID1[cts] != 0 && PCID2[cts] != 0 && ts.textSim(bNodList1.item(PCID1[cts] - 1).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(PCID2[cts] - 1).getFirstChild().getTextContent().trim().split("\n")) < 1) {
                            ch_check = true;
                            break;
                        }
                    }
                    if (!ch_check) {
                        change = "no_change";
                        no_change++;
                    } // no change pattern

                    else { //we have some chage in the pattern, now try to find the change consistency
                        // Values are collected only for pairs mapped on both sides, so nTSV can be
                        // smaller than the class size.
                        for (int cts = 0; cts < cgs; cts++) //calculating text similarity value (TSV)
                        {
                            if (PCID1[cts] != 0 && PCID2[cts] != 0) // means the clone is in central position in both genealogies
                            {
                                tsv[nTSV++] = ts.textSimPattern(bNodList1.item(PCID1[cts] - 1).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(PCID2[cts] - 1).getFirstChild().getTextContent().trim().split("\n"));
                            }
                        }

                        // Consistency needs all collected rows to agree on index 0 and then on
                        // index 1; with fewer than two rows neither loop runs and the class counts
                        // as consistent_change. Index-0 values 0.8, 0.8, 0.9 give
                        // inconsistent_change at once.
                        for (int cts = 1; cts < nTSV; cts++) {
                            if (tsv[cts - 1][0] != tsv[cts][0]) {
                                change_check = true; //inconsistent change pattern found
                                break;
                            }
                        }

                        if (!change_check) //consistent one to see whether it is consistent change pattern or not
                        {
                            //checking whether it is consistent change pattern or not
                            boolean consistent_change_check = true;
                            for (int cts = 1; cts < nTSV; cts++) {
                                if (tsv[cts - 1][1] != tsv[cts][1]) {
                                    consistent_change_check = false; //inconsistent change pattern found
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
                        } else // inconsistent pattern found
                        {
                            change = "inconsistent_change";
                            inconsistent++;
                        }
                    }
                } else if (ig > 1) // inconsistent pattern has been found
                {
                    // A split always ends as inconsistent_change, replacing splitted.
                    change = "inconsistent_change";
                    inconsistent++;
                }

                //cc1 = clone class 1
                CloneClass cc1 = (CloneClass) ccList1.get(cGID - 1);
                ArrayList cList1 = cc1.getCloneList();

                // genID is the version-1 class id for a class with a target and 0 for a
                // disappeared one; it is not the carried genealogy id from srcPrevGID.
                if (ig > 0) {
                    genID = cGID;
                }

                // Short report line: source class id, target count, each target id, then change
                // and fragment, for example "5 2 7 9 inconsistent_change n/a", or "5 0 disappeared
                // " with an empty fragment.
                shortReport.write(cGID + " " + ig + " ");
                for (int mappedGen = 0; mappedGen < ig; mappedGen++) {
                    shortReport.write(mapGID[mappedGen] + " ");
                }
                shortReport.write(change + " " + fragment);
                shortReport.newLine();

                // Attribute values are written as they stand, without XML escaping, so the report
                // parses only while clone source paths and labels hold no quotes or ampersands.
                out1.write("<genealogy gid=\"" + genID + "\" clone_type=\"1\" clone_group=\"" + change + "\" fragment=\"" + fragment + "\">");
                out1.newLine();
                out1.write("<class id=\"" + cGID + "\" nlines=\"" + cc1.getNlines() + "\" nfragments=\"" + cc1.getNfragments() + "\">");
                out1.newLine();

                for (int k = 0; k < cList1.size(); k++) {
                    Clone c1 = (Clone) cList1.get(k);
                    out1.write("<source file=\"" + c1.getSourcePath() + "\" startline=\"" + c1.getStratLine() + "\" endline=\"" + c1.getEndLine() + "\" pcid=\"" + c1.getPcid() + "\"></source>");
                    out1.newLine();
                }
                out1.write("</class>");
                out1.newLine();

                // Each target class follows the source class inside the same genealogy element and
                // inherits the source's carried genealogy id when one exists; a target shared by
                // several source classes keeps the id of whichever comes last in iteration order.
                for (int mappedGen = 0; mappedGen < ig; mappedGen++) {
                    CloneClass cc2 = (CloneClass) ccList2.get(mapGID[mappedGen] - 1);
                    ArrayList cList = cc2.getCloneList();
                    out1.write("<class id=\"" + cc2.getId() + "\" nlines=\"" + cc2.getNlines() + "\" nfragments=\"" + cc2.getNfragments() + "\">");
                    out1.newLine();
                    for (int k = 0; k < cList.size(); k++) {
                        Clone c2 = (Clone) cList.get(k);
                        out1.write("<source file=\"" + c2.getSourcePath() + "\" startline=\"" + c2.getStratLine() + "\" endline=\"" + c2.getEndLine() + "\" pcid=\"" + c2.getPcid() + "\"></source>");
                        out1.newLine();
                    }
                    out1.write("</class>");
                    out1.newLine();
                    if (srcPrevGID.get(new Integer(cGID)) != null) {
                        srcCurGID.put(cc2.getId(), srcPrevGID.get(new Integer(cGID)));
                    }
                }

                out1.write("</genealogy>");
                out1.newLine();
            }

            // Version-2 classes that no source class marked are written as new genealogies with
            // gid 0 and receive a fresh carried id from nGen.
            for (int k = 1; k < secMapTrack.length; k++) {
                if (!secMapTrack[k]) {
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
                    shortReport.write("0 1 " + cc2.getId());
                    shortReport.write(" appeared n/a");
                    shortReport.newLine();
                    out1.write("</class>");
                    out1.newLine();
                    out1.write("</genealogy>");
                    out1.newLine();

                    // The carried id lets the next pair continue this new genealogy when the class
                    // maps onward.
                    srcCurGID.put(cc2.getId(), nGen);
                    nGen++;
                }
            }

            out1.write("</genealogies>");
            out1.close();
            shortReport.close();

            //write to summary file
            long endTime = System.currentTimeMillis();
            // Whole seconds since mapBlock started, truncated by integer division, so for later
            // pairs the figure includes earlier pairs' time.
            System.out.println("Execution time : " + (endTime - startTime) / 1000);

            System.out.println("According to the number of fragments ");
            System.out.println("-------------------------------------------");
            System.out.println("Same : " + same);
            System.out.println("Snippet Added : " + added);
            System.out.println("Snippet Deleted : " + deleted);

            System.out.println("\n\nAccording to the change pattern ");
            System.out.println("-------------------------------------------");
            System.out.println("No Change : " + no_change);
            System.out.println("Consistent : " + consistent);
            System.out.println("Inconsistent: " + inconsistent);
            System.out.println("Ghost .Inconsistent: " + ghost_inconst);

            System.out.println("\n\nClone Group Splitted : " + split);
            System.out.println("Clone Group Appeared : " + appeared);
            System.out.println("Clone Group Disappeared : " + disappeared);

            // One summary file per pair repeats the console figures; the embedded line breaks and
            // newLine both add blank lines between sections.
            BufferedWriter outSummary = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "summary-block-report-cc" + versionNames[curVer] + "_" + versionNames[curVer + 1] + ".txt"));

            outSummary.write("Execution time : " + (endTime - startTime) / 1000);
            outSummary.newLine();
            outSummary.write("According to the number of fragments ");
            outSummary.newLine();
            outSummary.write("-------------------------------------------");
            outSummary.newLine();
            outSummary.write("Same : " + same);
            outSummary.newLine();
            outSummary.write("Snippet Added : " + added);
            outSummary.newLine();
            outSummary.write("Snippet Deleted : " + deleted);
            outSummary.newLine();

            outSummary.write("\n\nAccording to the change pattern ");
            outSummary.newLine();
            outSummary.write("-------------------------------------------");
            outSummary.newLine();
            outSummary.write("No Change : " + no_change);
            outSummary.newLine();
            outSummary.write("Consistent : " + consistent);
            outSummary.newLine();
            outSummary.write("Inconsistent: " + inconsistent);
            outSummary.newLine();
            outSummary.write("Ghost .Inconsistent: " + ghost_inconst);
            outSummary.newLine();

            outSummary.write("\n\nClone Group Splitted : " + split);
            outSummary.newLine();
            outSummary.write("Clone Group Appeared : " + appeared);
            outSummary.newLine();
            outSummary.write("Clone Group Disappeared : " + disappeared);
            outSummary.newLine();
            outSummary.close();
            // The next pair looks up its older version's class ids, which are this pair's
            // version-2 ids, in the map built here.
            srcPrevGID = srcCurGID;
        } //end for

        // Reached only when every pair finished; any early return skips this message.
        JOptionPane.showMessageDialog(frame, "Successfully Completed!!!");
    }


    /**
     * Writes one HTML line with two file links and one plain line "i map[i]" for each index from 1
     * up, skipping slot 0; gran names the linked subdirectory suffix, so version1 "v1" with gran
     * "functions" links to v1_functions/3.java, and an unmapped entry links to 0.java.
     */
    void generateReport(int map[], String version1, String version2, String gran) throws IOException {
        // The names combine both versions and the granularity, so the method and block reports of
        // one pair land in separate files.
        BufferedWriter outReport = new BufferedWriter(new FileWriter(SRC_PATH + "/" + version1 + "_" + version2 + "_" + gran + "_report-cc.html"));
        BufferedWriter outFuncReport = new BufferedWriter(new FileWriter(SRC_PATH + "/fucntion_map_" + version1 + "_" + version2 + "_" + gran + "-cc.txt"));
        outReport.write("<pre>");
        for (int i = 1; i < map.length; i++) {

            outReport.write("<a href=\"file://" + SRC_PATH + "/" + version1 + "_" + gran + "/" + i + ".java\">" + i + "</a>\t");
            outFuncReport.write("" + i + " ");
            outReport.write(" ");
            outReport.write("<a href=\"file://" + SRC_PATH + "/" + version2 + "_" + gran + "/" + map[i] + ".java\">" + map[i] + "</a>\t");
            outFuncReport.write("" + map[i]);
            outFuncReport.newLine();

            outReport.newLine();
        }
        outReport.write("</pre>");
        outReport.close();
        outFuncReport.close();



    }
}
