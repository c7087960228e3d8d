/**
 * Memory operations: read and write by address, reset, clear, core dump, debug text.
 */
public interface Memory {

	public int read(int addr);
	public void write(int addr, int data);
	public void reset();
	public void clear();
	public void dumpCore(String fileName);
	public String dumpDebug();
}
