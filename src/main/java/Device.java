/**
 * Common interface giving each emulated device a readable name.
 */
public interface Device {

	public String getDeviceName();
}
