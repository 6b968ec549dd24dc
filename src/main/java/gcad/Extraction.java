package gcad;

/**
 * Splits fragment paths and finds the name a fragment's first line declares.
 */
public class Extraction {

	public String[] extractDirInfo(String file) {
		return file.split("/");
	}

	/**
	 * The identifier before the first "(", or the line's first word when there is none, as in
	 * "if (a) {" giving "if" and "static {" giving "static".
	 */
	public String methodName(String line) {
		String trimmed = line.trim();
		int paren = trimmed.indexOf('(');
		if (paren > 0) {
			String[] words = trimmed.substring(0, paren).trim().split("\\s+");
			String name = words[words.length - 1];
			if (name.length() > 0) {
				return name;
			}
		}
		return trimmed.split("\\s+")[0];
	}
}
