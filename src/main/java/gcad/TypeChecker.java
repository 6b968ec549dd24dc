package gcad;

import gcad.config.Configuration;
import gcad.config.VersionsListHolder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.NodeList;

/**
 * Classifies every clone class of every version: Type-1 when all its fragments' original code is
 * equal, else Type-2 when their renamed code is equal, else Type-3. Writes
 * <src>/reportType_<version>.txt: the number of classes, then one type per class in id order.
 */
public class TypeChecker {
	private static final Logger LOGGER = LogManager.getLogger(TypeChecker.class);

	public static boolean classifyType(String root, String rename, String gran) {
		final String SRC_PATH = Configuration.getInstance().getSourceDirectoryPath();
		Utility myUtil = new Utility();
		TextSimilarityCalculator ts = new TextSimilarityCalculator();
		LOGGER.info("Classifying clone types of " + root);

		for (String version : VersionsListHolder.getInstance().getVersions()) {
			try {
				String stem = SRC_PATH + "/" + version + "_" + gran;
				NodeList original = myUtil.getNodeList(new File(stem + "_fix.xml"));
				NodeList renamed = rename.length() > 0 ? myUtil.getNodeList(new File(stem + "-" + rename + "_fix.xml")) : original;
				CloneClassList cloneClasses = new CloneClassList();
				cloneClasses.initialize(new File(Configuration.getInstance().getNicadResultFilePath(version)));

				BufferedWriter out = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "reportType_" + version + ".txt"));
				out.write("" + cloneClasses.getList().size());
				out.newLine();
				for (CloneClass cloneClass : cloneClasses.getList()) {
					List<Integer> pcids = cloneClasses.getHmByGID().get(cloneClass.getId());
					String type = "Type-3";
					if (allEqual(ts, original, pcids)) {
						type = "Type-1";
					} else if (allEqual(ts, renamed, pcids)) {
						type = "Type-2";
					}
					out.write(type);
					out.newLine();
				}
				out.close();
			} catch (Exception e) {
				LOGGER.error("Cannot classify the clone classes of version " + version);
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	// whether the code of every fragment equals the first one's
	private static boolean allEqual(TextSimilarityCalculator ts, NodeList fragments, List<Integer> pcids) {
		String[] first = code(fragments, pcids.get(0));
		for (int pcid : pcids) {
			if (ts.textSim(first, code(fragments, pcid)) < 1.0) {
				return false;
			}
		}
		return true;
	}

	private static String[] code(NodeList fragments, int pcid) {
		return fragments.item(pcid - 1).getFirstChild().getTextContent().trim().split("\n");
	}
}
