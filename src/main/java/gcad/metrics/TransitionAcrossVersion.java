package gcad.metrics;

/**
 * How a clone group changed from one version to the next: how its fragments changed and how its
 * member set changed.
 */
public class TransitionAcrossVersion {
	private final FragmentChangeType fragmentChangeType;
	private final GroupMemberChangeType groupMemberChangeType;

	public TransitionAcrossVersion(FragmentChangeType fragmentChangeType, GroupMemberChangeType groupMemberChangeType) {
		this.fragmentChangeType = fragmentChangeType;
		this.groupMemberChangeType = groupMemberChangeType;
	}

	public GroupMemberChangeType getGroupMemberChangeType() {
		return groupMemberChangeType;
	}

	@Override
	public String toString() {
		return fragmentChangeType + ", " + groupMemberChangeType;
	}
}
