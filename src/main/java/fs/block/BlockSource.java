/*
 * Empty marker interface; PartitionTypeTable implements it.
 */
package fs.block;

public interface BlockSource {
	
}
