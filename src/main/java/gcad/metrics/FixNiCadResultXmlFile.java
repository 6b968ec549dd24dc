/*
 * Rewrites the XML result files of the NiCad clone detector, one per version, so source elements
 * carry both a start and an end line. fixAllNicadResultFiles takes version names from
 * VersionsListHolder and gets each input and output path from Configuration; fixNicadResultFile
 * then streams the input line by line. The line count parsed from each class line is kept until
 * the matching closing tag and used to fill in a source line number that is -1. The instance is a
 * lazily created singleton that reads Configuration once, when first built.
 */
package gcad.metrics;

import gcad.config.Configuration;
import gcad.config.VersionsListHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FixNiCadResultXmlFile {
	private static final Logger LOGGER = LogManager.getLogger(FixNiCadResultXmlFile.class);
	private static FixNiCadResultXmlFile fixer = null;
	private final Pattern NUMBER_PATTERN = Pattern.compile("-?\\d+"); //any number pattern, with its sign
	private Configuration config = null;
	public static final int MIN_CLONE_SIZE = 0;
	
	private  FixNiCadResultXmlFile() {
		this.config = Configuration.getInstance();
	}
	
	public static FixNiCadResultXmlFile getInstance() {
		if (fixer == null) {
			fixer = new FixNiCadResultXmlFile();
		}
		return fixer;
	}
	
	
	public boolean fixAllNicadResultFiles() {
		LOGGER.debug("Starting to fix Nicad's xml result files...");
		// Stops at the first version whose file fails, so later versions are left unprocessed and
		// the caller only sees false.
		for(String version : VersionsListHolder.getInstance().getVersions()) {
			boolean result = this.fixNicadResultFile(this.config.getNicadResultFilePath(version), this.config.getFixedNicadResultFilePath(version));
			if (!result) {
				LOGGER.debug("Failed to fix Nicad's result file " + this.config.getNicadResultFilePath(version));
				return false;
			}
		}
		LOGGER.debug("DONE fixing NiCad's result xml files");
		return true;
	}
	
	/*Rewrites Class and Source elements; other lines are copied unchanged.*/
	public boolean fixNicadResultFile(String originalFileName, String targetFile) {
		LOGGER.debug("Processing to fix file " + originalFileName);
		LOGGER.debug("Writing to " + targetFile);
		boolean result = false;
		String line = "";
		int id=-1;
		int nLines=0;
		int nFragments=0;
		try (BufferedReader reader = new BufferedReader(new FileReader(new File(originalFileName)));
				PrintWriter writer = new PrintWriter(new FileWriter(new File(targetFile)))) {
			while((line = reader.readLine()) != null) {
				if (line.startsWith("<class id=")) {
					// Tokens are split on single spaces and read by position: id, line count and
					// fragment count are expected as the second to fourth tokens, and only their
					// numeric parts are kept.
					String[] parts = line.split(" ");
					String[] values = new String[ClassElementItem.values().length];
					values[ClassElementItem.ID.getValue()] = this.retrieveNumberPart(parts[1]);
					values[ClassElementItem.N_LINES.getValue()] = this.retrieveNumberPart(parts[2]);
					values[ClassElementItem.N_FRAGMENTS.getValue()] = this.retrieveNumberPart(parts[3]);
					nLines = Integer.parseInt(values[ClassElementItem.N_LINES.getValue()]);

					//write to corrected result file
					writer.print("<class");
					for (ClassElementItem item : ClassElementItem.values()) {
						writer.print(" " + item + "=\""+values[item.getValue()]+"\"");
					}
					writer.println(">");
				}
				else if (line.startsWith("<source file=")) {
					String[] parts = line.split(" ");
					String[] values = new String[SourceElementItem.values().length];
					values[SourceElementItem.FILE.getValue()] =  retrievePathPart(parts[1]);
					values[SourceElementItem.START_LINE.getValue()] = this.retrieveNumberPart(parts[2]);
					values[SourceElementItem.END_LINE.getValue()] = this.retrieveNumberPart(parts[3]);
					values[SourceElementItem.PC_ID.getValue()] = this.retrieveNumberPart(parts[4]);
					// Derives a missing line from the current class's line count: start 10 and end
					// -1 with 5 lines gives end 10+5-1=14, while end 3 and start -1 with 5 lines
					// gives -1, clamped to 0. When both or neither are -1 the values are written
					// as read.
					if (values[SourceElementItem.END_LINE.getValue()].equals("-1") 
							&& !values[SourceElementItem.START_LINE.getValue()].equals("-1")) {
						int endLine = Integer.parseInt(values[SourceElementItem.START_LINE.getValue()]) + nLines - 1;
						
						values[SourceElementItem.END_LINE.getValue()] = ""+endLine;
					}
					else if(values[SourceElementItem.START_LINE.getValue()].equals("-1") &&
							!values[SourceElementItem.END_LINE.getValue()].equals("-1")) {
						int startLine = Integer.parseInt(values[SourceElementItem.END_LINE.getValue()]) - nLines + 1;
						if (startLine < 0) { //can't have negative values
							startLine = 0;
						}
						values[SourceElementItem.START_LINE.getValue()] = ""+startLine;
					}

					//write to corrected result file
					writer.print("<source");
					for (SourceElementItem item : SourceElementItem.values()) {
						writer.print(" " + item + "=\""+ values[item.getValue()] +"\"");
					}
					writer.println("></source>");
				}
				else if(line.startsWith("</class>")) {
					// Resets the line count, so a source line outside any class derives its
					// missing line with a count of 0, giving end = start - 1.
					id=-1;
					nLines=0;
					nFragments=0;
					writer.println(line);
				}
				else {
					//any other elements from the result file remain as is.
					writer.println(line);
				}
			}
			result = true;
		}
		catch(Exception e) {
			LOGGER.error("Exception while fixing Nicad's result file " + originalFileName);
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	protected String getContentBetweenQuotes(String str) {
		return str.substring(1, str.length()-2);
	}
	
	/**
	 * Returns the first run of digits with its minus sign, or "0" if there is none, so "-1"
	 * gives "-1".
	 */
	public String retrieveNumberPart(String str) {
		Matcher m = this.NUMBER_PATTERN.matcher(str);
		String numPart = "0"; //default when no number is found
		if (m.find()) {
			numPart = m.group(0);
		}
		return numPart;
	}
	
	/**
	 * Takes the text between the first and second '=' and strips one leading and one trailing
	 * double quote, so file="src/A.java" gives src/A.java.
	 */
	public String retrievePathPart(String str) {
		String pathPart = str.split("=")[1].trim(); //this forms path="path_value"
		int start = 0;
		int end = pathPart.length();
		if (pathPart.startsWith("\"")) {
			start = 1;
		}
		if (pathPart.endsWith("\"")) {
			end = pathPart.length()-1;
		}
		return pathPart.substring(start, end);
	}
}
