/*
 * Loads up to 512 ROM words from the file in property name+"_rom", default name.rom; a failed read
 * is reported.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Properties;

public class Roms {

	short[] mon;
	int monMask;

	public Roms(Properties props, String name) {
		mon = new short[512];
		// 512 is a power of two, so the mask is 511.
		monMask = mon.length - 1;
		// the image is big-endian words, as dumpCore writes memory
		try(FileInputStream in = new FileInputStream(props.getProperty(name + "_rom", name + ".rom"))) {
			ShortBuffer b = ByteBuffer.wrap(in.readAllBytes()).asShortBuffer();
			// Math.min stops a longer file overflowing mon, and a shorter one leaves the rest
			// zero.
			b.get(mon, 0, Math.min(b.remaining(), mon.length));
		} catch(IOException e) {
			TI990Operator.error(null, "ROM", e.getMessage());
		}
	}
}
