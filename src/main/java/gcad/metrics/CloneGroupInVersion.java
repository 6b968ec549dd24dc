/*
 * Holds one clone group as seen in one version: the id, version and clone type fixed at
 * construction, size, similarity and entropy values set later, and a list of member fragment ids.
 * equals and hashCode use only the id, version and clone type. Two objects with different fragment
 * lists or metric values therefore compare equal and land in the same hash bucket.
 */
package gcad.metrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/*
 * This class models a (clone) group at a given version
 */
public class CloneGroupInVersion {

    /**
     * Values of -1 here and in the numeric fields below mark a value not yet set; the constructor
     * overwrites id, version and type.
     */
    private int cloneGroupId = -1;
    private String version = "UNKNOWN";
    private CloneType cloneType = CloneType.TYPE_UNKNOWN;
    private int nFragments = -1;
    private int nLines = -1;
    private double textSimilarity = -1;
    private double entropy = -1;
    // list of fragment ids 
    private List<Integer> fragmentIdList = new ArrayList<>();

    public CloneGroupInVersion(int cloneGroupId, CloneType type, String version) {
        this.cloneGroupId = cloneGroupId;
        this.cloneType = type;
        this.version = version;
    }

    public int getCloneGroupId() {
        return cloneGroupId;
    }

    public String getVersion() {
        return version;
    }

    public CloneType getCloneType() {
        return cloneType;
    }

    public void setNumFragments(int n) {
        this.nFragments = n;
    }

    public void setNumLines(int n) {
        this.nLines = n;
    }

    public void setTextSimilarity(double d) {
        this.textSimilarity = d;
    }

    public void setEntropy(double d) {
        this.entropy = d;
    }

    /**
     * Ids are appended in call order, and duplicates are not filtered.
     */
    public void addFragmentId(int pcId) {
        fragmentIdList.add(pcId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        sb.append("Version=" + this.version);
        sb.append(", cloneGroupId=" + cloneGroupId);
        sb.append(", cloneType=" + this.cloneType + "]");

        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Mixes the three fields used by equals with multiplier 17, starting from 3, so objects
        // that are equal get equal hashes.
        int hash = 3;
        hash = 17 * hash + this.cloneGroupId;
        hash = 17 * hash + Objects.hashCode(this.version);
        hash = 17 * hash + Objects.hashCode(this.cloneType);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CloneGroupInVersion other = (CloneGroupInVersion) obj;
        if (this.cloneGroupId != other.cloneGroupId) {
            return false;
        }
        if (!Objects.equals(this.version, other.version)) {
            return false;
        }
        // Enum constants are single instances, so comparing references is enough here.
        if (this.cloneType != other.cloneType) {
            return false;
        }
        return true;
    }

}
