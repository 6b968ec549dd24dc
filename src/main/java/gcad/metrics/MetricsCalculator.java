/*
 * Turns a genealogy detail report into CSV metric reports. parseDetailReportFile reads the report
 * into CloneGenealogy objects and files them into the shared alive and dead lists.
 * calculateMetrics clears those lists, parses, sorts both lists by LastVersionWiseComparator and
 * writes one report per list. Each row joins the parsed genealogy fields with size, entropy and
 * text-similarity metrics computed on the genealogy's last clone group, from the loader's data for
 * that version. Last, it reads a short report for each consecutive version pair and writes the
 * percentages of deleted, split and created groups; each stage runs only when the one before it
 * succeeded.
 */
package gcad.metrics;

import gcad.TextSimilarityCalculator;
import gcad.config.Configuration;
import gcad.config.VersionsListHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetricsCalculator
{
	private static final Logger LOGGER = LogManager.getLogger(MetricsCalculator.class);

	/**
	 * Supplies the detected clone groups and code fragments of a version whenever group metrics
	 * are computed.
	 */
	CloneAndFragmentLoader		loader;
	TextSimilarityCalculator	textSimCalculator;
	Configuration				config;

	/**
	 * Filled only by parseDetailReportFile, by each genealogy's status at the moment its Fragments
	 * line is read; calculateMetrics clears both lists first, so calling it twice does not double
	 * the rows.
	 */
	List<CloneGenealogy>		aliveGenealogies;
	List<CloneGenealogy>		deadGenealogies;

	public MetricsCalculator()
	{
		loader = CloneAndFragmentLoader.getInstance();
		textSimCalculator = new TextSimilarityCalculator();
		config = Configuration.getInstance();

		aliveGenealogies = new ArrayList<CloneGenealogy>();
		deadGenealogies = new ArrayList<CloneGenealogy>();
	}

	/**
	 * Returns false when parsing yields no genealogy or a genealogy report cannot be completed;
	 * the version-wise report's result is not folded into the return value, and the closing
	 * message is printed whatever the outcome.
	 */
	public boolean calculateMetrics()
	{
		boolean result = true;
		
		aliveGenealogies.clear();
		deadGenealogies.clear();

		LOGGER.debug("Calculating metrics");

		String detailReportPath = config.getDetailReportFilePath();

		// A parse exception also yields 0, so it is reported here the same way as a file with no
		// complete genealogy.
		int nGen = parseDetailReportFile(detailReportPath);
		if (nGen == 0)
		{
			LOGGER.warn("ZERO genealogy extracted!");
			result = false;
		}

		// Report rows appear in this order, and both lists are sorted before either report is
		// written.
		LastVersionWiseComparator comparator = new LastVersionWiseComparator();
		Collections.sort(aliveGenealogies, comparator);
		Collections.sort(deadGenealogies, comparator);

		if (result)
			result = computeAndRecordGenealogyMetrics(aliveGenealogies, config.getAliveGenealogiesReportPath());
		if (result)
			result = computeAndRecordGenealogyMetrics(deadGenealogies, config.getDeadGenealogiesReportPath());


		if (result)
			computeVersionWiseMetricsForVersions(VersionsListHolder.getInstance().getVersions());
		
		System.out.println("DONE metrics calculation. See results in the following files\n" 
								+ config.getAliveGenealogiesReportPath() + "\n" 
								+ config.getDeadGenealogiesReportPath()  + "\n" 
								+ config.getVersionWiseMetricReportFilePath());

		return result;
	}

	/**
	 * The header follows VersionWiseMetric.values() while each row writes DELETED, SPLIT and
	 * CREATED explicitly, so those two orders must agree; fewer than two versions leave only the
	 * header line.
	 */
	public boolean computeVersionWiseMetricsForVersions(String[] versions)
	{
		boolean result = true;

		LOGGER.debug("Computing number of deletions between versions");

		String versionWiseMetricsReportPath = config.getVersionWiseMetricReportFilePath();

		PrintWriter writer = null;
		try
		{
			writer = new PrintWriter(new FileWriter(new File(versionWiseMetricsReportPath)));

			// write header row
			writer.print("Version");
			for (VersionWiseMetric versinMetric : VersionWiseMetric.values())
			{
				writer.print(", " + versinMetric.toString());
			}
			writer.println();

			// each row correspond to one version
			for (int i = 0; i < versions.length - 1; i++)
			{
				// Each row compares a version with its successor and is labelled with the later
				// one: versions {a, b, c} give the pairs (a, b) and (b, c) and the rows b and c,
				// so the first version never gets a row.
				String version = versions[i];
				String nextVersion = versions[i+1];

				String shortReportPath = config.getShortReportFilePath(version, nextVersion);

				// calculates deleted, split and created percentages between the two versions
				double[] metrics = computeVersionWiseMetricsBetweenVersions(shortReportPath);

				// write a row for version i+1
				writer.print(versions[i+1]);
				
				writer.print(", " + metrics[VersionWiseMetric.DELETED.getValue()]);
				writer.print(", " + metrics[VersionWiseMetric.SPLIT.getValue()]);
				writer.print(", " + metrics[VersionWiseMetric.CREATED.getValue()]);

				writer.println();
			}

			writer.close();
		}
		catch (Exception e)
		{
			// Only failures of the report file itself land here, because an unreadable short
			// report is caught inside computeVersionWiseMetricsBetweenVersions.
			LOGGER.error("Exception while writing version-wise metrics report to " + versionWiseMetricsReportPath);
			e.printStackTrace();
			result = false;
		}

		LOGGER.debug("DONE reporting version-wise metrics to " + versionWiseMetricsReportPath);

		return result;
	}

	/**
	 * Classifies each line of the short report by substring and counts it at most once; every line
	 * adds to total, including blank lines and lines that match no category.
	 */
	protected double[] computeVersionWiseMetricsBetweenVersions(String shortReportFilePath)
	{
		double numDelete = 0;
		double numSplit = 0;
		double numCreate = 0;
		double total = 0;

		LOGGER.debug("Reading file " + shortReportFilePath);
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(new File(shortReportFilePath)));
			
			String line = "";
			while((line = reader.readLine()) != null)
			{
				total++;

				// The branch order makes a line mentioning both deleted and split count only as
				// deleted; the leading space in " appeared" keeps "disappeared" out of the
				// creation test.
				if (line.contains("deleted") || line.contains("disappeared"))
				{
					numDelete++;
				}
				else if (line.contains("split"))
				{
					numSplit++;
				}
				else if (line.startsWith("0") && line.contains(" appeared"))
				{
					numCreate++;
				}
			}
			reader.close();
			
		}
		catch (Exception e)
		{
			// Counts gathered before the failure still become percentages below; a file that
			// cannot be opened leaves every count at zero, so all three percentages come out NaN.
			LOGGER.error("Exception while reading file " + shortReportFilePath);
			e.printStackTrace();
		}
		LOGGER.debug("Computed number of deletions=" + numDelete + ", creations=" + numCreate + ", split=" + numSplit + ", total=" + total);

		// Example: total 20, deleted 2, split 3, created 5 gives deleted 2/15*100 = 13.33, split
		// 3/15*100 = 20 and created 5/(20-2)*100 = 27.78; a zero denominator gives NaN or Infinity
		// because this is floating-point division.
		double[] metrics = new double[VersionWiseMetric.values().length];

		// remove number of creation from total because they are the new comers
		metrics[VersionWiseMetric.DELETED.getValue()] = numDelete/(total-numCreate) * 100.0;
		metrics[VersionWiseMetric.SPLIT.getValue()] = numSplit/(total-numCreate) * 100.0;
		metrics[VersionWiseMetric.CREATED.getValue()] = numCreate/(total-numDelete) * 100.0;  // Important: remove number of deletions

		return metrics;
	}

	/**
	 * The header lists every GenealogyMetric and then every GroupMetric description, each followed
	 * by a comma. Each row writes seven genealogy fields and then five group metrics in a fixed
	 * order, which must match the enums' declaration order. The finally block closes the writer on
	 * every path.
	 */
	private boolean computeAndRecordGenealogyMetrics(List<CloneGenealogy> genealogyList,  String filePathToWrite)
	{
		boolean result = true;

		PrintWriter writer = null;
		try
		{
			writer = new PrintWriter(new FileWriter(new File(filePathToWrite)));

			// write header row
			for (GenealogyMetric genMetric : GenealogyMetric.values())
			{
				writer.print(genMetric.getDescription() + ",");
			}
			// write header row
			for (GroupMetric grpMetric : GroupMetric.values())
			{
				writer.print(grpMetric.getDescription() + ",");
			}
			writer.println();

			for (CloneGenealogy genealogy : genealogyList)
			{
				// genealogy metrics
				String lifeStatus = (genealogy.isAlive() ? "Alive" : "Dead");
				writer.print(lifeStatus);
				writer.print(", " + genealogy.getLifeSpanInVersions());
				writer.print(", " + genealogy.getnVersionsSinceLastChange());
				writer.print(", " + genealogy.getnConsistentChanges());
				writer.print(", " + genealogy.getnInconsistentChanges());
				writer.print(", " + genealogy.getGenealogyType());
				writer.print(", " + genealogy.getGroupMemberChangeType());

				// group metrics
				double[] grpMetrics = computeCloneGroupMetrics(genealogy.getLastCloneGroup());
				// A null result stops the whole report and makes the method return false, leaving
				// this genealogy's row without its group columns or line end.
				if (grpMetrics == null)
				{
					result = false;
					break;
				}

				writer.print(", " + grpMetrics[GroupMetric.GROUP_SIZE.getValue()]);
				writer.print(", " + grpMetrics[GroupMetric.FRAGMENT_SIZE.getValue()]);
				writer.print(", " + grpMetrics[GroupMetric.NORMALIZED_TEXT_SIMILARITY.getValue()]);
				writer.print(", " + grpMetrics[GroupMetric.ORIGINAL_TEXT_SIMILARITY.getValue()]);
				writer.print(", " + grpMetrics[GroupMetric.ENTROPY.getValue()]);

				writer.println();
			}

		}
		catch (IOException ex)
		{
			LOGGER.error("Exception while recording metrics");
			ex.printStackTrace();
			result = false;
		}
		finally
		{
			if (writer != null)
			{
				writer.close();
			}
		}

		return result;
	}

	/**
	 * The reported group is looked up at index groupId-1, so group ids must be 1-based and match
	 * their position in the loaded list; an id out of range throws IndexOutOfBoundsException.
	 * Fragment count, line count, entropy and normalized similarity are also stored on
	 * cloneGroupInVersion; the original similarity is only returned. Returns null when the clone
	 * groups or fragments of the version cannot be loaded.
	 */
	protected double[] computeCloneGroupMetrics(CloneGroupInVersion cloneGroupInVersion)
	{
		// Slots are indexed by each GroupMetric's getValue().
		double[] metrics = new double[GroupMetric.values().length];

		String version = cloneGroupInVersion.getVersion();
		int groupId = cloneGroupInVersion.getCloneGroupId();

		LOGGER.debug("Computing group-metrics for clone-group with id=" + groupId + " in version=" + version);

		List<NicadReportedCloneGroup> detectedCloneGroups = loader.loadDetectedCloneGroups(version, config.getGranularity());
		if (detectedCloneGroups == null)
			return null;
		NicadReportedCloneGroup detectedCloneGroup = detectedCloneGroups.get(groupId-1);

		int nFragments = detectedCloneGroup.getNumFragments();
		metrics[GroupMetric.GROUP_SIZE.getValue()] = nFragments;
		cloneGroupInVersion.setNumFragments(nFragments);

		int nLines = detectedCloneGroup.getNumLines();
		metrics[GroupMetric.FRAGMENT_SIZE.getValue()] = nLines;
		cloneGroupInVersion.setNumLines(nLines);

		List<CodeFragment> cloneMembers = detectedCloneGroup.getCodeFragments();
		
		double entropy = computeEntropyOfCloneMembers(cloneMembers);
		metrics[GroupMetric.ENTROPY.getValue()] = entropy;
		cloneGroupInVersion.setEntropy(entropy);

		// A TYPE_1 group with no renaming chosen keeps both similarities at 1.0 and loads no
		// fragment lists; any other combination computes both similarities.
		double textSimilarity = 1.0;
		double originalTextSimilarity = 1.0;
		if ((cloneGroupInVersion.getCloneType() != CloneType.TYPE_1) || (config.getChosenRenaming() != RenamingChoice.NO_RENAMING))
		{
			LOGGER.debug("Computing normalized text-similarity for clone-group with id=" + groupId);
			// The normalized fragments follow the configured renaming choice; the second pass uses
			// loadOriginalCodeFragments for the same version and granularity.
			List<CodeFragment> allNormalizedFragments = loader.loadCodeFragments(version, config.getGranularity(), config.getChosenRenaming());
			if (allNormalizedFragments == null)
				return null;
			textSimilarity = computeTextSimilarityOfCloneMembers(cloneMembers, allNormalizedFragments);
			LOGGER.debug("Computed normalized text-similarity=" + textSimilarity);

			LOGGER.debug("Computing actual text-similarity");
			List<CodeFragment> allOriginalFragments = loader.loadOriginalCodeFragments(version, config.getGranularity());
			if (allOriginalFragments == null)
				return null;
			originalTextSimilarity = computeTextSimilarityOfCloneMembers(cloneMembers, allOriginalFragments);
			LOGGER.debug("Computed actual text-similarity=" + originalTextSimilarity);
		}
		
		metrics[GroupMetric.NORMALIZED_TEXT_SIMILARITY.getValue()] = textSimilarity;
		metrics[GroupMetric.ORIGINAL_TEXT_SIMILARITY.getValue()] = originalTextSimilarity;
		cloneGroupInVersion.setTextSimilarity(textSimilarity);

		return metrics;
	}

	/**
	 * Base-10 entropy of how members spread over source files: members in files A, A, B, C give p
	 * = 0.5, 0.25, 0.25 and entropy 0.1505 + 0.1505 + 0.1505 = 0.4515. All members in one file
	 * give 0, and an empty list also gives 0 because no key is visited.
	 */
	protected double computeEntropyOfCloneMembers(List<CodeFragment> cloneMembers)
	{
		Map<String, Integer> fileCloneMap = new HashMap<String, Integer>();
		for (int i = 0; i < cloneMembers.size(); i++)
		{
			String path = cloneMembers.get(i).getSourceFilePath();
			int count = 0;
			if (fileCloneMap.containsKey(path))
			{
				count = fileCloneMap.get(path);
			}
			fileCloneMap.put(path, count + 1);
		}

		double entropy = 0.0;
		for (String path : fileCloneMap.keySet())
		{
			double p = ((double)fileCloneMap.get(path))/cloneMembers.size();
			entropy += (-p * Math.log10(p));
		}

		return entropy;
	}

	/**
	 * Averages the similarity of the first member with each other member, not of all pairs. Lines
	 * are looked up at fragmentId-1, so fragment ids must be 1-based positions in codeFragments.
	 * Similarities 0.8 and 0.6 for three members average to 0.7. A single member gives 0/0 = NaN,
	 * and an empty list throws from get(0).
	 */
	protected double computeTextSimilarityOfCloneMembers(List<CodeFragment> cloneMembers, List<CodeFragment> codeFragments)
	{
		int headPcId = cloneMembers.get(0).getFragmentId();
		List<String> headFragmentLines = codeFragments.get(headPcId-1).getSourceCodeLines();
		
		double sumTextSim = 0;
		for (int i = 1; i< cloneMembers.size(); i++)
		{
			int pcId = cloneMembers.get(i).getFragmentId();
			List<String> fragmentLines = codeFragments.get(pcId-1).getSourceCodeLines();

			sumTextSim += textSimCalculator.textSim(headFragmentLines, fragmentLines);
		}

		return (sumTextSim/(cloneMembers.size()-1));
	}

	/**
	 * A genealogy starts at a "[Version:" line and takes its fields from the lines after it. It is
	 * filed as alive or dead only when its "Fragments :" line is read, so one without that line is
	 * dropped. Any Exception stops parsing and returns 0, so no report is written from the
	 * genealogies filed before it.
	 */
	protected int parseDetailReportFile(String detailResultFilePath)
	{
		LOGGER.debug("Parsing " + detailResultFilePath);

		String line = "";
		int lineCounter = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(detailResultFilePath)))
		{
			CloneGenealogy genealogy = null;
			
			while((line = reader.readLine()) != null)
			{
				// Trimming lets the startsWith tests ignore indentation.
				line = line.trim();
				lineCounter++;

				//skip blank lines
				if (line.trim().length() == 0)
					continue;

				// A field line met before the first header reaches a null genealogy and throws,
				// which the catch turns into a return of 0.
				if (line.startsWith("[Version:"))
				{
					genealogy = new CloneGenealogy();
					processGenealogyStartingLine(line, genealogy);
				}
				else if (line.startsWith("Life Status :"))
				{
					String[] items = line.split(":");
					// Only a value equal to Dead, ignoring case, marks the genealogy dead. A line
					// with nothing after the colon also marks it dead, because the length check
					// then fails. Any other value leaves the status untouched.
					if (items.length >= 2 && !items[1].trim().equalsIgnoreCase("Dead"))
					{
						continue;
					}
					//Set to dead
					genealogy.setDead();
				}
				else if (line.startsWith("Duration :"))
				{
					// Keeps only the first space-separated token of the value, so any trailing
					// words are ignored; a non-integer token throws and ends parsing with 0.
					String[] items = line.split(":");
					String[] str = items[1].trim().split(" ");
					int lifeSpan = Integer.parseInt(str[0].trim());
					genealogy.setLifeSpanInVersions(lifeSpan);
				}
				else if (line.startsWith("Last Changed :"))
				{
					String[] items = line.split(":");
					String[] str = items[1].trim().split(" ");
					int lastChange = Integer.parseInt(str[0].trim());
					genealogy.setNumVersionsSinceLastChange(lastChange);
				}
				else if (line.startsWith("Consistently Changed :"))
				{
					String[] items = line.split(":");
					// The whole value after the colon must parse as an integer.
					int n = Integer.parseInt(items[1].trim());
					genealogy.setNumberOfConsistentChanges(n);
				}
				else if (line.startsWith("Inconsistently Changed :"))
				{
					String[] items = line.split(":");
					int n = Integer.parseInt(items[1].trim());
					genealogy.setNumberOfInconsistentChanges(n);
				}
				else if (line.startsWith("Change Pattern :"))
				{
					String[] items = line.split(":");
					FragmentChangeType fragChangeType = FragmentChangeType.fragmentChangeTypeFromString(items[1].trim());
					genealogy.setGenealogyType(fragChangeType);
				}
				else if (line.startsWith("Fragments :"))
				{
					// Filing happens here, so the Life Status line must come before this line for
					// a dead genealogy to land in the dead list.
					String[] items = line.split(":");
					genealogy.setGroupMemberChangeType(GroupMemberChangeType.changeTypeFromString(items[1].trim()));

					if (genealogy.isAlive())
						aliveGenealogies.add(genealogy);
					else
						deadGenealogies.add(genealogy);
				}
			}
		}
		catch (Exception e)
		{
			System.err.println("Exception while processing line " + lineCounter + ":" + e);
			return 0;
		}

		LOGGER.debug("Loaded " + aliveGenealogies.size() + " alive and " + deadGenealogies.size() + " dead genealogies.");

		return (aliveGenealogies.size() + deadGenealogies.size());
	}

	/**
	 * Splitting on " -> " gives alternating parts: a header "G0 -> T0 -> G1" adds the clone groups
	 * G0 and G1 and the transition T0, each in order of appearance.
	 */
	protected void processGenealogyStartingLine(String line, CloneGenealogy genealogy)
	{
		String[] items = line.split(" -> ");
		for (int i = 0; i < items.length; i++)
		{
			if (i % 2 == 0)   //version part
			{
				CloneGroupInVersion cloneGroup = processVersionPartInLine(items[i]);
				genealogy.addCloneGroup(cloneGroup);
			}
			else   // transition
			{
				TransitionAcrossVersion transition = processTransitionPartFromString(items[i]);
				genealogy.addTransitionAcrossVersion(transition);
			}
		}
	}

	/**
	 * Expects exactly three comma-separated fields, namely version, group id and clone type; the
	 * assertion fails otherwise.
	 */
	protected CloneGroupInVersion processVersionPartInLine(String str)
	{
		String[] items = str.split(",");
		Assert.assertTrue(items.length == 3);

		String version = extractVersionFromString(items[0]);
		int id = extractCloneGroupIdFromString(items[1]);
		CloneType cloneType = extractCloneTypeFromString(items[2].trim());

		CloneGroupInVersion cloneGroup = new CloneGroupInVersion(id, cloneType, version);

		return cloneGroup;
	}

	/**
	 * The part must hold exactly one colon, so a version string that itself contains a colon fails
	 * the assertion.
	 */
	protected String extractVersionFromString(String str)
	{
		String version = "UNKNOWN";

		String[] items = str.split(":");
		Assert.assertTrue(items.length == 2);

		version = items[1].trim();

		return version;
	}

	protected int extractCloneGroupIdFromString(String str)
	{
		int id = -1;

		String[] items = str.split(":");
		Assert.assertTrue(items.length == 2);

		id = Integer.parseInt(items[1].trim());

		return id;
	}

	/**
	 * Takes the text before the first ']'; with no ']' indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	protected CloneType extractCloneTypeFromString(String str)
	{
		int i = str.indexOf("]");
		return CloneType.cloneTypeFromString(str.substring(0, i));
	}

	/**
	 * The first word gives the fragment change type. The group member change type comes from the
	 * first word when it is disappeared or disappeared_inconsistently, otherwise from the second
	 * word. It stays UNKNOWN when there is no second word.
	 */
	protected TransitionAcrossVersion processTransitionPartFromString(String str)
	{
		FragmentChangeType fragmentChangeType = FragmentChangeType.UNKNOWN;
		GroupMemberChangeType groupMemberChangeType = GroupMemberChangeType.UNKNOWN;

		String[] items = str.split(" ");
		Assert.assertTrue(items.length>0);

		fragmentChangeType = FragmentChangeType.fragmentChangeTypeFromString(items[0].trim());
		if (items[0].trim().equalsIgnoreCase("disappeared") || items[0].trim().equalsIgnoreCase("disappeared_inconsistently"))
		{
			groupMemberChangeType = GroupMemberChangeType.changeTypeFromString(items[0].trim());
		}
		else
		{
			if (items.length > 1)
			{
				groupMemberChangeType = GroupMemberChangeType.changeTypeFromString(items[1].trim());
			}
		}

		TransitionAcrossVersion transition = new TransitionAcrossVersion(fragmentChangeType, groupMemberChangeType);

		return transition;
	}

}
