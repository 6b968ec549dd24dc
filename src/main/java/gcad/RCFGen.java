/*
 * Tracks clone classes across consecutive versions of a system. For each adjacent pair of version
 * names in the list file it pairs version-1 functions with version-2 functions, then pairs code
 * blocks inside paired functions, then uses the block pairing to link each version-1 clone class
 * to version-2 clone classes and label how it changed. mapBlock drives the whole run.
 * generateReport turns a pairing array into an HTML link list and a plain id-pair file, and it
 * reads the SRC_PATH that mapBlock sets. A map from clone-class ids to genealogy numbers carries
 * over from each pair to the next.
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
 * Its only state is the base folder, which each call of mapBlock resets from the configuration
 * before any file is read or written.
 */
public class RCFGen{

    /**
     * Base folder joined onto every input and output file name. It is empty until mapBlock fills
     * it, so generateReport must only run after that.
     */
    String SRC_PATH="";
    
    /**
     * Runs every adjacent pair listed in version.txt, in file order, and the source directory of
     * the configuration is the base folder. Ids used throughout are 1-based positions of "source"
     * elements, so item(id-1) fetches the element for an id.
     */
    public void mapBlock(JFrame fr) throws IOException{
       // Taken once for the whole run, so the execution time printed for each pair counts from the
       // start of mapBlock and grows from pair to pair.
       long startTime = System.currentTimeMillis();
       // Holds at most Configuration.MAX_VERSIONS names. One extra line in the list file throws
       // ArrayIndexOutOfBoundsException inside the try below, and the catch reports it with the
       // same dialog as a missing file.
       String version_name[] = new String[Configuration.MAX_VERSIONS];
       int nVersion = 0;
       String str="";
       SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();
       
        try{
            // Each line, including a blank one, becomes one version name and is used verbatim
            // inside later file names.
            BufferedReader in = new BufferedReader (new FileReader(new File(Configuration.getInstance().getVersionsListFilePath())));            
            while((str = in.readLine()) != null){
                System.out.println(str);
                version_name[nVersion++] = str;
            }
            in.close();
        }catch(Exception e){
              // Any failure here ends the run before any pair is processed or any report is
              // written.
              JOptionPane.showMessageDialog(fr,"Version File is not found!");
              return;
        }
        
        // Maps a clone-class id of the current pair's first version to a genealogy number. It is
        // seeded on the first pair and replaced by srcCurGID at the end of every pair.
        Map <Integer,Integer> srcPrevGID = new HashMap<Integer, Integer>(); 
        // Next genealogy number to hand out. It rises once per clone class of the first version
        // and once per class that appears later.
        int nGen = 1;
        // n names give n-1 pairs. With zero or one name the loop body never runs, and the success
        // dialog is still shown.
        for(int curVer = 0; curVer<nVersion-1;curVer++){
        
        System.out.println("Running "+ version_name[curVer]+"--->"+version_name[curVer+1]);
        // Both function files, and the method lists read below, must already exist under SRC_PATH.
        // The failure dialogs ask for pre-processing.
        File fileName1 = new File(SRC_PATH+"/"+version_name[curVer]+"_functions_fix.xml");
        File fileName2 = new File(SRC_PATH+"/"+version_name[curVer+1]+"_functions_fix.xml");

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc;
        Element root;
        
        NodeList n1=null,n2=null;
        DocumentBuilder db ; 
        try{
            // Turning these features off keeps the parser from loading external general and
            // parameter entities while it reads the file.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            db = dbf.newDocumentBuilder();
            doc = db.parse(fileName1);
            doc.getDocumentElement().normalize();
            root = doc.getDocumentElement();
            // n1 and n2 stay in use for the whole pair. Every function-level text comparison and
            // the block classifier read function text from them.
            n1 = root.getElementsByTagName("source");
            
            doc = db.parse(fileName2);
            doc.getDocumentElement().normalize();
            root = doc.getDocumentElement();
            n2 = root.getElementsByTagName("source");

        }catch(Exception e){
            e.printStackTrace();
            JOptionPane.showMessageDialog(fr,"Please Pre-process first !!!");
            return;
        }
        
        // Map 1 to 2
        int[] map = new int[n1.getLength()+1];
        // map, declared just above, is indexed by version-1 function id and holds the paired
        // version-2 id, or 0 for none. Its size getLength()+1 makes the largest id a valid index
        // and leaves index 0 spare.
        int mc=1;
           // Filled while this pair is written out with version-2 class id to genealogy number. It
           // becomes srcPrevGID for the next pair.
           Map <Integer,Integer> srcCurGID = new HashMap<Integer, Integer>(); 
           mc=1;
           
           // One scorer serves every comparison. textSim takes two arrays of lines, and its result
           // is checked against the thresholds 0.4, 0.5, 0.6 and 0.7 and against 1 below.
           TextSimilarityCalculator ts = new TextSimilarityCalculator();
           BufferedReader in;
           BufferedWriter unMappedReportv1,unMappedReportv2;
           
           in=null;
           try{
                in = new BufferedReader (new FileReader(new File(SRC_PATH+"/"+version_name[curVer]+"_functions"+"/"+version_name[curVer]+"_methods.txt")));       
           }catch(Exception e){
               JOptionPane.showMessageDialog(fr,"Please Pre-process first !!!"); 
               return;
           }
           
            str="";
            Map<String,List<String>> m1 = new HashMap<String,List<String>>();
            int counter=0;
            int nf1,nf2,sameMethod=0;
            StringTokenizer st;
            // Line layout: a skipped token, the function id, the function name, a count, then
            // count-2 path tokens. For "x 7 foo 5 a b c" this gives fid 7, name foo, nDir 3 and
            // item "7 a b c X".
            while((str = in.readLine()) != null){
                st = new StringTokenizer(str);
                String item,fid,fnName;
                st.nextToken();
                fid = st.nextToken();
                fnName = st.nextToken();
                int nDir = Integer.parseInt(st.nextToken())-2;
                item=fid;
          
                for(int i=0;i<nDir;i++)
                    item+= " "+st.nextToken();
                // Pads every item to at least four path tokens, so the three nextToken calls after
                // the id in the parsing loops never run out. A count below 2 makes nDir negative
                // and adds extra X tokens, for example five X tokens for a count of 1.
                for(;nDir<4;nDir++)
                    item+=" "+"X";
                // All lines sharing a name go into one list in file order. The pairing loop below
                // then has to tell them apart by path and text.
                if(m1.containsKey(fnName)){
                    List<String> a = m1.get(fnName);
                    a.add(item);
                    m1.put(fnName,a);
                }
                else{
                    List<String> a = new ArrayList<String>();
                    a.add(item);
                    m1.put(fnName,a);
                }
                counter++;
            }
            in.close();
            // nf1 is the number of lines. mft1 and the unmapped report index by function id, so
            // ids must lie between 1 and this count.
            nf1 = counter;            
            System.out.println("Method # "+counter);
            System.out.println("Starting second version");
           
           try{
              in = new BufferedReader (new FileReader(new File(SRC_PATH+"/"+version_name[curVer+1]+"_functions"+"/"+version_name[curVer+1]+"_methods.txt")));       
           }catch(Exception e){
               JOptionPane.showMessageDialog(fr,"Please Pre-process first !!!"); 
               return;
           }
                       
            str="";
            Map<String,List<String>> m2 = new HashMap<String,List<String>>();
            counter=0;
            while((str = in.readLine()) != null){
                st = new StringTokenizer(str);
                String item,fid,fnName;
                st.nextToken();
                fid = st.nextToken();
                fnName = st.nextToken();
                int nDir = Integer.parseInt(st.nextToken())-2;
                item=fid;
                for(int i=0;i<nDir;i++)
                    item+= " "+st.nextToken();
                for(;nDir<4;nDir++)
                    item+=" "+"X";
                if(m2.containsKey(fnName)){
                    List<String> a = m2.get(fnName);
                    a.add(item);
                    m2.put(fnName,a);
                }
                else{
                    List<String> a = new ArrayList<String>();
                    a.add(item);
                    m2.put(fnName,a);
                }
                counter++;
            }
            in.close();
            nf2 = counter;
            System.out.println("Method # "+counter);
         
            // Only names present in both versions are paired in this loop. Functions whose name
            // exists on one side only are left for the cross-name pass after the unmapped reports.
            Set set = m1.entrySet();
            Iterator i = set.iterator();
           
           int sid1,sid2,t1,t2,ind,mapFound;
           boolean[] mft1,mft2;
           // Flags for function ids already paired, one array per side. They keep a version-2
           // function from being taken twice and pick out what goes into the unmapped reports.
           mft1 = new boolean[nf1+1];
           mft2 = new boolean[nf2+1];
           
           while(i.hasNext()){
                Map.Entry me=(Map.Entry)i.next();
                if(m2.containsKey(me.getKey())){
                    List<String> candidate1 = m1.get(me.getKey());
                    int sizePt1 = candidate1.size();
                    sameMethod+=sizePt1;
                    int[] id1 = new int[sizePt1];
                    String[] fN1 = new String[sizePt1];
                    String[] pN1 = new String[sizePt1];
                    String[] ppN1 = new String[sizePt1];
                     String[] path1 = new String[sizePt1];

                    t1=0;
             
               // After the id, fN1 takes the first path token, pN1 the second and ppN1 the third.
               // path1 keeps everything after the id, leading space included, so comparing paths
               // compares the whole padded token list.
               for(String s:candidate1){
                    ind = s.indexOf(' ');
                    path1[t1]=s.substring(ind);
                    StringTokenizer pt = new StringTokenizer(s);
                    id1[t1] = Integer.parseInt(pt.nextToken());
                    fN1[t1] = pt.nextToken(); 
                    pN1[t1] = pt.nextToken(); 
                    ppN1[t1++] = pt.nextToken();
               }
                    
                    List<String> candidate2 = m2.get(me.getKey());
                    int sizePt2 = candidate2.size();
                    int[] id2 = new int[sizePt2];
                    String[] fN2 = new String[sizePt2];
                    String[] pN2 = new String[sizePt2];
                    String[] ppN2= new String[sizePt2];
                    String[] path2 = new String[sizePt2];
                    t2=0;
                    for(String s:candidate2){
                        ind = s.indexOf(' ');
                        path2[t2]=s.substring(ind);
                        StringTokenizer pt = new StringTokenizer(s);
                        id2[t2] = Integer.parseInt(pt.nextToken());
                        fN2[t2] = pt.nextToken(); 
                        pN2[t2] = pt.nextToken();
                        ppN2[t2++] = pt.nextToken();
                    }
                    // A name that occurs exactly once on each side is paired at once, with no look
                    // at path or text.
                    if(t1==1&&t2==1){
                        sid1 = id1[0];
                        sid2 = id2[0];
                        map[sid1]=sid2;
                        mc++;
                        mft1[sid1]=true;
                        mft2[sid2]=true;
                        continue;
                    }
                    // First pass over duplicates: each version-1 candidate takes the first
                    // version-2 candidate with an identical path that is not yet flagged, then
                    // moves on to the next candidate.
                    mapFound=0;
                    for(int m=0;m<t1;m++){
                        for(int n=0;n<t2;n++){
                            if(path1[m].equals(path2[n])&&!mft2[id2[n]]){
                                map[id1[m]]=id2[n];
                                mft1[id1[m]]=true;
                                mft2[id2[n]]=true;
                                mapFound++;
                                break;
                            }
                        }
                    }
                     
                    // Candidates still unflagged are narrowed one level at a time: first path
                    // token, then second, then third. A single survivor at a level is paired. No
                    // survivor means the best text score among the previous level's survivors is
                    // taken. Several at the third level also means the best text score among them.
                    if(mapFound<t1){
                        
                        for(int m=0;m<t1;m++){
                            if(!mft1[id1[m]]){
                                // sameFile counts unflagged version-2 candidates whose first path
                                // token equals this one's, and sF marks them for the next level.
                                // For "p q r X" against B "p s t X" and C "p q u X", the count is
                                // 2, and at the next level only C shares q, so C is chosen.
                                int sameFile = 0;
                                boolean[] sF = new boolean[t2];
                                int sameFileID1 = 0,sameFileID2=0;
                                for(int n=0;n<t2;n++){
                                    if(mft2[id2[n]])
                                        continue;
                                    if(fN1[m].equals(fN2[n])){
                                        sameFileID1 = id1[m];
                                        sameFileID2 = id2[n];
                                        sameFile++;
                                        sF[n]=true;
                                    }
                                }
                                // Only the last matching candidate's id was kept above, which is
                                // exactly right when the count is 1.
                                if(sameFile==1){
                                    map[sameFileID1]=sameFileID2;
                                    if(sameFileID1!=0)
                                    mc++;
                                    mft1[sameFileID1]=true;
                                    mft2[sameFileID2]=true;
                                }
                                else if(sameFile==0){
                                    // Threshold 0.4, compared strictly, applies only when no entry
                                    // shares fN. If nothing exceeds it, mapID2 stays 0 and the
                                    // version-1 function is left unflagged, for the unmapped
                                    // report and the cross-name pass below.
                                    double maxSim = .4,curSim=0.0;
                                    int mapID1=id1[m],mapID2=0;
                                    for(int n=0;n<t2;n++){
                                        int PCID = id1[m];
                                        int PCID2 = id2[n];
                                        if(!mft2[PCID2]){
                                            // The text scored is the first child node of each
                                            // "source" element, trimmed and split into lines.
                                            // Function id k is read from item(k-1).
                                            curSim = ts.textSim(n1.item(PCID-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
                                            if(curSim>maxSim){
                                                maxSim = curSim;
                                                mapID1=PCID;
                                                mapID2 = PCID2;
                                            }
                                        }
                                    }
                                    map[mapID1]=mapID2;
                                    if(mapID1!=0)
                                    mc++;
                                    // Only a pairing above the threshold flags the version-1
                                    // function. Otherwise its entry in map becomes 0, and the flag
                                    // write for version 2 lands on the spare index 0.
                                    mft1[mapID1]=mapID2!=0;
                                    mft2[mapID2]=true; 
                                }
                                else if(sameFile>1){
                                    int samePackage = 0;
                                    boolean[] sP = new boolean[t2];
                                    sameFileID1 = 0;
                                    sameFileID2=0;
                                    for(int n=0;n<t2;n++){
                                     if(mft2[id2[n]])
                                        continue;
                                        if(pN1[m].equals(pN2[n])&&sF[n]){
                                            sameFileID1 = id1[m];
                                            sameFileID2 = id2[n];
                                            samePackage++;
                                            sP[n]=true;
                                        }
                                    }
                                    // One candidate shares both the first and second path tokens,
                                    // so it is paired without scoring text.
                                    if(samePackage==1){
                                        map[sameFileID1]=sameFileID2;
                                        mc++;
                                        mft1[sameFileID1]=true;
                                        mft2[sameFileID2]=true;
                              
                                    }
                                    else if(samePackage==0){
                                        // The threshold here is 0 and the pool is only candidates
                                        // sharing the first token, so any positive score wins.
                                        // Unlike the 0.4 case, the version-1 function is flagged
                                        // even when all scores are 0 and mapID2 stays 0, which
                                        // keeps it out of the unmapped report and the cross-name
                                        // pass.
                                        double maxSim = .0,curSim=0.0;
                                        int mapID1=id1[m],mapID2=0;
                                        for(int n=0;n<t2;n++){
                                            int PCID = id1[m];
                                            int PCID2 = id2[n];
                                            if(!mft2[PCID2]&&sF[n]){
                                                curSim = ts.textSim(n1.item(PCID-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
                                                if(curSim>maxSim){
                                                    maxSim = curSim;
                                                    mapID1=PCID;
                                                    mapID2 = PCID2;
                                                }
                                            }
                                        }
                                        map[mapID1]=mapID2;
                                        if(mapID1!=0)
                                        mc++;
                                        mft1[mapID1]=true;
                                        mft2[mapID2]=true; 
                                    }else if(samePackage> 1){
                                        int sameParPackage = 0;
                                        boolean[] sPP = new boolean[t2];
                                        sameFileID1 = 0;
                                        sameFileID2=0;
                                        for(int n=0;n<t2;n++){
                                           if(mft2[id2[n]])
                                               continue;
                                            // Third level: the pool is limited to candidates that
                                            // passed both earlier token tests, marked in sF and
                                            // sP, and matches on the third path token.
                                            if(ppN1[m].equals(ppN2[n])&&sF[n]&&sP[n]){
                                                sameFileID1 = id1[m];
                                                sameFileID2 = id2[n];
                                                sameParPackage++;
                                                sPP[n]=true;
                                            }
                                        }
                                        if(sameParPackage==1){
                                            map[sameFileID1]=sameFileID2;
                                            mc++;
                                            mft1[sameFileID1]=true;
                                            mft2[sameFileID2]=true;
                               
                                        }
                                        else if(sameParPackage==0){
                                            // None share the third token, so the best positive
                                            // score among the second-level survivors wins. As at
                                            // the previous level, the function is flagged even
                                            // with no winner.
                                            double maxSim = .0,curSim=0.0;
                                            int mapID1=id1[m],mapID2=0;
                                            for(int n=0;n<t2;n++){
                                                int PCID = id1[m];
                                                int PCID2 = id2[n];
                                                if(!mft2[PCID2]&&sF[n]&&sP[n]){
                                                    curSim = ts.textSim(n1.item(PCID-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
                                                    if(curSim>maxSim){
                                                        maxSim = curSim;
                                                        mapID1=PCID;
                                                        mapID2 = PCID2;
                                                    }
                                                }
                                            }
                                            map[mapID1]=mapID2;
                                            if(mapID1!=0)
                                            mc++;
                                            mft1[mapID1]=true;
                                            mft2[mapID2]=true; 
                                        }else if(sameParPackage>1){
                                            // Several candidates still share all three tokens, so
                                            // the best positive score among them decides.
                                            double maxSim = .0,curSim=0.0;
                                            int mapID1=id1[m],mapID2=0;
                                            for(int n=0;n<t2;n++){
                                                int PCID = id1[m];
                                                int PCID2 = id2[n];
                                                if(!mft2[PCID2]&&sF[n]&&sP[n]&&sPP[n]){
                                                    curSim = ts.textSim(n1.item(PCID-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
                                                    if(curSim>maxSim){
                                                        maxSim = curSim;
                                                        mapID1=PCID;
                                                        mapID2 = PCID2;
                                                    }
                                                }
                                            }
                                            map[mapID1]=mapID2;
                                            if(mapID1!=0)
                                            mc++;
                                            mft1[mapID1]=true;
                                            mft2[mapID2]=true; 
                                        }
                                    }
                                }
                            }
                        }
                    }
                    

                }
   }
           // Lists version-1 ids left unflagged after name matching, scanned from 1 up to nf1.
           unMappedReportv1 = new BufferedWriter(new FileWriter(SRC_PATH+"/"+"unmapped_report_"+version_name[curVer]+".txt"));
           // counter now counts unflagged ids for the report. Index 0 is never scanned because ids
           // start at 1.
           counter=0;
           
           for(int mp = 1;mp<=nf1;mp++){
               if(!mft1[mp]){
                   unMappedReportv1.write(""+mp);
                   unMappedReportv1.newLine();
                   counter++;
               }
           }
           unMappedReportv1.close();
           System.out.println("Unmapped Method from version 1 : "+counter);
           counter=0;
          // Version-2 ids with no partner after the name passes, listed in ascending order.
          unMappedReportv2 = new BufferedWriter(new FileWriter(SRC_PATH+"/"+"unmapped_report_"+version_name[curVer+1]+".txt"));
           for(int mp = 1;mp<=nf2;mp++){
               if(!mft2[mp]){
                   unMappedReportv2.write(""+mp);
                   unMappedReportv2.newLine();
                   counter++;
               }
           }
           unMappedReportv2.close();
         
           System.out.println("Unmapped Method from version 2 : "+counter);
          double maxSim,curSim;
           String[] frag1,frag2;
       
          // Opened here but closed only after block pairing. Each line pairs an unflagged
          // version-1 function with its best-scoring unflagged version-2 function, whatever their
          // names.
          BufferedWriter nameChangedReport = new BufferedWriter(new FileWriter(SRC_PATH+"/"+"Name_changed_"+version_name[curVer]+"_"+version_name[curVer+1]+".html"));
          nameChangedReport.write("<pre>");
          int mapID1,mapID2;
          for(int m=1;m<=nf1;m++){
                if(!mft1[m]){
                    // The threshold is reset for every function and compared strictly, so a
                    // pairing needs a score above 0.7. Among equal scores the lowest version-2 id
                    // wins, because later ties do not replace it.
                    maxSim = .7;curSim=0.0;
                    mapID1=0;mapID2=0;
                    frag1 = n1.item(m-1).getFirstChild().getTextContent().trim().split("\n");
                    for(int n=1;n<=nf2;n++){
                            if(!mft2[n]){
                                 frag2 = n2.item(n-1).getFirstChild().getTextContent().trim().split("\n");
                                 curSim = ts.textSim(frag1, frag2);
                                 if(curSim>maxSim){
                                     maxSim = curSim;
                                     mapID1=m;
                                     mapID2 = n;
                                 }
                            }
                        }

                    // When no score passes, mapID1 and mapID2 both stay 0. The line then links id
                    // 0 on both sides, the writes below touch only index 0, and function m stays
                    // unflagged.
                    nameChangedReport.write("<a href=\"file://"+SRC_PATH+"/"+version_name[curVer]+"_functions"+"/"+mapID1+".java\">"+mapID1+"</a>\t");
                    nameChangedReport.write(" ");
                    nameChangedReport.write("<a href=\"file://"+SRC_PATH+"/"+version_name[curVer+1]+"_functions/"+mapID2+".java\">"+mapID2+"</a>\t");
                    nameChangedReport.newLine();
                    map[mapID1]=mapID2;
                    if(mapID1!=0)
                        mc++;
                    // Flagging the version-2 id at once keeps later version-1 functions in this
                    // loop from claiming it.
                    mft1[mapID1]=true;
                    mft2[mapID2]=true;     
                }
          }
          
          // Written only after all three function passes. gran "functions" points the links at the
          // "<version>_functions" folders.
          generateReport(map,version_name[curVer],version_name[curVer+1],"functions");
          BlockClassiferCC b = new BlockClassiferCC();
          
          // Map processed source 1
        File bFileName1 = new File(SRC_PATH+"/"+version_name[curVer]+"-RCF_blocks_fix.xml");
        dbf = DocumentBuilderFactory.newInstance(); 
        NodeList bNodList1=null;
        try{
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            db = dbf.newDocumentBuilder();
            doc = db.parse(bFileName1);
            doc.getDocumentElement().normalize();
            root = doc.getDocumentElement();
            bNodList1 = root.getElementsByTagName("source");
        }catch(Exception e){
            e.printStackTrace();
            JOptionPane.showMessageDialog(fr,"Block File is not found!");
            return;
        }
    
        // b1 is looked up with version-1 function ids (cf below indexes map), so its keys are
        // function ids and its values the blocks found in that function.
        Map<Integer,List<Block>> b1 =  b.ClassifyBlocks(n1, bNodList1,fr);
    
        // Map processed source 2
        File bFileName2 = new File(SRC_PATH+"/"+version_name[curVer+1]+"-RCF_blocks_fix.xml");
        dbf = DocumentBuilderFactory.newInstance(); 
        NodeList bNodList2=null;
        try{
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            db = dbf.newDocumentBuilder();
            doc = db.parse(bFileName2);
            doc.getDocumentElement().normalize();
            root = doc.getDocumentElement();
            bNodList2 = root.getElementsByTagName("source");  
        }catch(Exception e){
            e.printStackTrace();
            JOptionPane.showMessageDialog(fr,"Block File is not found!");
            return;
        }
        Map<Integer,List<Block>> b2 =  b.ClassifyBlocks(n2, bNodList2,fr);
        // Indexed by version-1 block id, the 1-based position of a "source" element in the block
        // file. It holds the version-2 block id, or 0 for none.
        int[] blkMap = new int[bNodList1.getLength()+1];
        
        System.out.println(b1);
        System.out.println(b2);
        
         Set s = b1.entrySet();
         Iterator bit = s.iterator();
         System.out.println("Number of blocks : "+ blkMap.length);
         // Flags for block ids already paired on each side. tracker2 makes every version-2 block
         // usable at most once across both block passes.
         boolean tracker1[] = new boolean[bNodList1.getLength()+1];
         boolean tracker2[] = new boolean[bNodList2.getLength()+1];
            
         while (bit.hasNext()) {
             Map.Entry me =  (Map.Entry) bit.next();
             int cf =  (Integer)me.getKey();
                  // Blocks are paired in this pass only inside functions that have a version-2
                  // partner. A function with no blocks on either side is skipped.
                  if(map[cf]!=0){
                      List<Block> bList1 = b1.get(cf);
                      List<Block> bList2 = b2.get(map[cf]);
                      if(bList1==null||bList2==null)
                          continue;
                      for(int j=0;j<bList1.size();j++){
                          // A block pairing needs similarity of at least 0.6. Of candidates
                          // with an equal score, the one whose offset in its function is closer
                          // to the source block's is kept, the earlier on a tie. Taken
                          // version-2 blocks are skipped, so each is used once.
                          double min = .6;
                          int mapped = -1;
                          for(int k=0;k<bList2.size();k++){
                              if(tracker2[bList2.get(k).getPcid()]) continue;
                              double textSim = ts.textSim(bNodList1.item(bList1.get(j).getPcid()-1).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(bList2.get(k).getPcid()-1).getFirstChild().getTextContent().trim().split("\n"));
                              // Trace with scores 0.6, 0.8, 0.8 whose offset gaps are 0.1, 0.5,
                              // 0.2. The first is taken because nothing was picked and it reaches
                              // 0.6, the second raises the best to 0.8, and the third ties and is
                              // closer, so it wins.
                              if(textSim>min||mapped==-1&&textSim>=min){
                                  min = textSim;
                                  mapped=k;
                              }
                              // The equality test comes first, and any score equal to the running
                              // best has already set mapped, so get(mapped) is never reached with
                              // -1.
                              if(textSim==min&&Math.abs(bList1.get(j).getRelDis()-bList2.get(k).getRelDis())<Math.abs(bList1.get(j).getRelDis()-bList2.get(mapped).getRelDis())){
                            mapped=k;
                        }
                          }
                          // A block with no pick stays unflagged and gets another try in the
                          // file-name pass below.
                          if(mapped==-1)
                              blkMap[bList1.get(j).getPcid()]=0;
                          else{
                              blkMap[bList1.get(j).getPcid()] = bList2.get(mapped).getPcid();                              
                              tracker1[bList1.get(j).getPcid()] = true;
                              tracker2[bList2.get(mapped).getPcid()] = true;
                          }
                      }
                      
                  }
         }
         
         // Counts every index, including the spare 0 that is never flagged.
         int mappedC = 0;
         for(int t=0;t<tracker1.length;t++)
             if(!tracker1[t])
                 mappedC++;
         System.out.println("not Passed"+mappedC);

                
         // Unpaired blocks get a second chance against any free version-2 block whose "file"
         // attribute has the same last path segment, with threshold 0.5 inclusive. Loop indices are 0-based,
         // so block ids are bm+1 and mapped+1.
         for(int bm = 0;bm<bNodList1.getLength();bm++){
             if(!tracker1[bm+1]){ // Not processed
                 double min = .5;
                 int mapped = -1;
                 for(int k=0;k<bNodList2.getLength();k++){
                     if(tracker2[k+1])
                         continue;
                         if(bNodList1.item(bm).getAttributes().getNamedItem("file").getNodeValue().replaceAll(".*/", "").equals(bNodList2.item(k).getAttributes().getNamedItem("file").getNodeValue().replaceAll(".*/", ""))){
                             double textSim = ts.textSim(bNodList1.item(bm).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(k).getFirstChild().getTextContent().trim().split("\n"));
                              // Inclusive comparison against the rising best means a later block
                              // with an equal score replaces an earlier one, so ties go to the
                              // last in document order.
                              if(textSim>=min){
                                  min = textSim;
                                  mapped=k;
                              }
                     }
                 }
                 if(mapped==-1)
                     blkMap[bm+1]=0;
                 else{
                     blkMap[bm+1] = mapped+1;
                     tracker1[bm+1] = true;
                     tracker2[mapped+1] = true;
                 }
             }
         }
         
         
         // The "-RCF" suffixes and gran "blocks" point the report links at the
         // "<version>-RCF_blocks" folders.
         generateReport(blkMap,version_name[curVer]+"-RCF",version_name[curVer+1]+"-RCF","blocks");
         
          nameChangedReport.write("</pre>");
          nameChangedReport.close();
           System.out.println("Unmapped Method from version 1 : "+counter);
           // Change counters for this pair only. They are reset for each pair and printed and
           // saved at its end.
           int same=0,consistent=0,inconsistent=0,no_change =0,added=0,deleted=0,split=0,appeared=0,disappeared=0,ghost_inconst=0;
           
           CloneClassList ccl1 = new CloneClassList();
           // The list's getList position g-1 is read below as class g, so class ids must run from
           // 1 in list order.
           ccl1.initialize(new File(SRC_PATH+"/"+version_name[curVer]+"_blocks-consistent-clones-RCF/"+version_name[curVer]+"_blocks-consistent-clones-RCF.xml"));  
           // Map by GID
           // hmByGID maps a clone-class id to its block ids, and hmByPCID maps a block id back to
           // its class.
           Map<Integer,List<Integer>> hmByGID1 = ccl1.getHmByGID();
           System.out.println("# of clone class : "+hmByGID1.size());
           
           // Second Version
           
           CloneClassList ccl2 = new CloneClassList();
           ccl2.initialize(new File(SRC_PATH+"/"+version_name[curVer+1]+"_blocks-consistent-clones-RCF/"+version_name[curVer+1]+"_blocks-consistent-clones-RCF.xml"));  
           
           Map<Integer,List<Integer>> hmByGID2 = ccl2.getHmByGID();
           // hmByPCID2 gives the version-2 clone class that holds a block id. Blocks in no class
           // return null.
           Map<Integer,Integer> hmByPCID2 = ccl2.getHmByPcid();
           
           System.out.println("# of clone class : "+hmByGID2.size());
           
           ArrayList ccList1 = ccl1.getList();
           ArrayList ccList2 = ccl2.getList();
            set =hmByGID1.entrySet();
            i=set.iterator();
            
            CloneClass cc1,cc2;
            ArrayList a,cList1,cList;
            Clone c1,c2;
            
            BufferedWriter out1 = new BufferedWriter(new FileWriter(SRC_PATH+"/"+"block-report-RCF"+version_name[curVer]+"_"+version_name[curVer+1]+".xml"));
            out1.write("<genealogies version1=\""+version_name[curVer]+"\" version2=\""+version_name[curVer+1]+"\">");
            out1.newLine();
            
            BufferedWriter shortReport = new BufferedWriter(new FileWriter(SRC_PATH+"/"+"block-short_report-RCF"+version_name[curVer]+"_"+version_name[curVer+1]+".txt"));
            // Flags version-2 class ids that take part in some genealogy. It is sized by class
            // count plus 1, so version-2 class ids must run from 1 to that count.
            boolean[] secMapTrack = new boolean[hmByGID2.size()+1];
            String change,fragment;
            
            // On the first pair, class k of the first version gets genealogy number k, and nGen
            // ends one past the class count, ready for appeared classes.
            if(curVer==0){
                for(int k=1;k<hmByGID1.size()+1;k++){
                    srcPrevGID.put(k, k);
                    nGen++;
                }
            }
            while(i.hasNext()){
                Map.Entry me = (Map.Entry)i.next();
                
                a = (ArrayList)me.getValue();
                int cGID = (Integer)me.getKey();
                // Distinct version-2 classes reached by this class's blocks, in first-seen order,
                // with room for 100. ig is their count.
                int[] mapGID = new int[100];
                int ig=0,genID=0;
                
                int[] PCID1 = new int[a.size()];
                int[] PCID2 = new int[a.size()];
                int pc=0;
                int ghost=0;
                
                // For each block: if unpaired, mGID stays 0. If paired into a version-2 class,
                // mGID is that class id. If paired to a block in no class, the 999999 marker
                // survives and is counted as a ghost and then treated as 0.
                for(Iterator pcID = a.iterator(); pcID.hasNext();){
                    int pcid = (Integer)pcID.next();
                    PCID1[pc]=pcid;
                    int mapPCID = blkMap[pcid];
                    PCID2[pc++] = mapPCID;
                    int mGID=0;
                    if(mapPCID!=0)
                    mGID =999999;

                    if(hmByPCID2.get(blkMap[pcid])!=null)
                        mGID = hmByPCID2.get(blkMap[pcid]);
                    
                    if(mGID==999999){ // ---> Ghost
                        ghost++;
                        mGID=0;
                    }
                    if(mGID!=0){
                        int k;
                        for(k=0;k<ig;k++){
                            if(mapGID[k]==mGID)
                                break;
                        }
                        if(k==ig)
                        mapGID[ig++] =mGID;
                    }
                }
                change="";
                fragment="";
                // No target class at all: the class disappeared. At least two ghost blocks make it
                // "disappeared_inconsistently", which also counts as inconsistent.
                if(ig==0){
                    change ="disappeared";
                    if(ghost>1){
                        change ="disappeared_inconsistently";
                        inconsistent++;
                        ghost_inconst++;
                    }
                    disappeared++;
                }
                else if(ig==1)
                    change = "changed";
                else
                    change="splitted";
                // Check for added,deleted,same, changed
                if(ig==1) {
                    // Class sizes decide the fragment label: 3 blocks going to 3 gives "same", to
                    // 4 gives "added", to 2 gives "deleted".
                    secMapTrack[mapGID[0]] = true;
                    if(hmByGID1.get(me.getKey()).size()==hmByGID2.get(new Integer(mapGID[0])).size()){
                        fragment = "same";
                        same++;
                    }
                    else if(hmByGID1.get(me.getKey()).size()<hmByGID2.get(new Integer(mapGID[0])).size()){
                        fragment = "added";
                        added++;
                    }
                    else if(hmByGID1.get(me.getKey()).size()>hmByGID2.get(new Integer(mapGID[0])).size()){
                        fragment = "deleted";
                        deleted++;
                    }
                    
                }else if(ig>1){
                    // Check Inconsistent split
                    int cgs = a.size();
                    // Only blocks paired on both sides are compared. Any pair scoring below 1
                    // marks the split as an inconsistent change.
                    boolean ch_check = false;
                    for(int cts=0;cts < cgs;cts++){
                        if(PCID1[cts]==0||PCID2[cts]==0) continue;
                        double textSim = ts.textSim(bNodList1.item(PCID1[cts]-1).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(PCID2[cts]-1).getFirstChild().getTextContent().trim().split("\n"));
                            if(textSim<1){
                                 ch_check=true;
                                 break;
                            }
                    }
                    
                    if(ch_check){
                        change = "inconsistent_change";
                        inconsistent++;
                        fragment = "n/a";
                        split++;
                    }else{
                        // Check consistent split
                        change = "no_change_true";
                        boolean allFound = false;
                        int single=0;
                        // A target covers the class when every block is either unpaired or paired
                        // to a block listed in that target, so got reaches cgs. The first target
                        // that covers the class wins.
                        for(int t=0;t<ig;t++){
                            single = mapGID[t];
                            List<Integer> c = hmByGID2.get(mapGID[t]);
                            boolean found =true;
                            int got=0;
                            for(int r=0;r<cgs;r++){
                                found=false;
                                
                                if(PCID2[r]!=0){
                                    for(int se=0;se<c.size();se++)
                                    {
                                        if(PCID2[r]==c.get(se)){
                                            found = true;
                                            got++;
                                            break;
                                        }
                                    }
                                }
                                else
                                    got++;
                            }
                            if(got==cgs){
                                allFound = true;
                                break;
                            }
                        }
                        
                        if(allFound){
                            
                            // Collapses the split to the single covering target, so the ig==1
                            // check below runs for it too.
                            ig=1;
                            mapGID[0] = single;
                            secMapTrack[mapGID[0]] = true;
                            change ="no_change";
                            if(hmByGID1.get(me.getKey()).size()==hmByGID2.get(new Integer(mapGID[0])).size()){
                                fragment = "same";
                                same++;
                            }
                            else if(hmByGID1.get(me.getKey()).size()<hmByGID2.get(new Integer(mapGID[0])).size()){
                                fragment = "added";
                                added++;
                            }
                            else if(hmByGID1.get(me.getKey()).size()>hmByGID2.get(new Integer(mapGID[0])).size()){
                                fragment = "deleted";
                                deleted++;
                            }
                        }
                    }
                   
                }
                 // Runs for single targets, including collapsed splits. All paired blocks scoring
                 // at least 1 gives no_change. Otherwise a textSimPattern row is kept per paired
                 // block and the rows are compared below.
                 if(ig==1){
                    boolean change_check = false;
                    int cgs = a.size();
                    double[][] tsv = new double[cgs][2];
                    int nTSV = 0;
                    boolean ch_check = false;
                    for(int cts=0;cts < cgs;cts++){
                        if(PCID1[cts]==0||PCID2[cts]==0) continue;
                        double textSim = ts.textSim(bNodList1.item(PCID1[cts]-1).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(PCID2[cts]-1).getFirstChild().getTextContent().trim().split("\n"));
                        if(textSim<1){
                             ch_check=true;
                             break;
                        }
                    }

                     if(!ch_check){
                         // No change found
                         change ="no_change";
                         no_change++;
                     }
                     else{
                        for(int cts=0;cts < cgs;cts++){
                            if(PCID1[cts]==0||PCID2[cts]==0) continue;
                            double[] pos_neg = ts.textSimPattern(bNodList1.item(PCID1[cts]-1).getFirstChild().getTextContent().trim().split("\n"), bNodList2.item(PCID2[cts]-1).getFirstChild().getTextContent().trim().split("\n"));
                            tsv[nTSV++] = pos_neg;
                        }
                        // Check pos----neg
                            for(int cts=1;cts < nTSV;cts++){
                                if(tsv[cts-1][0]!=tsv[cts][0]){
                                    change_check=true;
                                    break;
                                }
                            }
                            if(!change_check){
                                //Consistent change
                                boolean consistent_change_check = true;
                                for(int cts=1;cts < nTSV;cts++){
                                    if(tsv[cts-1][1]!=tsv[cts][1]){
                                        consistent_change_check= false;
                                        break;
                                    }
                                }
                                if(consistent_change_check){
                                    change = "consistent_change";
                                    consistent++;
                                }
                                else{
                                    change = "inconsistent_change";
                                    inconsistent++;
                                }
                            }
                            else{
                               change = "inconsistent_change";
                                        inconsistent++;
                            }

                         
                        }
                }
                 // Class cGID is read from list position cGID-1, which relies on the list order
                 // noted above.
                 cc1 = (CloneClass)ccList1.get(cGID-1);
                 cList1 = cc1.getCloneList();

                // The genealogy element carries the version-1 class id when a target exists, and 0
                // for a disappeared class.
                if(ig>0)
                        genID = cGID;
                    
                 // Short report line: class id, target count, target ids, change and fragment. For
                 // the provisional label it writes count 1 and the first target, and fragment is
                 // still empty, so the line ends "no_change_true n/a".
                 if(change.equals("no_change_true")){
                    shortReport.write(cGID+" 1 ");
                    shortReport.write(mapGID[0]+" "+change+" "+fragment+"n/a");
                    shortReport.newLine();
                }
                else{
                shortReport.write(cGID+" "+ig+" ");
                for(int mappedGen=0;mappedGen<ig;mappedGen++){
                    shortReport.write(mapGID[mappedGen]+" ");
                }
                shortReport.write(change+" "+fragment);
                shortReport.newLine();
                }
                
                // Each genealogy element holds the version-1 class with its sources, followed by
                // one class element per target.
                out1.write("<genealogy gid=\""+genID+"\" clone_type=\"1\" clone_group=\""+change+"\" fragment=\""+fragment+"\">");
                out1.newLine();
                out1.write("<class id=\""+cGID+"\" nlines=\""+cc1.getNlines()+"\" nfragments=\""+cc1.getNfragments()+"\">");
                out1.newLine();
                for(int k=0;k<cList1.size();k++){
                    c1 = (Clone)cList1.get(k);
                    out1.write("<source file=\""+c1.getSourcePath()+"\" startline=\""+c1.getStratLine()+"\" endline=\""+c1.getEndLine()+"\" pcid=\""+c1.getPcid()+"\"></source>");
                    out1.newLine();
                }
                out1.write("</class>");
                out1.newLine();
                    
                // The first target, which a split's genealogy follows as in CCFinderGen, is not
                // also written as appeared below; the other targets of a split still are.
                if(ig>0)
                    secMapTrack[mapGID[0]] = true;
                // Every target inherits the version-1 class's genealogy number. When two version-1
                // classes reach the same target, the later write in iteration order replaces the
                // earlier.
                for(int mappedGen=0;mappedGen<ig;mappedGen++){
                cc2 = (CloneClass)ccList2.get(mapGID[mappedGen]-1);
                 cList = cc2.getCloneList();
                out1.write("<class id=\""+cc2.getId()+"\" nlines=\""+cc2.getNlines()+"\" nfragments=\""+cc2.getNfragments()+"\">");
                out1.newLine();
                
                for(int k=0;k<cList.size();k++){
                    c2 = (Clone)cList.get(k);
                    out1.write("<source file=\""+c2.getSourcePath()+"\" startline=\""+c2.getStratLine()+"\" endline=\""+c2.getEndLine()+"\" pcid=\""+c2.getPcid()+"\"></source>");
                    out1.newLine();
                }
                out1.write("</class>");
                out1.newLine();
                // A version-1 class without a genealogy number passes none on, so its targets get
                // no entry for the next pair.
                if(srcPrevGID.get(new Integer(cGID))!=null)
                    srcCurGID.put(cc2.getId(), srcPrevGID.get(new Integer(cGID)));
                }
                out1.write("</genealogy>");
                out1.newLine();
            }
            
            // Version-2 classes that no genealogy reached are written as appeared, with gid 0, and
            // each one starts a new genealogy number.
            for(int k=1;k<secMapTrack.length;k++){
                if(!secMapTrack[k]){
                    appeared++;
                    cc2 = (CloneClass)ccList2.get(k-1);
                    cList = cc2.getCloneList();
                    out1.write("<genealogy gid=\"0\" clone_type=\"1\" clone_group=\"appeared\" fragment=\"n/a\">");
                    out1.newLine();
                    out1.write("<class id=\""+cc2.getId()+"\" nlines=\""+cc2.getNlines()+"\" nfragments=\""+cc2.getNfragments()+"\">");
                    out1.newLine();
                    for(int l=0;l<cList.size();l++){
                        c2 = (Clone)cList.get(l);
                        out1.write("<source file=\""+c2.getSourcePath()+"\" startline=\""+c2.getStratLine()+"\" endline=\""+c2.getEndLine()+"\" pcid=\""+c2.getPcid()+"\"></source>");
                        out1.newLine();
                    }
                    shortReport.write("0 1 "+cc2.getId());
                     shortReport.write(" appeared n/a");
                  shortReport.newLine();
                    out1.write("</class>");
                    out1.newLine();
                    out1.write("</genealogy>");
                    out1.newLine();
                srcCurGID.put(cc2.getId(), nGen++);
                }
            }
            // The genealogy file and the short report are closed only after the appeared classes
            // are written, so both cover the whole pair.
            out1.write("</genealogies>");
            out1.close();
            shortReport.close();
            long endTime   = System.currentTimeMillis();
            
            // Whole seconds by integer division, counted from the start of mapBlock, not from the
            // start of this pair.
            System.out.println("Execution time : "+(endTime-startTime)/1000);
            
            System.out.println("According to the number of fragments ");
            System.out.println("-------------------------------------------");
            System.out.println("Same : "+same);
            System.out.println("Snippet Added : "+added);
            System.out.println("Snippet Deleted : "+deleted);
            System.out.println("\n\nAccording to the change pattern ");
            System.out.println("-------------------------------------------");
            System.out.println("No Change : "+no_change);
            System.out.println("Consistent : "+consistent);
            System.out.println("Inconsistent: "+inconsistent);
            System.out.println("Ghost .Inconsistent: "+ghost_inconst);
            System.out.println("\n\nClone Group Splitted : "+split);
            System.out.println("Clone Group Appeared : "+appeared);
            System.out.println("Clone Group Disappeared : "+disappeared);
            
            // Saves the same figures as the console lines above. The embedded "\n\n" adds blank
            // lines before the newLine calls.
            BufferedWriter outSummary = new BufferedWriter(new FileWriter(SRC_PATH+"/"+"summary-block-report-RCF"+version_name[curVer]+"_"+version_name[curVer+1]+".txt"));
            outSummary.write("Execution time : "+(endTime-startTime)/1000);
            outSummary.newLine();
            outSummary.write("According to the number of fragments ");
            outSummary.newLine();
            outSummary.write("-------------------------------------------");
            outSummary.newLine();
            outSummary.write("Same : "+same);
            outSummary.newLine();
            outSummary.write("Snippet Added : "+added);
            outSummary.newLine();
            outSummary.write("Snippet Deleted : "+deleted);
            outSummary.newLine();
            outSummary.write("\n\nAccording to the change pattern ");
            outSummary.newLine();
            outSummary.write("-------------------------------------------");
            outSummary.newLine();
            outSummary.write("No Change : "+no_change);
            outSummary.newLine();
            outSummary.write("Consistent : "+consistent);
            outSummary.newLine();
            outSummary.write("Inconsistent: "+inconsistent);
            outSummary.newLine();
            outSummary.write("Ghost .Inconsistent: "+ghost_inconst);
            outSummary.newLine();
            outSummary.write("\n\nClone Group Splitted : "+split);
            outSummary.newLine();
            outSummary.write("Clone Group Appeared : "+appeared);
            outSummary.newLine();
            outSummary.write("Clone Group Disappeared : "+disappeared);
            outSummary.newLine();
            outSummary.close();
            // This pair's version 2 is the next pair's version 1, so its class ids and their
            // genealogy numbers carry straight over.
            srcPrevGID = srcCurGID;
        }
       // Reached only when every pair finishes. Each early return above skips it.
       JOptionPane.showMessageDialog(fr,"Successfully Completed!!!"); 
    }
    
     /**
      * Writes two files per call, overwriting earlier ones. For each i from 1 to map.length-1 it
      * writes an HTML line linking i.java under "<version1>_<gran>" and map[i].java under
      * "<version2>_<gran>", plus a text line "i map[i]". Index 0 is skipped, and an unpaired id
      * shows partner 0, so map {0,3,0} gives "1 3" and "2 0".
      */
     void  generateReport(int[] map,String version1,String version2,String gran) throws IOException{
         
          BufferedWriter outReport = new BufferedWriter(new FileWriter(SRC_PATH+"/"+version1+"_"+version2+"_"+gran+"_report-RCF.html"));
          BufferedWriter outFuncReport = new BufferedWriter(new FileWriter(SRC_PATH+"/"+"fucntion_map_"+version1+"_"+version2+"_"+gran+"-RCF.txt"));
          
          outReport.write("<pre>"); 
           for(int i=1;i<map.length;i++){
                   outReport.write("<a href=\"file://"+SRC_PATH+"/"+version1+"_"+gran+"/"+i+".java\">"+i+"</a>\t");
                   outFuncReport.write(""+i+" ");
                   outReport.write(" ");
                   outReport.write("<a href=\"file://"+SRC_PATH+"/"+version2+"_"+gran+"/"+map[i]+".java\">"+map[i]+"</a>\t");
                   outFuncReport.write(""+map[i]);
                   outFuncReport.newLine();
                   outReport.newLine();
           }
           outReport.write("</pre>");
           outReport.close();
           outFuncReport.close();
     }
  
}
