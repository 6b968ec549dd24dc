/*
 * Records one clone genealogy as an ordered list of clone groups, one per version, with the
 * transitions between consecutive groups, plus metric values set by other code. Callers append
 * groups and transitions so that transition i links group i to group i+1; toString and
 * getLastCloneGroup both rely on that order. The metric fields hold zero or UNKNOWN until set, and
 * a genealogy counts as alive until setDead is called.
 */
package gcad.metrics;

import java.util.ArrayList;
import java.util.List;

public class CloneGenealogy {

    // constant UNKNOWN indicating metric values not applicable or not calculated
    public static final String UNKNOWN = "Unknown or NOT applicable";
    // for saving the genealogy
    private List<CloneGroupInVersion> cloneGroups = new ArrayList<>();
    /**
     * Normally holds one entry fewer than cloneGroups; getLastCloneGroup also handles a final
     * transition that leads to no group.
     */
    private List<TransitionAcrossVersion> transitions = new ArrayList<>();
    private boolean isAliveGenealogy = true;
    /**
     * Only stored here; the span is worked out by whoever calls the setter.
     */
    private int lifeSpanInVersions = 0;

    private int nConsistentChanges = 0;
    private int nInconsistentChanges = 0;
    private int nVersionsSinceLastChange = 0;
    private GroupMemberChangeType groupMemberChangeType = GroupMemberChangeType.UNKNOWN;
    private FragmentChangeType genealogyType = FragmentChangeType.UNKNOWN;

    public boolean isAlive() {
        return isAliveGenealogy;
    }

    public void addCloneGroup(CloneGroupInVersion cloneGroup) {
        cloneGroups.add(cloneGroup);
    }

    public void addTransitionAcrossVersion(TransitionAcrossVersion transition) {
        transitions.add(transition);
    }

    public void setDead() {
        this.isAliveGenealogy = false;
    }

    public void setLifeSpanInVersions(int span) {
        this.lifeSpanInVersions = span;
    }

    public void setNumberOfConsistentChanges(int n) {
        this.nConsistentChanges = n;
    }

    public void setNumberOfInconsistentChanges(int n) {
        this.nInconsistentChanges = n;
    }

    public void setGroupMemberChangeType(GroupMemberChangeType changeType) {
        this.groupMemberChangeType = changeType;
    }

    public void setGenealogyType(FragmentChangeType type) {
        this.genealogyType = type;
    }

    public void setNumVersionsSinceLastChange(int n) {
        this.nVersionsSinceLastChange = n;
    }

    /**
     * Needs at least one group, because cloneGroups.get(0) throws on an empty list. With groups
     * g0, g1, g2 and normal transitions t0, t1 it returns g2; if t1 is DISAPPEARED or UNKNOWN it
     * returns g1, the group at the last transition's index, which is the group the transition
     * starts from.
     */
    public CloneGroupInVersion getLastCloneGroup() {
        if (transitions.isEmpty()) {
            return cloneGroups.get(0);
        }
        int lastTransitionIndex = transitions.size() - 1;
        TransitionAcrossVersion lastTransition = transitions.get(lastTransitionIndex);
        if (lastTransition.getGroupMemberChangeType()
                == GroupMemberChangeType.DISAPPEARED || lastTransition.getGroupMemberChangeType()
                    == GroupMemberChangeType.UNKNOWN) {
            // pick the clone group of previous version since transition to next is disappeared or unknown
            return cloneGroups.get(lastTransitionIndex);
        }
        return cloneGroups.get(cloneGroups.size() - 1);
    }

    /**
     * Version of the group chosen by getLastCloneGroup, so a genealogy whose last transition
     * disappeared reports the version before that transition.
     */
    public String getLastVersion() {
        return getLastCloneGroup().getVersion();
    }

    public boolean isIsAliveGenealogy() {
        return isAliveGenealogy;
    }

    public int getLifeSpanInVersions() {
        return lifeSpanInVersions;
    }

    public int getnConsistentChanges() {
        return nConsistentChanges;
    }

    public int getnInconsistentChanges() {
        return nInconsistentChanges;
    }

    public int getnVersionsSinceLastChange() {
        return nVersionsSinceLastChange;
    }

    public GroupMemberChangeType getGroupMemberChangeType() {
        return groupMemberChangeType;
    }

    public FragmentChangeType getGenealogyType() {
        return genealogyType;
    }

    @Override
    public String toString() {
        // Groups and transitions are interleaved by index, and a group beyond the last transition
        // is printed with no arrow after it.
        StringBuilder sb = new StringBuilder("------------- Genealogy:\n");
        for (int i = 0; i < cloneGroups.size(); i++) {
            sb.append(cloneGroups.get(i));
            if (i < transitions.size()) {
                sb.append("-> {transition: " + transitions.get(i) + "} -> ");
            }
        }
        sb.append("\nisAlive=" + this.isAliveGenealogy);
        sb.append("\nLifespan=" + this.lifeSpanInVersions);
        sb.append("\nLast changed=" + this.nVersionsSinceLastChange + " versions earlier");
        sb.append("\nNumber of consistent changes=" + this.nConsistentChanges);
        sb.append("\nNumber of inconsistent changes=" + this.nInconsistentChanges);
        sb.append("\nGenealogy change pattern=" + this.genealogyType);
        sb.append("\nClone Group Change Type=" + this.groupMemberChangeType);
        return sb.toString();
    }

}
