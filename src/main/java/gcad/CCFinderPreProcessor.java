/*
 * Splits block XML into one numbered .java file per block, plus a listing that repeats each file's
 * header line. Version names are read one per line from the configured versions list file. For
 * each version, both the -cc and -orig files go through FixXMLData, but only
 * <version>-cc_blocks_fix.xml is parsed for source elements. A header is built from a running
 * number, the method name, the path part count minus four and the path parts. It heads the block's
 * .java file and is also appended to <version>_blocks.txt in <version>-cc_blocks.
 */
package gcad;

import gcad.config.Configuration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CCFinderPreProcessor{

	
	/**
	 * Takes the source directory from the configuration and version names from its
	 * version.txt, one per line. For each version it fixes the -cc and -orig block files, then
	 * writes every -cc block to its own numbered .java file and adds a line to a listing.
	 */
	public void preProcessBlock(JFrame fr) throws IOException {

		
		String SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();

		int nVersion=0;
		String line="";

		// More than 1000 version lines overflow this array. The catch below then reports a missing
		// file, and nothing is processed.
		String[] version_name = new String[Configuration.MAX_VERSIONS];


		BufferedReader in;

		try {
			in = new BufferedReader(new FileReader(Configuration.getInstance().getVersionsListFilePath()));
			line = "";
			
			while((line =in.readLine())!= null) {
				System.out.println(line);   
				// nVersion counts every line read, blank lines included, and bounds the version
				// loop below.
				version_name[nVersion++]=line;
			}
			in.close();

		}catch(Exception e){
			JOptionPane.showMessageDialog(fr, "Version File is not found!");
			return;
		}



		File dir;

		/* ****************Fix block.xml files of all versions********************* */

		Extraction extraction=new Extraction();
		FixXMLData fixer=new FixXMLData();

		for(int i=0;i<nVersion;i++){
			try {

					fixer.fixCCFinderFile(SRC_PATH, version_name[i]+"-cc", "blocks");
					fixer.fixCCFinderFile(SRC_PATH, version_name[i]+"-orig", "blocks");
				

			} catch (Exception e) {
				// A fixing failure only shows a dialog; the parse below still runs and reports its
				// own error if the fixed file is unreadable.
				JOptionPane.showMessageDialog(fr,"Error in fixing  block.xml file :" + version_name[i]);
			}
			System.out.println("Original block.xml of version : " + version_name[i] + " synchronized and fixed.");

			File xmlFile = new File(SRC_PATH + "/" + version_name[i] + "-cc_blocks_fix.xml");


			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Document doc = null;


			

			NodeList nodes = null;

			try {
				// These three features stop the parser from fetching external entities or an
				// external DTD while reading the file.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(xmlFile);
				doc.getDocumentElement().normalize();

				Element root = doc.getDocumentElement();

				// Only elements named source are blocks; their file, startline and endline
				// attributes and first child's text are read below.
				nodes = root.getElementsByTagName("source");

			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(fr,"Error in reading block.xml file :" + version_name[i]);
				// A version whose XML cannot be parsed is skipped, and no listing is created for
				// it.
				continue;
			}


			String WRITE_PATH;


				dir = new File(SRC_PATH + "/" + version_name[i] + "-cc_blocks");
				dir.mkdir();

				WRITE_PATH = SRC_PATH + "/" + version_name[i] + "-cc_blocks";
			
			


			/**
			 * List block creation for version i
			 */

			int fileCount = 1;
			FileWriter listWriter = new FileWriter(WRITE_PATH + "/" + version_name[i] + "_blocks.txt");
			BufferedWriter listOut = new BufferedWriter(listWriter);

			Node source;
			FileWriter fstreamMethod=null;
			BufferedWriter outMethod=null;

			String fileName = "", startLine = "", endLine = "";
			String data = "";

			if (nodes.getLength() > 0) {

				System.out.println("Number of blocks of "+version_name[i]+" is : " + nodes.getLength());


				for (int j = 0; j < nodes.getLength(); j++) {
					source = nodes.item(j);

					fileName = source.getAttributes().getNamedItem("file").getFirstChild().getNodeValue();
					startLine = source.getAttributes().getNamedItem("startline").getFirstChild().getNodeValue();
					endLine = source.getAttributes().getNamedItem("endline").getFirstChild().getNodeValue();
				

					// Text is trimmed and split on newline, so the first line holds either
					// annotations or the signature.
					String[] content = source.getFirstChild().getTextContent().trim().split("\n");

					
					String[] directoryName = extraction.extractDirInfo(fileName);
																
					data="// ";
					
					data+=fileCount+" ";

					// Skip annotation lines before the method signature
					int start=0;
					while(content[start].startsWith("@"))
					{
						start++;

					}
					
					data+=extraction.methodName(content[start])+" ";

					// A path split into 6 parts writes 2, then parts 5, 4, 3 and 2.
					data+=directoryName.length-4+" ";
					for (int ind=directoryName.length-1; ind>1; ind--){
						data+=directoryName[ind]+" ";
					}
					
					
					// Files are named by running number, so the node at index j goes to (j +
					// 1).java, replacing any file of that name.
					fstreamMethod = new FileWriter(WRITE_PATH+"/"+fileCount+".java");
					outMethod = new BufferedWriter(fstreamMethod);
					outMethod.write(data);
					outMethod.newLine();
					// Copying starts at the signature, so annotations appear in neither the header
					// nor the file body.
					for(int l=start; l<content.length; l++){
						outMethod.write(content[l]);
						outMethod.newLine();
					}

					outMethod.close();
					listOut.write(data);
					listOut.newLine();



					fileCount++;

				}

				System.out.println("END");
			}
			listOut.close();
			
		}//All versions for loop
		
		// Shown once all versions are done, even when some were skipped by a read error.
		JOptionPane.showMessageDialog(fr, "Completed successfully");
	}
}
