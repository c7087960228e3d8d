/**
 * Bus interface: attach a device to its slot, or find the device serving an address.
 */
public interface TILINE {

	public boolean addSlave(TILINEDevice dev);
	public TILINEDevice getSlave(int addr);
}
