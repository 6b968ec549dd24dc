/*
 * Holds one clone group read from an XML clone report: its id, line count, fragment count and the
 * fragments added one by one. The fragment list stays null until the first addCodeFragment, so
 * getCodeFragments returns null for a group that received no fragment.
 */
package gcad.metrics;

import java.util.ArrayList;
import java.util.List;

public class NicadReportedCloneGroup implements XmlElement
{
	private int	groupId;
	private int	numLines;
	private int	numFragments;

	private List<CodeFragment> fragmentsList;

	public NicadReportedCloneGroup(int id, int nLines, int nFrag)
	{
		groupId = -1;
		numLines = -1;
		numFragments = -1;
	
		fragmentsList = null;

		groupId = id;
		numLines = nLines;
		numFragments = nFrag;
	}

	public int getGroupId()
	{
		return groupId;
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	public int getNumLines()
	{
		return numLines;
	}

	public void setNumLines(int numLines)
	{
		this.numLines = numLines;
	}

	public int getNumFragments()
	{
		return numFragments;
	}

	public void setNumFragments(int numFragments)
	{
		this.numFragments = numFragments;
	}

	public void addCodeFragment(CodeFragment frag)
	{
		if (fragmentsList == null)
		{
			fragmentsList = new ArrayList<CodeFragment>();
		}
		fragmentsList.add(frag);
	}

	public List<CodeFragment> getCodeFragments()
	{
		return fragmentsList;
	}

	/**
	 * Checks only the header numbers: id must be non-negative and both counts positive. The
	 * fragment list is not checked, so a valid group may still hold no fragments.
	 */
	public boolean isValid()
	{
		if (groupId < 0)
			return false;
		if (numFragments <= 0)
			return false;
		if (numLines <= 0)	
			return false;
		
		return true;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("NicadReportedCloneGroup{groupId=" + groupId + ", numLines=" + numLines + ", numFragments=" + numFragments);
		if (fragmentsList != null)
		{
			for (int i=0; i<fragmentsList.size(); i++)
			{
				sb.append("\n\t" + fragmentsList.get(i).toString());
			}
		}
		sb.append("}");

		return sb.toString();
	}
}
