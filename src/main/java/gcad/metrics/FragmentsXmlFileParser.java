/*
 * Reads source elements with a StAX cursor: a start tag opens a CodeFragment, text and CDATA
 * events fill its content, and the next end tag stores it. The pcid comes from the list size when
 * the start tag is met, so the third fragment stored gets pcid 3.
 */
package gcad.metrics;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Streams a fixed extracted-fragments file: one code fragment for each source element, in file
 * order, with its code as content. Fragment i of the list has pcid i+1.
 */
public class FragmentsXmlFileParser {
	private static final Logger LOGGER = LogManager.getLogger(FragmentsXmlFileParser.class);

	/**
	 * Returns null if the file cannot be read.
	 */
	public List<CodeFragment> parseWithSTAX(String fileName) {
		LOGGER.debug("Parsing " + fileName);
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// do not resolve external entities
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		inputFactory.setProperty(XMLInputFactory.IS_COALESCING, true);

		List<CodeFragment> fragments = new ArrayList<>();
		try (FileInputStream fileInputStream = new FileInputStream(fileName)) {
			XMLStreamReader streamReader = inputFactory.createXMLStreamReader(fileInputStream);
			CodeFragment fragment = null;
			StringBuilder content = new StringBuilder();
			while (streamReader.hasNext()) {
				int eventCode = streamReader.next();
				// The tag name is matched ignoring case. A missing startline or endline attribute
				// gives null to parseInt, and the resulting exception ends the whole parse with
				// null.
				if (eventCode == XMLStreamConstants.START_ELEMENT && streamReader.getLocalName().equalsIgnoreCase("source")) {
					fragment = new CodeFragment(streamReader.getAttributeValue(null, "file"),
							Integer.parseInt(streamReader.getAttributeValue(null, "startline")),
							Integer.parseInt(streamReader.getAttributeValue(null, "endline")), fragments.size() + 1);
					content.setLength(0);
				} else if (fragment != null && (eventCode == XMLStreamConstants.CHARACTERS || eventCode == XMLStreamConstants.CDATA)) {
					content.append(streamReader.getText());
				} else if (fragment != null && eventCode == XMLStreamConstants.END_ELEMENT) {
					// Trimming removes the line breaks that FixXMLData writes after the start tag
					// and before the end tag.
					fragment.setContent(content.toString().trim());
					fragments.add(fragment);
					fragment = null;
				}
			}
			streamReader.close();
		} catch (Exception e) {
			LOGGER.error("Exception while parsing " + fileName);
			e.printStackTrace();
			return null;
		}
		LOGGER.debug("Returning " + fragments.size() + " code-fragments");
		return fragments;
	}
}
