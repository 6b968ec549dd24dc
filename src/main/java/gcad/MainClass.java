/*
 * Tracks clone-class genealogies across an ordered list of software versions, one consecutive pair
 * at a time. For each pair it first matches each function of the older version to at most one
 * function of the newer one. Names that occur once in each version are paired outright. Otherwise
 * it tries identical directory paths, then narrows on the first, second and third path tokens, and
 * falls back to text similarity with thresholds. From that function map and each version's clone
 * classes it finds which newer classes each older class lands in, labels the change and the change
 * in fragment count, and writes an XML genealogy file and a short text report for the pair.
 * Lineage ids in srcPrevGID carry from one pair to the next, so pairs must run in version order.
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
 * Holds the configured paths and the output directory path; all the work happens in map.
 */
public class MainClass {

	//setup logger
	private static final Logger LOGGER = LogManager.getLogger(MainClass.class);
	
	/**
	 * Both paths are read from the Configuration singleton when an instance is created, so
	 * configuration must be loaded before construction.
	 */
	private final String ROOT = Configuration.getInstance().getSubjectSystemRoot();
	private final String SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();
	
	/**
	 * Set by map to the mappings directory under ROOT before any file is written there.
	 */
	String WRITE_PATH_MAPPINGS = "";
	
	/**
	 * Processes every consecutive version pair and returns true once all are written. It returns
	 * false as soon as a function XML file cannot be read or a methods listing cannot be opened;
	 * files already written for earlier pairs stay on disk. Read and write errors after a file is
	 * opened propagate as IOException.
	 */
	public boolean map(String rename) throws IOException
	{
	
		// Taken once before the pair loop, so each printed execution time is cumulative.
		long startTime = System.currentTimeMillis();

		// Versions are processed in array order; with fewer than two entries the pair loop never
		// runs and the method returns true after only creating the output directory.
		String[] version_name = VersionsListHolder.getInstance().getVersions();
		int nVersion = version_name.length;
		
		int k, pcid;
		
		String fid, str="",fnName;
		int nDir;
		
		Utility myUtil = new Utility();
			
		// mkdir creates only the last directory level and its result is ignored, so an existing
		// directory is reused; if ROOT itself is missing the later FileWriter throws instead.
		File dir = new File(ROOT + "/" + "Function_Clones_Detail_Mappings_Strict_Mode");
		dir.mkdir();
		
		WRITE_PATH_MAPPINGS = ROOT + "/" + "Function_Clones_Detail_Mappings_Strict_Mode";

		
		// mapping between a source file's previous GID to its current GID
		Map<Integer,Integer> srcPrevGID = new HashMap<Integer,Integer>();
		Map<Integer,Integer> srcCurGID;
		// Next fresh genealogy number. Only the first pair advances it past the seeded ids, and it
		// goes on across the pairs.
		int nGen=1;
		// Each iteration handles the pair (curVer, curVer+1); srcPrevGID, nGen and startTime are
		// the only state that crosses iterations.
		for(int curVer = 0; curVer<nVersion-1; curVer++)
		{
			System.out.println("Running " + version_name[curVer] + "--->" + version_name[curVer+1]);
			
			File fileName1 = new File(SRC_PATH + "/" + version_name[curVer] + "_functions_fix.xml");
			File fileName2 = new File(SRC_PATH + "/" + version_name[curVer+1] + "_functions_fix.xml");
		
			NodeList n1 = null;
			NodeList n2 = null;
			
			try
			{
				// Both node lists are indexed by method id minus one throughout: method id i means
				// node i-1, whose first child's text is split into lines for similarity.
				n1 = myUtil.getNodeList(fileName1);
				n2 = myUtil.getNodeList(fileName2);
				
			}
			catch(Exception e)
			{
				LOGGER.error("Exception occured");
				e.printStackTrace();
				
				return false;
			}

			// map[id1] holds the newer-version id matched to older method id1; 0 means unmatched,
			// so real ids start at 1 and index 0 only absorbs writes when no target is found.
			int[] map = new int[n1.getLength()+1];
			int mc = 1,nf1,nf2;
			
			srcCurGID = new HashMap<Integer,Integer>();
			mc = 1;
			
			TextSimilarityCalculator ts = new TextSimilarityCalculator();
			
			
			BufferedReader in=null;
			
			// The methods listing must exist before mapping; if it cannot be opened a dialog asks
			// the user to pre-process and the run stops with false.
			try
			{
				in = new BufferedReader(new FileReader(SRC_PATH + "/" + version_name[curVer] + "_functions/" + version_name[curVer] + "_methods.txt"));
				
			}
			catch(Exception e)
			{
				LOGGER.error("Exception occured");
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,"Please Pre-process first !!!");
				return false;
				
			}
			
			str = "";
			Map<String,List<String>> m1 = new HashMap<String,List<String>>();
			int counter=0;
			
			// Each line is read as an ignored token, the method id, the method name, a token
			// count, then count minus 2 path tokens. For example the tokens "x 12 foo 4 d1 d2"
			// give nDir 2 and the item "12 d1 d2 X X" filed under "foo".
			while(true)
			{
				str = in.readLine();
				if(str == null)
				{
					System.out.println("Method # "+counter);
					// The line count becomes nf1, which sizes the match flags below, so method ids
					// must lie between 1 and the number of lines.
					nf1 = counter;
					in.close();
					break;
				}
				StringTokenizer st1 = new StringTokenizer(str);
				st1.nextToken();
				
				fid = st1.nextToken();
				fnName = st1.nextToken();
				nDir = Integer.parseInt(st1.nextToken())-2;
				
				String item = fid;
				
				for(k=0; k<nDir; k++)
				{
					 item = item + " " + st1.nextToken();	
				}
				
				// Padding with X leaves at least four path tokens after the id, so the three fixed
				// path reads when candidates are unpacked never run out of tokens. A method with
				// more path tokens keeps them all.
				for(; nDir<4; nDir++)
					 item = item + " X";
				
				// All methods sharing a name end up in one list, in file order.
				if(m1.containsKey(fnName))
				{
					List<String> paths = m1.get(fnName);
					paths.add(item);
					m1.put(fnName, paths);
				}
				else 
				{
					List<String> paths = new ArrayList<String>();
					paths.add(item);
					m1.put(fnName, paths);
				}
				
				counter++;
			}
			counter = 0;
			
			System.out.println("Starting second version");
			
			try
			{
				in = new BufferedReader(new FileReader(SRC_PATH + "/" + version_name[curVer+1] + "_functions/" + version_name[curVer+1] + "_methods.txt"));
				
			}
			catch(Exception e)
			{
				LOGGER.error("Exception occured");
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,"Please Pre-process first !!!");
				return false;
			}
			
