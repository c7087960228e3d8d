// The mapping unit's map files only, as the core dump reads them; the mapping itself is the CPU's.
public class MemoryMapper {

	int map[][] = new int[3][6];	// three map files: L1 B1 L2 B2 L3 B3

	/**
	 * Returns the live array, so writes through it reach the core dump.
	 */
	public int[][] getMemoryMap() {
		return map;
	}
}
