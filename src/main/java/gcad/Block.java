/*
 * Immutable pair of an integer id and a relative line distance, set at construction.
 */
package gcad;

public class Block {

	private int pcid;
	private int relativeDistance;
	
	public Block(int pcid, int relDis){
		
		this.pcid = pcid;
		this.relativeDistance = relDis;
	}
	
	public int getRelDis(){
		return relativeDistance;
	}
	
	public int getPcid(){
		return pcid;
	}
}
