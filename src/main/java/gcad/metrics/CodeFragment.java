/*
 * Holds one code fragment: its source file path, start and end lines, an optional numeric id and
 * its text. Fields start at sentinel values (-1 for numbers, empty strings), and the two
 * isCompletelyPopulated methods test against those sentinels. The text can be kept as one string
 * via setContent or line by line via addLine, and getSourceCodeLines returns whichever line list
 * exists first.
 */
package gcad.metrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CodeFragment implements XmlElement {	
	private String sourceFilePath="";
	private int startLine=-1;
	private int endLine=-1;
	/**
	 * Null until addLine or getSourceCodeLines creates it; once created it is never rebuilt, so a
	 * later setContent does not change the returned lines.
	 */
	private List<String> linesList=null;
	private String data="";
	private int pcId=-1;
	
	/**
	 * Leaves the id at -1, and no setter changes it, so isCompletelyPopulatedExceptData always
	 * returns false for fragments built this way.
	 */
	public CodeFragment(String sourceFile, int startLine, int endLine) {
		this.sourceFilePath = sourceFile;
		this.startLine = startLine;
		this.endLine = endLine;
	}
	
	public CodeFragment(String sourceFile, int startLine, int endLine, int pcId) {
		this.sourceFilePath = sourceFile;
		this.startLine = startLine;
		this.endLine = endLine;
		this.pcId = pcId;
	}
	
	public String getSourceFilePath() {
		return this.sourceFilePath;
	}
	
	public int getStartLine() {
		return this.startLine;
	}
	
	public int getEndLine() {
		return this.endLine;
	}
	
	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}
	
	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}
	
	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}
	
	public void addLine(String line) {
		if (this.linesList == null) {
			this.linesList = new ArrayList<>();
		}
		this.linesList.add(line);
	}

	public void setContent(String data) {
		this.data = data;
	}

	public int getFragmentId() {
		return this.pcId;
	}

	public boolean isCompletelyPopulatedExceptPcId() {
		if (this.startLine < 0) {
			return false;
		}
		if (this.endLine < 0) {
			return false;
		}
		if (this.sourceFilePath.length() == 0) {
			return false;
		}
		if (this.data.length() == 0) {
			return false;
		}
		return true;
	}
	
	public boolean isCompletelyPopulatedExceptData() {
		if (this.pcId < 0) {
			return false;
		}
		if (this.startLine < 0) {
			return false;
		}
		if (this.endLine < 0) {
			return false;
		}
		if (this.sourceFilePath.length() == 0) {
			return false;
		}
		return true;
	}
	
	public String getContent() { return this.data; }
	
	//Compute the contents lines list from the data field. Cache it and return.
	public List<String> getSourceCodeLines() {
		if (this.linesList == null) {
			this.linesList = new ArrayList<>();
			String[] lines = this.data.split("\n");
			this.linesList.addAll(Arrays.asList(lines));
		}
		return this.linesList;
	}
	
	@Override
	public String toString() {
		return "CodeFragment:sourceFilePath=" + this.sourceFilePath + ", startLine=" + this.startLine + ", endLine=" + this.endLine + ", pcId=" + this.pcId + ",\n\t data=" + this.data;
	}
}
