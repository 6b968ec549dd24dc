package gcad;

/**
 * One extracted function: its line range in its file and its 1-based position (pcid) in the
 * extracted functions file.
 */
public class Function {
	private int startLine;
	private int endLine;
	private int pcid;

	public Function(int startLine, int endLine, int pcid) {
		this.startLine = startLine;
		this.endLine = endLine;
		this.pcid = pcid;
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
