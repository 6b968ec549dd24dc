/*
 * Builds a map from function number to blocks, as the midpoint classifier does, but probes every
 * second line of each block instead of its midpoint. Functions come from nodes1, grouped by file
 * attribute and numbered from 1 in list order; blocks come from nodes2. For each block the probe
 * line starts two past its startline and rises by two until a function in the same file contains
 * it or it passes endline. The first containing function receives a Block with the block's 1-based
 * index and its start offset in that function, clamped to zero.
 */
package gcad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.w3c.dom.NodeList;

public class BlockClassiferCC {

	Map<Integer, List<Block>> ClassifyBlocks(NodeList nodes1, NodeList nodes2,JFrame fr) {
		Map<Integer, List<Block>> pcidFileBlockMap = new HashMap<Integer, List<Block>>();
		Map<String, List<Function>> functionFileMap = new HashMap<String, List<Function>>();
		List<Function> functions = null;
		int startLine = 0, endLine = 0;
		String fileName = "";
			
		for (int i = 0; i < nodes1.getLength(); i++) {
			fileName = nodes1.item(i).getAttributes().getNamedItem("file").getFirstChild().getNodeValue();
			
			startLine= Integer.parseInt(nodes1.item(i).getAttributes().getNamedItem("startline").getFirstChild().getNodeValue());
			endLine= Integer.parseInt(nodes1.item(i).getAttributes().getNamedItem("endline").getFirstChild().getNodeValue());
			
			if (functionFileMap.containsKey(fileName)) {
				functions = functionFileMap.get(fileName);
				functions.add(new Function(startLine, endLine, i + 1));
				functionFileMap.put(fileName, functions);

			} else {
				functions = new ArrayList<Function>();
				functions.add(new Function(startLine, endLine, i + 1));
				functionFileMap.put(fileName, functions);
			}
		}

		
		
		int funcStart, funcEnd;
		Function f;
		for (int i = 0; i < nodes2.getLength(); i++) {
			fileName = nodes2.item(i).getAttributes().getNamedItem("file").getFirstChild().getNodeValue();
			startLine = Integer.parseInt(nodes2.item(i).getAttributes().getNamedItem("startline").getFirstChild().getNodeValue());
			endLine = Integer.parseInt(nodes2.item(i).getAttributes().getNamedItem("endline").getFirstChild().getNodeValue());
			
			try {
				functions = functionFileMap.get(fileName);
			} catch (Exception e) {
				functions = null;
			}

			if (functions != null) {
				boolean found=false;
				int point=startLine;
				while(!found){
					point+=2;
					if(point>endLine)
						break;
				for (int j = 0; j < functions.size(); j++) {
					f = functions.get(j);
					funcStart = f.getStratLine();
					funcEnd = f.getEndLine();
					if ((funcStart <= point && funcEnd >= point)) {
						found=true;
						int fPcid = f.getPcid();
						if (pcidFileBlockMap.containsKey(fPcid)) {
							List<Block> pcidBlocks = pcidFileBlockMap.get(fPcid);
							if(funcStart>startLine){
								pcidBlocks.add(new Block(i + 1, 0)); 
								//This case is for the block starts before functions start
							}else {
								pcidBlocks.add(new Block(i + 1, startLine - funcStart));	
							}
							pcidFileBlockMap.put(fPcid, pcidBlocks);
							// This break leaves only the function loop; found then ends the while
							// loop, so each block is recorded at most once.
							break;
						}else{
							List<Block> pcidBlocks = new ArrayList<Block>();
							pcidBlocks.add(new Block(i + 1, funcStart > startLine ? 0 : startLine - funcStart));	
							pcidFileBlockMap.put(fPcid, pcidBlocks);
							break;
						}						
					}
				}//For loop for functions
				}//While loop

			}//If functions not null

		}//For loop of blocks

		return pcidFileBlockMap;
	}

}