			str = "";
			Map<String,List<String>> m2 = new HashMap<String,List<String>>();
			
			// Same parsing for the newer version, giving m2 and nf2.
			while(true) 
			{
				str = in.readLine();
				if(str == null)
				{
					nf2 = counter;
					System.out.println("Method # "+counter);
					in.close();
					break;
				}
				StringTokenizer st1 = new StringTokenizer(str);
				st1.nextToken();
				
				fid = st1.nextToken();
				fnName = st1.nextToken();
				nDir = Integer.parseInt(st1.nextToken())-2;
				
				String item = fid;
				
				for(k=0; k<nDir; k++)
				{
					 item = item + " " + st1.nextToken();	
				}
				
				for(; nDir<4; nDir++)
					 item = item + " X";
				
				if(m2.containsKey(fnName))
				{
					List<String> paths = m2.get(fnName);
					paths.add(item);
					m2.put(fnName, paths);
				}
				else 
				{
					List<String> paths = new ArrayList<String>();
					paths.add(item);
					m2.put(fnName, paths);
				}
				
				counter++;
			}
			
			// map methods with the same name across the two versions
			
			Set set = m1.entrySet();
		    Iterator iterator = set.iterator();
		    
		    int sameMethod = 0;
		    
		    // mft1 and mft2 flag method ids already used by a match on each side; slot 0 is not a
		    // real id.
		    boolean[] mft1 = new boolean[nf1+1];
		    boolean[] mft2 = new boolean[nf2+1];
		    String[] path1,path2;
		    String[] fName1,fName2,pName1,pName2,ppName1,ppName2;
		    int[] id1,id2;
		    while (iterator.hasNext()) 
		    {
			     Map.Entry entry = (Map.Entry) iterator.next();
			     
			     // Names present in only one version are skipped here and can only be matched by
			     // the similarity pass further down.
			     if(m2.containsKey(entry.getKey())) 
			     {
			    	 List<String> candidate1 = m1.get(entry.getKey());
			    	 
			    	 int sizePt1 = candidate1.size();
			    	 
			    	 sameMethod += sizePt1;
			    	
			    	 
			    	 id1 = new int[sizePt1];
			    	 fName1 = new String[sizePt1];
			    	 pName1 = new String[sizePt1];
			    	 ppName1 = new String[sizePt1];
			    	 
			    	 path1 = new String[sizePt1];
			    	 
			    	 int t1 = 0;
			    	 int ind;
			    	 
			    	 for(String s: candidate1)
			    	 {
			    		 // path1 keeps everything after the id, leading space included; both sides
			    		 // are built the same way, so whole padded paths can be compared with
			    		 // equals.
			    		 ind = s.indexOf(' ');
			    		 path1[t1] = s.substring(ind);
			    		 
			    		 StringTokenizer pt = new StringTokenizer(s);
			    		 // fName, pName and ppName are the first three path tokens, used below as
			    		 // successively finer tie-breakers.
			    		 id1[t1] = Integer.parseInt(pt.nextToken());
			    		 fName1[t1] = pt.nextToken();
			    		 pName1[t1] = pt.nextToken();
			    		 ppName1[t1++] = pt.nextToken();
			    		 
			    				 
			    	 }
			    		
			    	 
			    	 List<String> candidate2 = m2.get(entry.getKey());
			    	 int sizePt2 = candidate2.size();
			    	 
			    	 id2 = new int[sizePt2];
			    	 fName2 = new String[sizePt2];
			    	 pName2 = new String[sizePt2];
			    	 ppName2 = new String[sizePt2];
			    	 
			    	 
			    	 path2 = new String[sizePt2];
			    	 
			    	 int t2 = 0;
			    
			    	 for(String s: candidate2)
			    	 {
			    		 ind = s.indexOf(' ');
			    		 path2[t2] = s.substring(ind);
			    		 
			    		 StringTokenizer pt = new StringTokenizer(s);
			    		 id2[t2] = Integer.parseInt(pt.nextToken());
			    		 fName2[t2] = pt.nextToken();
			    		 pName2[t2] = pt.nextToken();
			    		 ppName2[t2++] = pt.nextToken();
			    				 
			    	 }
			    	 
			    	 int sid1,sid2;
			    	 
			    	 // When a name occurs exactly once in each version the two methods are paired
			    	 // directly, whatever their paths.
			    	 if(t1==1&&t2==1)
			    	 {
			    		 sid1 = id1[0];
			    		 sid2 = id2[0];
			    		 
		    			 map[sid1] = sid2;
		 		    	
		 		    
			    		 mc++;
			    		 mft1[sid1] = true;
			    		 mft2[sid2] = true;
			    		 continue;
			    	 }
			    	
			    	 int mapFound = 0;
			    	 
			    	 for(int m=0; m<t1; m++)
			    	 {
			    		 for(int n=0; n<t2; n++)
			    		 {
			    			 // Path pass: pair each older method with the first still-free newer
			    			 // method whose full path is identical; the break stops one older
			    			 // method from claiming two targets.
			    			 if(path1[m].equals(path2[n]) && mft2[id2[n]]==false)
				    		 {
				    			
			    				 map[id1[m]] = id2[n];
			    				 
			    				 mft1[id1[m]] = true;
					    		 mft2[id2[n]] = true;
					    		 mapFound++;
					    		 break;
				    		 }
			    		 }
			    	 }
			    	 
			    	 // still not found
			    	 if(mapFound<t1)
			    	 {
			    		 // Older methods left over from the path pass narrow their candidates step
			    		 // by step on fName, then pName, then ppName. A unique survivor is taken
			    		 // outright; otherwise text similarity chooses among the survivors of the
			    		 // last step that still had any.
			    		 for(int m=0; m<t1; m++)
				    	 {
			    			 if(mft1[id1[m]]==false)
			    			 {
			    				 int sameFile = 0;
				    			 boolean[] sameFileMarks = new boolean[t2];
				    				 
				    			 int sameFileID1=0,sameFileID2=0;

							    	 for(int n=0; n<t2; n++)
							    	 {
							    		 // sameFileID1 and sameFileID2 end up holding the last
							    		 // matching pair, which is used only when exactly one
							    		 // candidate matched.
							    		 if(mft2[id2[n]] ==false && fName1[m].equals(fName2[n]))
						    			 {
							    			
									    	 sameFileID1 = id1[m];
						    				 sameFileID2 = id2[n];
						    				 sameFile++;
						    				 sameFileMarks[n]= true;
						    				 
						    			 }
							    	 }
							    	
							    	 if(sameFile==1)
							    	 {
							    		
							    		 map[sameFileID1] = sameFileID2;
						 		    	
						 		    	if(sameFileID1!=0)
								    		 mc++;
								    		
							    		 mft1[sameFileID1] = true;
							    		 mft2[sameFileID2] = true;
							    	 }
							    	 else 
							    	 {
							    		 if(sameFile==0)
							    		 {
							    			 // With no same-fName candidate, all free newer
							    			 // methods of this name compete, but only a similarity
							    			 // above 0.4 counts; if none exceeds it, mapID2 stays
							    			 // 0 and map[mapID1] is set to 0.
							    			 double maxSim = .4;
							    			 double curSim = 0.00;
							    			 
							    			 int mapID1 = id1[m], mapID2 = 0;
							    			 for(int n=0; n<t2; n++)
									    	 {
							    				 int PCID2 = id2[n]; 
							    				 if(mft2[PCID2] == false)
									    		 {
							    					 curSim = ts.textSim(n1.item(mapID1-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
										    		 if(curSim>maxSim)
										    		 {
										    			 maxSim = curSim;
										    			 mapID2 = PCID2;
										    		 }
									    		 }	 
									    	 }
							    			 
							    			 
							    			 
							    			// mapped
							    			 map[mapID1] = mapID2;
							    			
							    			if(mapID1!=0)
								    		 mc++;
								    		 
								    		 // mft1 is set even when mapID2 is 0, so a method that
								    		 // found no target here is also skipped by the later
								    		 // similarity pass.
								    		 mft1[mapID1] = true;
								    		 mft2[mapID2] = true;
							    		 }
							    		 else if(sameFile>1)
							    		 {
							    			 // Among several same-fName candidates, keep those
							    			 // whose pName also matches; samePackageMarks records
							    			 // them for the next narrowing step.
							    			 int samePackage = 0;
							    			 boolean[] samePackageMarks = new boolean[t2];

										    	 sameFileID1=0;
									    		 sameFileID2=0;
										    	 for(int n=0; n<t2; n++)
										    	 {
										    		 if(mft2[id2[n]] ==false && pName1[m].equals(pName2[n]) && sameFileMarks[n])
									    			 {
											    		 sameFileID1 = id1[m];
								    					 sameFileID2 = id2[n];
								    					 samePackage++;
								    					 samePackageMarks[n]= true;
								    					 
								    				 }
										    	 }
										    	
										    	 if(samePackage==1)
										    	 {
										    		map[sameFileID1] = sameFileID2;
								    		    
										    		 mc++;
										    		 
										    		 mft1[sameFileID1] = true;
										    		 mft2[sameFileID2] = true;
										    	 }
										    	 else 
										    	 {
										    		 if(samePackage==0)
										    		 {
										    			 
										    			 // Starting at 0 means any positive similarity among
										    			 // the same-fName candidates wins; if every
										    			 // similarity is exactly 0, mapID2 stays 0.
										    			 double maxSim = .0;
										    			 double curSim = 0.00;
										    			 
										    			 int mapID1 = id1[m], mapID2 = 0;
										    			
										    			 for(int n=0; n<t2; n++)
												    	 {
										    				 int PCID2 = id2[n]; 
										    				 if(mft2[PCID2] == false && sameFileMarks[n])
												    		 {
										    					
										    					 curSim = ts.textSim(n1.item(mapID1-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
													    		 if(curSim>maxSim)
													    		 {
													    			 maxSim = curSim;
													    			 mapID2 = PCID2;
													    		 }
												    		 }
										    			
												    	 }
													     map[mapID1] = mapID2;
												    		 
												    		if(mapID1!=0)
													    		 mc++;   	
										    		 mft1[mapID1] = true;
									    			 mft2[mapID2] = true;
										    			 
										    		 }
										    		 else if(samePackage>1)
										    		 {
										    			 // Third narrowing step on ppName, restricted to
										    			 // candidates that passed both earlier steps.
										    			 int sameParPackage = 0;
										    			 boolean[] sameParPackageMarks = new boolean[t2];

													    	 sameFileID1=0;
												    		 sameFileID2=0;
													    	 for(int n=0; n<t2; n++)
													    	 {
													    		 if(mft2[id2[n]]== false && ppName1[m].equals(ppName2[n]) && sameFileMarks[n] && samePackageMarks[n])
												    			 {
										
																	    sameFileID1 = id1[m];
															    		 sameFileID2 = id2[n];
															    		 sameParPackage++;
															    		 sameParPackageMarks[n]= true;
															    		 
															    		
														    	 }
													    	 }
													    	
													    	 if(sameParPackage==1)
													    	 {
													    		 map[sameFileID1] = sameFileID2;
											    		    
													    		 mc++;
													    		 
													    		 mft1[sameFileID1] = true;
													    		 mft2[sameFileID2] = true; 
													    	 }
													    	 else 
													    	 {
													    		if(sameParPackage==0)
													    		 {
													    			 
													    			 double maxSim = .0;
													    			 double curSim = 0.00;
													    			 
													    			 int mapID1 = id1[m], mapID2 = 0;
													    			
													    			 for(int n=0; n<t2; n++)
															    	 {
													    				 int PCID2 = id2[n]; 
													    				 if(mft2[PCID2] == false && sameFileMarks[n] && samePackageMarks[n])
															    		 {
													    					
													    					 curSim = ts.textSim(n1.item(mapID1-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
																    		 if(curSim>maxSim)
																    		 {
																    			 maxSim = curSim;
																    			 mapID2 = PCID2;
																    		 }
															    		 }
													    			
															    	 }
																     map[mapID1] = mapID2;
													    			    	
																     if(mapID1!=0)
																    	 mc++;
																     
																    		 
												    			 	mft1[mapID1] = true;
												    				mft2[mapID2] = true;
													    			 
													    		 }
													    		
													    		 else if(sameParPackage>1)
													    		 {
													    			 
													    			 // Several candidates agree on all three path tokens,
													    			 // so the one with the highest positive similarity is
													    			 // taken; on ties the earliest stays, since only a
													    			 // strictly greater value replaces it.
													    			 double maxSim = .0;
													    			 double curSim = 0.00;
													    			 
													    			 int mapID1 = id1[m], mapID2 = 0;
													    			 for(int n=0; n<t2; n++)
															    	 {
													    				 int PCID2 = id2[n]; 
													    				 if(mft2[PCID2] == false && sameFileMarks[n] && samePackageMarks[n] && sameParPackageMarks[n])
															    		 {
													    					
													    					 curSim = ts.textSim(n1.item(mapID1-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
																    		 if(curSim>maxSim)
																    		 {
																    			 maxSim = curSim;
																    			 mapID2 = PCID2;
																    		 }
															    		 }	 
															    	 }
																     map[mapID1] = mapID2;
																	
																     if(mapID1!=0)				    			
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
		    
			     }
		    }
		    //marking and count the unmapped nodes in the first version
		    
		    counter = 0;
		    // Both counts are taken before the global similarity pass, so they report methods left
		    // unmatched by the name-based passes.
		    for(int mp = 1; mp<=nf1; mp++)
		    {
		    	if(mft1[mp]==false)
		    	{
		    		counter++;
		    	}
		    }
		    System.out.println("Unmapped Method from version 1 : "+counter);
		    
		  //marking and count the unmapped nodes in the second version
		    
		    counter = 0;
		    for(int mp = 1; mp<=nf2; mp++)
		    {
		    	if(mft2[mp]==false)
		    		counter++;
		    }
		    System.out.println("Unmapped Method from version 2 : " +counter);
		    
		   // map to existing candidate, unmapped only
		    
		    for(int m=1; m<=nf1; m++)
		    {
		    	if(mft1[m]==false)
		    	{
			    	// Global pass over every older method still unflagged, compared with every
			    	// free newer method regardless of name; only similarity above 0.7 counts.
			    	// Older methods go in id order and take their best target greedily, so an
			    	// earlier method can take a target that a later one matched better.
			    	double maxSim = .7;
			    	double curSim = 0.00;
			    	
			    	int mapID1 = 0,mapID2=0;
			    	 // The older method's lines are split once and reused for every candidate.
			    	 String[] frag1 = n1.item(m-1).getFirstChild().getTextContent().trim().split("\n");
					    			 
			    	for(int n=1; n<=nf2; n++)
			    	{
			    				if(mft2[n] == false)
			    				{
			    					String[] frag2 = n2.item(n-1).getFirstChild().getTextContent().trim().split("\n");
						    		curSim = ts.textSim(frag1, frag2);
						    		
						    		if(curSim>maxSim)
						    		{
						    			maxSim = curSim;
						    			mapID1 = m;
						    			mapID2 = n;
						    		}
			    				}
			    	}
			    	
			    	
			    	// If nothing exceeded 0.7, mapID1 and mapID2 are both 0, so the writes land on
			    	// slot 0 and map[m] keeps its 0.
			    	map[mapID1] = mapID2;
			    		
			    	if(mapID1!=0)
			    		mc++;
			    		
			    		mft1[mapID1] = true;
			    		mft2[mapID2] = true;
		    	}
		    }
		    
		  //count of the unmapped nodes
		    LOGGER.debug("Unmapped Method from version 1 : "+counter);
		    
		    /****PROCESSING START HERE FOR FINDING & WRITING CHANGE PATTERN******/
		    
			int same =0;
			int consistent = 0;
			int inconsistent =0;
			int no_change = 0;
			int added = 0;
			int deleted = 0;
			int split = 0;
			int appeared = 0;
			int disappeared = 0;
			int ghost_inconst = 0;
			
			CloneClassList ccl1 = new CloneClassList();
			
			String nicadResultFile1 = Configuration.getInstance().getFixedNicadResultFilePath(version_name[curVer]);
			
			LOGGER.debug("Initializing clone class list with file " + nicadResultFile1);
			
			// initialize loads the clone classes of a version from its result file; hmByGID maps
			// each class id to the method ids (pcids) of its fragments.
			ccl1.initialize(new File(nicadResultFile1));
			Map<Integer,List<Integer>> hmByGID1 = ccl1.getHmByGID();

			CloneClassList ccl2 = new CloneClassList();
			
			String nicadResultFile2 = Configuration.getInstance().getFixedNicadResultFilePath(version_name[curVer+1]);
			
			LOGGER.debug("Initializing clone class list with file " + nicadResultFile2);
			ccl2.initialize(new File(nicadResultFile2));
			Map<Integer,List<Integer>> hmByGID2 = ccl2.getHmByGID();
			// hmByPCID2 maps the other way for the newer version, from a method id to the class
			// containing it; this is how a mapped fragment finds its target class.
			Map<Integer,Integer> hmByPCID2 = ccl2.getHmByPcid();
			// Both lists are looked up by class id minus one when a class is written.
			ArrayList ccList1 = ccl1.getList();
			ArrayList ccList2 = ccl2.getList();
			
			Set set1 = hmByGID1.entrySet();
			Iterator it = set1.iterator();
			
			
			// One XML file per pair, named after both versions, so versions A and B give A_B.xml;
			// FileWriter overwrites an existing file.
			String xmlFilePath = WRITE_PATH_MAPPINGS + "/" +version_name[curVer] + "_"+version_name[curVer+1] + ".xml";
			System.out.println("Writing to " + xmlFilePath);
			
			BufferedWriter xmlWriter = new BufferedWriter(new FileWriter(xmlFilePath));
			xmlWriter.write("<genealogies version1=\"" + version_name[curVer] + "\" version2=\"" +version_name[curVer+1] +"\">");
			xmlWriter.newLine();
			
			String shortReportFilePath = Configuration.getInstance().getShortReportFilePath(version_name[curVer], version_name[curVer+1]);
			
			System.out.println("Writing short report in " + shortReportFilePath);
			BufferedWriter shortReportWriter = new BufferedWriter(new FileWriter(shortReportFilePath));
			// secMapTrack is indexed by newer class id, so ids are assumed to run from 1 to the
			// number of classes; true means an older class already accounts for that class.
			boolean[] secMapTrack = new boolean[hmByGID2.size()+1]; 
			
			// On the first pair each older class starts its own lineage under its own id; with 5
			// classes, ids 1 to 5 are seeded and nGen ends at 6.
			if(curVer==0)
			{
				for(int k1 = 1; k1<hmByGID1.size()+1; k1++)
				{
					srcPrevGID.put(k1, k1);
					nGen++;
				}
			}
			
			while (it.hasNext())
			{
			    Map.Entry entry = (Map.Entry) it.next();
			    List<Integer>  pcids = (ArrayList)entry.getValue();
			     int cGID = (Integer)entry.getKey();
			     
			     // mapGID collects the distinct newer class ids reached by this class's fragments,
			     // and ig counts them; at most 50 fit.
			     int[] mapGID = new int[50];
			     
			     int ig = 0, genID =0;
			     
			     int[] PCID1 = new int[pcids.size()];
			     int[] PCID2 = new int[pcids.size()];
				     
			     int pc=0;
			     int ghost =0,mGID;
			     for(int p: pcids)
			     {
			    	  pcid = p;
			    	  PCID1[pc] = pcid;
			    	  // PCID1 and PCID2 line up index for index; PCID2 is 0 where the fragment's
			    	  // method found no match.
			    	  PCID2[pc++] = map[pcid];
			    	 
			    	  mGID = 0;
			    	  
			    	// ghost fragment, the whole fragment needs to be considered
			    	  
			    	if(map[pcid]!=0)
			    	{
			    		
			    		// 999999 marks a fragment whose method was matched; it is replaced by a
			    		// class id if the matched method belongs to a newer clone class.
			    		mGID = 999999;
			    		
			    	}
			    	
			    	 if(hmByPCID2.get(map[pcid])!=null )
			    		mGID = hmByPCID2.get(map[pcid]); 	
			    	 
			    		// Still 999999 means the matched method is in no newer clone class, a
			    		// ghost fragment; it adds to ghost and contributes no class id.
			    		if(mGID==999999)
			    		{
			    			ghost++;
			    			mGID=0;
			    		}
			    	  
			    	 if(mGID!=0)
			    	 {
			    		 // The linear search keeps mapGID free of duplicates; when it runs through
			    		 // to ig the id is new and is appended.
			    		 for(k=0; k<ig; k++)
				    	 {
				    		 if(mapGID[k]==mGID)
				    		 {
				    			
				    			 break;
				    		 }
				    	 }
				    	 
				    	 if(k==ig)
				    	 {
				    		 mapGID[ig] = mGID;
				    		 ig++;
				    	 }
			    	 }
			    	
			     }
			     
			     String change ="";
			     String fragment = "";
			     
			     // ig sets the first label: 0 targets is disappeared, 1 is changed, more is
			     // splitted; the blocks below refine it.
			     if(ig==0)  // check
			     {
		    		// check ghost clone fragments 
		    		change = "disappeared";
		    		 // With two or more ghost fragments, matched pairs are compared text for text.
		    		 // The class becomes no_change if every pair is identical and
		    		 // disappeared_inconsistently otherwise.
		    		 if(ghost>1)
		    		 {
		    	  // ghost clone fragment, now need to check consistency
			    	  
			    	  int cts, cgs = pcids.size();
			    	  boolean ch_check = false;
			    	 		  
			    	  for(cts = 0; cts < cgs; cts++)
			    	  {
			    		  if(PCID1[cts]!=0 && PCID2[cts]!=0)
			    		  {
			    			
			    			  // A similarity below 1.00 means the pair differs, and one differing
			    			  // pair is enough to stop.
			    			  if(ts.textSim(n1.item(PCID1[cts]-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2[cts]-1).getFirstChild().getTextContent().trim().split("\n"))<1.00)
								{
									ch_check = true;
									break;
								}
			    		  }
			    		  
			    	  }
			    	  
			    	  if(!ch_check)
			    	  {
			    		  change = "no_change";
			    		  no_change++;  
			    	  }
			    	  
			    	  else
			    	  {
			    		  change = "disappeared_inconsistently";
			    		  inconsistent++;
			    		  ghost_inconst++; 
			    		  
			    	  }
		    		 }
			    		
			    	  // disappeared is incremented for every class with no target, including those
			    	  // just relabelled.
			    	  disappeared++;
			     }
			     else if(ig==1)
			     {
			    	change = "changed"; 
			     }
			     else
			     {
			    	 change = "splitted"; 
			     }
			     
			 	if(ig==1)
				{
					
					// One-to-one mappings mark their target. Targets reached through a split stay
					// unmarked and are reported as "appeared" further down, except the one an
					// unchanged split carries on.
					secMapTrack[mapGID[0]] = true;
					// Fragment counts set the fragment label: 3 fragments mapped to a class of 4
					// gives added, 4 mapped to 3 gives deleted.
					if(hmByGID1.get(entry.getKey()).size()  == hmByGID2.get(new Integer(mapGID[0])).size())
					{	
						fragment = "same";
						same++;
					}
					else if(hmByGID1.get(entry.getKey()).size() < hmByGID2.get(new Integer(mapGID[0])).size())
						{
							fragment = "added";
							added++;
						}
					else if(hmByGID1.get(entry.getKey()).size() > hmByGID2.get(new Integer(mapGID[0])).size())
						{
							fragment = "deleted";
							deleted++;
						}
				}
				else if(ig > 1)
				{
					
					// consistency checking
					
						int cts, cgs = pcids.size();
						boolean ch_check = false;
				  
				  for(cts = 0; cts < cgs; cts++)
				  {
					  if(PCID1[cts]!=0 && PCID2[cts]!=0)
					  {
						  
						  if(ts.textSim(n1.item(PCID1[cts]-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2[cts]-1).getFirstChild().getTextContent().trim().split("\n"))<1.00)
								{
									ch_check = true;
									break;
								}
					  }
					  
				  }
				  // An unchanged split is labelled no_change_true and marks only its first target;
				  // a changed split counts as split and inconsistent, with fragment n/a.
				  if(!ch_check)
				  {
					  change = "no_change_true";
					  no_change++;
					  secMapTrack[mapGID[0]] = true;
				  }
				  else
				  {
					  change = "inconsistent_change";
					  inconsistent++;
					  fragment = "n/a";
					  split++;
				  }
					
				}
			     
			     
			     // nTSV counts the pattern rows filled below, one per fragment pair where both ids
			     // are non-zero.
			     int nTSV = 0;
			     
			     if(ig==1)
			     {
			    
			    	 boolean consistent_change_check;
			    	 boolean change_check = false;
			    	 int cts,cgs = pcids.size();
			    	 boolean ch_check = false;
			    	 // One two-value row is allocated per fragment, which is enough, since at most
			    	 // cgs pairs are filled.
			    	 double tsv[][] = new double[cgs][2];
			    	 
			    	 for(cts = 0; cts<cgs; cts++)
			    	 {
			    		 if(PCID1[cts]!=0 && PCID2[cts]!=0)
			    		 {	
							if(ts.textSim(n1.item(PCID1[cts]-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2[cts]-1).getFirstChild().getTextContent().trim().split("\n"))<1.00)
								{
									ch_check = true;
									break;
								}
			    		 }
			    	 }
			    	 
			    	 // If every matched pair is identical, the one-to-one class is no_change,
			    	 // replacing changed.
			    	 if(!ch_check)
			    	 {
			    		 change = "no_change";
			    		 no_change++;
			    	 }
			    	 else
			    	 {	 
			    		 for(cts = 0; cts<cgs; cts++)
			    		 {
			    			 if(PCID1[cts]!=0 && PCID2[cts]!=0)
			    			 {	
			    				 // textSimPattern gives two values for each changed pair. The
			    				 // change is consistent only if all rows agree on the first value
			    				 // and also on the second; any mismatch makes it inconsistent.
			    				 tsv[nTSV++] = ts.textSimPattern(n1.item(PCID1[cts]-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2[cts]-1).getFirstChild().getTextContent().trim().split("\n"));
			    			 }
			    		 }
			    		 
			    		 for(cts = 1; cts<nTSV; cts++)
			    		 {
			    			 if(tsv[cts-1][0]!=tsv[cts][0])
			    			 {
			    				change_check = true;
			    				break;
			    			 }
			    		 }
			    		 
			    		 if(!change_check)
			    		 {
			    			 consistent_change_check = true;
			    			 for(cts = 1; cts<nTSV; cts++)
				    		 {
				    			 if(tsv[cts-1][1]!= tsv[cts][1])
				    			 {
				    				 consistent_change_check = false;
				    				 break;
				    			 }
				    		 }
			    			 
			    			 if(consistent_change_check)
			    			 {
			    				consistent++; 
			    				change = "consistent_change";
			    			 }
			    			 else
			    			 {
			    				inconsistent++;
			    				change = "inconsistent_change";
			    			 }
			    		 }
			    		 else
			    		 {
			    			 inconsistent++;
			    			 change = "inconsistent_change";
			    		 }	 
			    	 }	 
			     }
			  	//generation id (zero for disappeared clones) 	
			     
			     CloneClass cc1 = (CloneClass)ccList1.get(cGID-1);
			     // The older class is fetched by id minus one so that its own fragments can be
			     // written.
			     ArrayList cList1 = cc1.getCloneList();
			 
			    // genID takes the older class id whenever at least one target was found.
			    if(ig>0)
			    	genID = cGID;
			    
			    // Short report line: older id, target count, target ids, then both labels. An
			    // unchanged split reports only its first target, e.g. "5 1 7 no_change_true n/a",
			    // because its fragment label is still empty. A class with no target gives "5 0
			    // disappeared ".
			    if(change.equals("no_change_true"))
				{
					shortReportWriter.write(cGID + " 1 ");
					shortReportWriter.write(mapGID[0] + " " + change + " " + fragment + "n/a");
					shortReportWriter.newLine();
				}
				else
				{
					shortReportWriter.write(cGID + " " + ig + " ");
					for(int mappedGen = 0; mappedGen< ig; mappedGen++)
					{
						shortReportWriter.write(mapGID[mappedGen] + " ");
					}
					shortReportWriter.write(change + " " + fragment);
					shortReportWriter.newLine();
				}
			    
			    // Each genealogy element holds the older class followed by each newer class it
			    // maps to, with every fragment as a source element.
			    xmlWriter.write("<genealogy gid=\"" + genID + "\" clone_group=\"" + change + "\" fragment=\"" + fragment +"\">");
			    xmlWriter.newLine();
			    xmlWriter.write("<class id=\"" + cGID + "\" " + "nlines=\"" + cc1.getNlines() + "\" " + "nfragments=\"" + cc1.getNfragments()+"\">");
			    xmlWriter.newLine();
			    
			    for(int k1 = 0; k1 < cList1.size(); k1++)
		        {
			        Clone c1 = (Clone)cList1.get(k1);
			        xmlWriter.write("<source file=" + "\"" + c1.getSourcePath() + "\" " + "startline=\"" + c1.getStratLine() + "\" " + "endline=\"" + c1.getEndLine() + "\" " + "pcid=\""+ c1.getPcid() + "\">" + "</source>");
			        xmlWriter.newLine();
				     
		        }
			    
			    xmlWriter.write("</class>");
			    xmlWriter.newLine();
			    
			    //writing the mapped clones 
			    
				for(int mappedGen = 0; mappedGen< ig; mappedGen++)
				{
					// Each target class is written in full, and its id inherits the older class's
					// lineage id when one is known, building the map used by the next pair.
					CloneClass cc2 = (CloneClass)ccList2.get(mapGID[mappedGen]-1);
					 ArrayList cList = cc2.getCloneList();
					 
					 xmlWriter.write("<class id=\"" + cc2.getId() + "\" " + "nlines=\""+ cc2.getNlines() + "\" " + "nfragments=\"" + cc2.getNfragments() + "\">");
				     xmlWriter.newLine();
				     for(k=0; k<cList.size(); k++)
				     {
				    	 Clone c2 = (Clone)cList.get(k);
					     xmlWriter.write("<source file=" + "\"" + c2.getSourcePath() + "\" " + "startline=\"" + c2.getStratLine() + "\" " + "endline=\""+ c2.getEndLine() + "\" " + "pcid=\"" + c2.getPcid() + "\">" + "</source>");
					     xmlWriter.newLine();
				     }
				     xmlWriter.write("</class>");
				     xmlWriter.newLine();
				     
				     
				     // now check the previous gid and add to srccurgid
				     if(srcPrevGID.get(new Integer(cGID))!=null)
				    	 srcCurGID.put(cc2.getId(), srcPrevGID.get(new Integer(cGID)));
				    
				}
				
				xmlWriter.write("</genealogy>");
				xmlWriter.newLine();
			     
			}
			
			// find the appeared class
			// 0 prev GID  ... there will be no ghost fragment
			
			for(int k1 = 1; k1<secMapTrack.length; k1++)
			{
				// Each unmarked newer class is written as its own genealogy with gid 0 and
				// reported as "0 1 <id> appeared n/a".
				if(!secMapTrack[k1])
				{
					appeared++;
					CloneClass cc2 = (CloneClass)ccList2.get(k1-1);
					 ArrayList cList = cc2.getCloneList();
		
				     xmlWriter.write("<genealogy gid=\"0\" clone_type=\"1\" " + "clone_group=\"appeared\" fragment=\"n/a\">");
				     xmlWriter.newLine();
				     xmlWriter.write("<class id=\"" + cc2.getId() + "\" " + "nlines=\""+ cc2.getNlines() + "\" " + "nfragments=\"" + cc2.getNfragments() + "\">");
				     xmlWriter.newLine();
				     for(int j = 0; j < cList.size(); j++)
						{
							 Clone c2 = (Clone)cList.get(j);
						     xmlWriter.write("<source file=" + "\"" + c2.getSourcePath() + "\" " + "startline=\"" + c2.getStratLine() + "\" " + "endline=\""+ c2.getEndLine() + "\" " + "pcid=\""+ c2.getPcid() + "\">" + "</source>");
				             xmlWriter.newLine();
				 
						}
				     shortReportWriter.write("0 1 " + cc2.getId());
				     shortReportWriter.write(" appeared n/a");
				     shortReportWriter.newLine();
				    
				     xmlWriter.write("</class>");
				     xmlWriter.newLine();
				     xmlWriter.write("</genealogy>");
				     xmlWriter.newLine();
				     
				     // This runs after the main loop, so the fresh lineage id replaces any
				     // inherited id that a split wrote for the same class; nGen then moves on for
				     // the next appeared class or pair.
				     srcCurGID.put(cc2.getId(), nGen);
				     nGen++;
				}
			}
		    
			xmlWriter.write("</genealogies>");
			// Closing the writers flushes both files; the next pair opens new ones.
			xmlWriter.close();
		   
			shortReportWriter.close();
		    
		    
		    long endTime = System.currentTimeMillis();
			// Prints whole seconds since map started, truncated by integer division.
			System.out.println("Execution time : "+ (endTime-startTime)/1000);
			// The newer version's lineage map becomes the previous map for the next pair; a class
			// with no known lineage simply has no entry.
			srcPrevGID = srcCurGID;
		}
		
		  // Reached only when every pair has been processed.
		  return true;
	}
	
}
