package gcad;

import gcad.config.Configuration;
import gcad.config.VersionsListHolder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The function counterpart of BlockPreProcessor. For every configured version it fixes the
 * function XML files, then writes one line per function to
 * <src>/<version>_functions/<version>_methods.txt and each function, behind that line, to
 * <src>/<version>_functions/<id>.java.
 */
public class PreProcessor {
	private static final Logger LOGGER = LogManager.getLogger(PreProcessor.class);

	/**
	 * Returns false as soon as a version's functions cannot be fixed or read; versions done
	 * before keep their files.
	 */
	public boolean preProcessFunction(String rename) throws IOException {
		final String SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();
		String[] version_name = VersionsListHolder.getInstance().getVersions();
		LOGGER.info("Number of versions=" + version_name.length);

		Utility myUtil = new Utility();
		Extraction extraction = new Extraction();
		FixXMLData fixer = new FixXMLData();

		for (int i = 0; i < version_name.length; i++) {
			NodeList nodes;
			try {
				fixer.fixConsistentFile(SRC_PATH, version_name[i], "functions", rename);
				// The original file is synchronized only when rename is non-empty.
				if (rename.length() > 0) {
					fixer.fixOriginalFile(SRC_PATH, version_name[i], "functions", rename);
				}
				nodes = myUtil.getNodeList(new File(SRC_PATH + "/" + version_name[i] + "_functions_fix.xml"));
			} catch (Exception e) {
				LOGGER.error("Cannot read the functions of version " + version_name[i]);
				e.printStackTrace();
				return false;
			}
			LOGGER.info("Number of functions of " + version_name[i] + " :" + nodes.getLength());

			String WRITE_PATH = SRC_PATH + "/" + version_name[i] + "_functions";
			new File(WRITE_PATH).mkdir();
			BufferedWriter listOut = new BufferedWriter(new FileWriter(WRITE_PATH + "/" + version_name[i] + "_methods.txt"));

			for (int j = 0; j < nodes.getLength(); j++) {
				Node source = nodes.item(j);
				String fileName = source.getAttributes().getNamedItem("file").getNodeValue();
				String[] content = source.getFirstChild().getTextContent().trim().split("\n");
				String[] dirName = extraction.extractDirInfo(fileName);

				// Same layout as the block listing: "// <id> <name> <depth> <dirs reversed>".
				String data = "// " + (j + 1) + " ";
				// Skip annotation lines before the method signature
				int start = 0;
				while (start < content.length - 1 && content[start].trim().startsWith("@")) {
					start++;
				}
				data += extraction.methodName(content[start]) + " ";
				data += dirName.length - 4 + " ";
				for (int ind = dirName.length - 1; ind > 1; ind--) {
					data += dirName[ind] + " ";
				}
				listOut.write(data);
				listOut.newLine();

				BufferedWriter outMethod = new BufferedWriter(new FileWriter(WRITE_PATH + "/" + (j + 1) + ".java"));
				outMethod.write(data);
				outMethod.newLine();
				for (int l = start; l < content.length; l++) {
					outMethod.write(content[l]);
					outMethod.newLine();
				}
				outMethod.close();
			}
			listOut.close();
		}
		return true;
	}
}
