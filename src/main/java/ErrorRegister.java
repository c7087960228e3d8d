/**
 * Accumulates error bits: setBits ORs bits in and never clears any.
 */
public class ErrorRegister {

	int value;

	public void setBits(int bits) {
		value |= bits;
	}
}
