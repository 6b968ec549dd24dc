/*
 * Streams an XML clone report with StAX and builds a list of clone groups. A class start element
 * creates a new current group from its id, nlines and nfragments attributes, and a source start
 * element creates a new current fragment. End elements decide what is kept: a source end adds the
 * current fragment to the current group when the fragment passes isCompletelyPopulatedExceptData,
 * and a class end adds the current group to the list when it passes isValid. Stream and I/O errors
 * are printed rather than thrown.
 */
package gcad.metrics;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NicadXmlResultFileParser
{
	private static final Logger LOGGER = LogManager.getLogger(NicadXmlResultFileParser.class);

	public NicadXmlResultFileParser()
	{
	}

	/**
	 * Returns null when the file cannot be opened or the stream reader cannot be created; a stream
	 * error midway instead yields the groups completed so far.
	 */
	public List<NicadReportedCloneGroup> parseWithSTAX(String fileName)
	{
		LOGGER.debug("Parsing " + fileName);

		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// do not resolve external entities
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		
		List<NicadReportedCloneGroup> groupsList = null;
		
		try (FileInputStream fileInputStream = new FileInputStream(fileName))
		{
			XMLStreamReader streamReader = inputFactory.createXMLStreamReader(fileInputStream);
			
			groupsList = processStream(streamReader);
			
			streamReader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XMLStreamException e)
		{
			e.printStackTrace();
		}

		LOGGER.debug("Returning " + (groupsList == null ? 0 : groupsList.size()) + " clone-groups");

		return groupsList;
	}

	private List<NicadReportedCloneGroup> processStream(XMLStreamReader streamReader)
	{
		NicadReportedCloneGroup cloneGroup = null;

		CodeFragment codeFragment = null;
		
		List<NicadReportedCloneGroup> groupsList = new ArrayList<NicadReportedCloneGroup>();

		try
		{
			// cloneGroup and codeFragment carry over between events, so a fragment is attached to
			// whichever group was opened last. Element names are matched ignoring case.
			while (streamReader.hasNext())
			{
				int eventCode = streamReader.next();
				XmlElement myElement;

				
				switch(eventCode)
				{
					case XMLStreamConstants.START_ELEMENT:
						// The start handler builds a new object rather than changing the group
						// passed in, and the returned object becomes the current group or
						// fragment. Other elements return null and change nothing.
						myElement = processStaxStartElement(streamReader, cloneGroup);

						if (myElement instanceof NicadReportedCloneGroup)
						{
							cloneGroup = (NicadReportedCloneGroup)myElement;
						}
						else if (myElement instanceof CodeFragment)
						{
							codeFragment = (CodeFragment)myElement;
						}

						break;
					
					case XMLStreamConstants.END_ELEMENT:
						String endedTag = processStaxEndElement(streamReader);

						if (endedTag.equalsIgnoreCase("class"))
						{
							// cloneGroup is a candidate to be put into groupsList
							if (cloneGroup != null && cloneGroup.isValid())
							{
								groupsList.add(cloneGroup);
							}
						}
						else if (endedTag.equalsIgnoreCase("source"))
						{
							if (cloneGroup != null)
							{
								if ((codeFragment != null) && codeFragment.isCompletelyPopulatedExceptData())
								{
									cloneGroup.addCodeFragment(codeFragment);
								}
							}
						}

						break;

					default:
						break;
				}

			}
		}
		catch (XMLStreamException e)
		{
			e.printStackTrace();
		}

		return groupsList;
	}

	/**
	 * Attributes absent from an element keep -1, or an empty path for file, which makes a class
	 * fail isValid. A non-numeric value throws NumberFormatException, which neither processStream
	 * nor parseWithSTAX catches.
	 */
	private XmlElement processStaxStartElement(XMLStreamReader streamReader, NicadReportedCloneGroup cloneGroup)
	{
		String localName = streamReader.getLocalName();

		if (localName.equalsIgnoreCase("class"))
		{
			int attributeCount = streamReader.getAttributeCount();
			
			// parse the attributes of class
			int id = -1;
			int nLines = -1;
			int nFragments = -1;
			
			String attributes = "";
			for (int i=0; i<attributeCount; i++)
			{
				String attrName = streamReader.getAttributeLocalName(i);
				String attrValue = streamReader.getAttributeValue(i);
				attributes = attributes + "\n" + (attrName + "=" + attrValue);

				if (attrName.equalsIgnoreCase("id"))
				{
					id = Integer.parseInt(attrValue);
				}
				else if (attrName.equalsIgnoreCase("nlines"))
				{
					nLines = Integer.parseInt(attrValue);
				}
				else if (attrName.equalsIgnoreCase("nfragments"))
				{
					nFragments = Integer.parseInt(attrValue);
				}
			}

			cloneGroup = new NicadReportedCloneGroup(id, nLines, nFragments);

			return cloneGroup;
		}
		else if (localName.equalsIgnoreCase("source"))
		{
			int attributeCount = streamReader.getAttributeCount();
			
			// parse the attributes of source
			String file = "";
			int startLine = -1;
			int endLine = -1;
			int pcId = -1;
			
			String attributes = "";
			for (int i=0; i<attributeCount; i++)
			{
				String attrName = streamReader.getAttributeLocalName(i);
				String attrValue = streamReader.getAttributeValue(i);
				attributes = attributes + "\n" + (attrName + "=" + attrValue);

				if (attrName.equalsIgnoreCase("file"))
				{
					file = attrValue;
				}
				else if (attrName.equalsIgnoreCase("startline"))
				{
					startLine = Integer.parseInt(attrValue);
				}
				else if (attrName.equalsIgnoreCase("endline"))
				{
					endLine = Integer.parseInt(attrValue);
				}
				else if (attrName.equalsIgnoreCase("pcid"))
				{
					pcId = Integer.parseInt(attrValue);
				}
			}

			CodeFragment fragment = new CodeFragment(file, startLine, endLine, pcId);

			return fragment;
		}

		return null;
	}

	private String processStaxEndElement(XMLStreamReader streamReader)
	{
		String localName = streamReader.getLocalName();
		return localName;
	}
}
