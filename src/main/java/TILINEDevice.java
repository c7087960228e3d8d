/**
 * A device that occupies one TILINE slot and answers word reads and writes.
 */
public interface TILINEDevice extends Device {

	public int read(int addr);
	public void write(int addr, int data);
	public int getIOSlot();
}
