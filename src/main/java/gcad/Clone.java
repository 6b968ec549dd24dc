package gcad;

/**
 * One source element of a clone class: the fragment's file, line range and its 1-based position
 * (pcid) in the extracted fragments file.
 */
public class Clone {
	private String sourcePath;
	private int startLine;
	private int endLine;
	private int pcid;

	public Clone(String sourcePath, int startLine, int endLine, int pcid) {
		this.sourcePath = sourcePath;
		this.startLine = startLine;
		this.endLine = endLine;
		this.pcid = pcid;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public int getStratLine() {
		return startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public int getPcid() {
		return pcid;
	}
}
