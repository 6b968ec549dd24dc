/*
 * Lists the identifier-renaming options, each with a number and a description that toString
 * returns. renamingChoiceFromString maps the full labels, ignoring case, and maps anything else to
 * UNKNOWN.
 */
package gcad.metrics;

public enum RenamingChoice
{
	UNKNOWN(0, "UNKNOWN"),
	NO_RENAMING(1, ""),
	BLIND_RENAMING(2, "blind"),
	CONSISTENT_RENAMING(3, "consistent");

	int value;
	String description;

	RenamingChoice(int val, String descrip)
	{
		this.value = 0;
		this.description = "";

		value = val;
		description = descrip;
	}

	public static RenamingChoice renamingChoiceFromString(String renaming)
	{
		if (renaming.equalsIgnoreCase("Consistent Renaming"))
		{
			return CONSISTENT_RENAMING;
		}
		else if (renaming.equalsIgnoreCase("Blind Renaming"))
		{
			return BLIND_RENAMING;
		}
		else if (renaming.equalsIgnoreCase("No Renaming"))
		{
			return NO_RENAMING;
		}
		
		return UNKNOWN;
	}

	@Override
	public String toString()
	{
		return description;
	}
}
