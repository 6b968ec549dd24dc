/*
 * Maps blocks from a second XML node list onto functions from a first one, grouping the results by
 * function number. Each function's file, startline and endline attributes go into a per-file list,
 * numbered from 1 in list order. Each block is then matched to the first function in its file
 * whose span contains the block's midpoint. It is stored as a Block holding the block's 1-based
 * index and how many lines it starts after that function, clamped at zero. Blocks in a file with
 * no functions, or whose midpoint no function covers, are left out.
 */
package gcad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NodeList;

public class BlockClassifer {

	Map<Integer, List<Block>> ClassifyBlocks(NodeList nodes1,NodeList nodes2) {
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

				for (int j = 0; j < functions.size(); j++) {
					f = functions.get(j);
					int midpoint = (startLine + endLine) / 2;
					funcStart = f.getStratLine();
					funcEnd = f.getEndLine();
					if (funcStart <= midpoint && funcEnd >= midpoint) {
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
							// Stops at the first covering function, so overlapping spans go to the
							// one listed earliest.
							break;
						}else{
							List<Block> pcidBlocks = new ArrayList<Block>();
							pcidBlocks.add(new Block(i + 1, Math.max(0, startLine - f.getStratLine())));	
							pcidFileBlockMap.put(fPcid, pcidBlocks);
							break;
						}						
					}
				}

			}

		}

		return pcidFileBlockMap;
	}

}
