/*
 * Turns each configured version's block XML into a plain listing with one header line per block.
 * Version names come from VersionsListHolder and the source directory from Configuration. A first
 * pass hands every version to FixXMLData. Then, version by version, a second fix runs if rename is
 * set, and <version>_blocks_fix.xml is parsed. Each header line holds a running number, the method
 * name from the first non-annotation line of the block text, the path part count minus four, and
 * the path parts.
 */
package gcad;

import gcad.config.Configuration;
import gcad.config.VersionsListHolder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BlockPreProcessor {
	private static final Logger LOGGER = LogManager.getLogger(BlockPreProcessor.class);

	/**
	 * For every configured version, this fixes the block XML and then writes one line per block to
	 * <src>/<version>_blocks/<version>_blocks.txt. It returns false when a version's fixed block
	 * XML cannot be read; other failures are only shown or logged.
	 */
	public boolean preProcessBlock(String rename) throws IOException {

		final String SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();

		String[] version_name=VersionsListHolder.getInstance().getVersions();
				
		int nVersion= version_name.length;

		LOGGER.info("Number of versions="+nVersion);

		Utility myUtil=new Utility();
		Extraction extraction=new Extraction();

		FixXMLData fixer=new FixXMLData();		
		
		
		File dir;

		/* ****************Fix block.xml files of all versions********************* */

		for(int i=0;i<nVersion;i++){
			try {
				fixer.fixConsistentFile(SRC_PATH, version_name[i], "blocks", rename);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null,"Error in fixing -"+rename+" block.xml file :" + version_name[i]);
				e.printStackTrace();
			}
			LOGGER.info("-"+rename+" block.xml of version : " + version_name[i] + " fixed.");
		}

		// fixOriginalFile runs only for a non-empty rename; the parse below reads the
		// _blocks_fix.xml file either way.
		for(int i=0;i<nVersion;i++){

			if(rename.length()>0){
				try {
					fixer.fixOriginalFile(SRC_PATH, version_name[i], "blocks",rename);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null,"Error in fixing  block.xml file :" + version_name[i]);
				}
				LOGGER.info("Original block.xml of version : " + version_name[i] + " synchronized fixed.");
		}

		File xmlFile = new File(SRC_PATH + "/" + version_name[i] + "_blocks_fix.xml");
		LOGGER.info("Parsing " + xmlFile);

		//Reading block.xml files for version[i]

		
		NodeList nodes = null;

		try {
			nodes = myUtil.getNodeList(xmlFile);

		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure ends the whole run, so later versions are skipped; listings of
			// earlier versions are already closed.
			return false;
		}

		LOGGER.info("Number of orig blocks :" + nodes.getLength());
		
		String WRITE_PATH;

		
			dir = new File(SRC_PATH + "/" + version_name[i] + "_blocks");
			dir.mkdir();

			WRITE_PATH = SRC_PATH + "/" + version_name[i] + "_blocks";
			
			LOGGER.info(WRITE_PATH);
		
		

		/**
		 * List block creation for version i
		 */

		int fileCount = 1;
		// FileWriter truncates any earlier listing for this version.
		FileWriter listWriter = new FileWriter(WRITE_PATH + "/" + version_name[i] + "_blocks.txt");
		BufferedWriter listOut = new BufferedWriter(listWriter);

		Node source;
		String data="";
				
		if (nodes.getLength() > 0) {
		
			LOGGER.info(nodes.getLength());
			for (int j = 0; j < nodes.getLength(); j++) {
				source = nodes.item(j);
				
				String fileName = source.getAttributes().getNamedItem("file").getFirstChild().getNodeValue();
				String startLine = source.getAttributes().getNamedItem("startline").getFirstChild().getNodeValue();
				String endLine = source.getAttributes().getNamedItem("endline").getFirstChild().getNodeValue();
				
				String[] content = source.getFirstChild().getTextContent().trim().split("\n");
				
				String[] dirName = extraction.extractDirInfo(fileName);
				
				data="// ";

				data+=fileCount+" ";

				// Skip annotation lines before the method signature
				int start=0;
				while(content[start].startsWith("@"))
				{
					start++;

				}

				data+=extraction.methodName(content[start])+" ";


				// Seven path parts give 3, followed by parts 6 down to 2 in reverse order.
				data+=dirName.length-4+" ";
				for (int ind=dirName.length-1; ind>1; ind--){
					data+=dirName[ind]+" ";
				}
				
				listOut.write(data);
				listOut.newLine();
				
				
				
				fileCount++;
			}

			LOGGER.info("END");
		}
		// Closing flushes the buffered lines; the listing stays empty when the node list has no
		// entries.
		listOut.close();

		}
		return true;
	}
}
