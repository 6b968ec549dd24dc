/*
 * Labels each block of a clone detector's block list as function-level ("F") or block-level ("B").
 * Function nodes are first grouped by their "file" attribute into lists of Function records. Each
 * block then looks up the functions of its own file and becomes "F" if its end line equals the end
 * line of one of them. Attributes "startline" and "endline" go through Integer.parseInt, so a
 * non-numeric value throws NumberFormatException.
 */
package gcad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NodeList;

public class CloneProperties {
    /*
     * Returns a Hash table. If an element belongs to a function, then the value is "F" else the value is "B".
     */
    Map<Integer, String> determineGranularity(NodeList functionList, NodeList blockList){
        // Each Function holds its start line, end line and 1-based position in functionList, so
        // the first function node gets 1.
        Map<String, List<Function>> fileFunctions = new HashMap<String, List<Function>>(); // each file, a list of its functions
        int i;
        String fileName = "";
        
        // for each file, find functions and form a class of those functions
        for (i=0; i<functionList.getLength(); i++){
            fileName = functionList.item(i).getAttributes().getNamedItem("file").getFirstChild().getNodeValue();
            int startLine = Integer.parseInt(functionList.item(i).getAttributes().getNamedItem("startline").getFirstChild().getNodeValue());
            int endLine = Integer.parseInt(functionList.item(i).getAttributes().getNamedItem("endline").getFirstChild().getNodeValue());
            
            if(fileFunctions.containsKey(fileName)){
                List<Function> functions = fileFunctions.get(fileName);
                functions.add(new Function(startLine,endLine, i+1));
                fileFunctions.put(fileName,functions);
            }
            else{
                List<Function> functions = new ArrayList<Function>();
                functions.add(new Function(startLine,endLine, i+1));
                fileFunctions.put(fileName,functions);
            }
        }
        
        // Keys are 1-based block positions (i+1), matching the numbering used for functions.
        Map<Integer, String> blockGranularity = new HashMap<Integer, String>();
        
        for (i=0; i<blockList.getLength(); i++){
            fileName = blockList.item(i).getAttributes().getNamedItem("file").getFirstChild().getNodeValue();
            int startLine = Integer.parseInt(blockList.item(i).getAttributes().getNamedItem("startline").getFirstChild().getNodeValue());
            int endLine = Integer.parseInt(blockList.item(i).getAttributes().getNamedItem("endline").getFirstChild().getNodeValue());
            
            List<Function> functions = null;
            
            // A file with no function nodes yields null here, which leaves found false and labels
            // the block "B".
            try {
                functions = fileFunctions.get(fileName);
            }
            catch(Exception e){
            
            }
            
            boolean found = false;
            if(functions != null) {
                for (int j=0; j<functions.size() && !found; j++){
                    Function f = functions.get(j);
                    int functionEndLine = f.getEndLine();
                    if(endLine == functionEndLine) {
                        blockGranularity.put(i+1, "F");
                        found = true;
                    }
                }
            }
            // A block is labelled "B" when its file has no functions or none of them shares its
            // end line.
            if(!found){
                blockGranularity.put(i+1, "B");
            }
        }
    
        
        return blockGranularity;
    }

}
