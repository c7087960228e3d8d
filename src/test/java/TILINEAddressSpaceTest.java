/*
 * JUnit 4 tests of TILINEAddressSpace over a temporary four-byte ROM and a shared error register.
 * They check RAM up to 0x1ff7fe, read-only ROM at 0x1ffc00, 32-byte device slots from 0x1ff800,
 * atomicABS, the zipped core dump and the I/O map text.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TILINEAddressSpaceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	ErrorRegister eir = new ErrorRegister();
	TILINEAddressSpace as;

	/**
	 * Stores 16 registers, indexed by the low four bits of whatever address it receives.
	 */
	static class Dev implements TILINEDevice {
		int slot;
		int[] regs = new int[16];

		Dev(int slot) {
			this.slot = slot;
		}
		public String getDeviceName() {
			return "DEV" + slot;
		}
		public int read(int addr) {
			return regs[addr & 0xf];
		}
		public void write(int addr, int data) {
			regs[addr & 0xf] = data;
		}
		public int getIOSlot() {
			return slot;
		}
	}

	TILINEAddressSpace space(String rom) {
		Properties props = new Properties();
		props.setProperty("t_rom", rom);
		return new TILINEAddressSpace(props, "t", eir);
	}

	@Before
	public void setUp() throws Exception {
		File rom = tmp.newFile();
		// Read as big-endian words, these bytes give ROM words 0x1234 and 0xabcd.
		Files.write(rom.toPath(), new byte[] { 0x12, 0x34, (byte)0xab, (byte)0xcd });
		as = space(rom.getPath());
	}

	@Test
	public void ram() {
		as.write(0, 0x1234);
		as.write(0x1ff7fe, 0xbeef);
		assertEquals(0x1234, as.read(0));
		assertEquals(0xbeef, as.read(0x1ff7fe));
		as.clear();
		assertEquals(0, as.read(0));
	}

	@Test
	public void rom() {
		assertEquals(0x1234, as.read(0x1ffc00));
		assertEquals(0xabcd, as.read(0x1ffc02));
		as.write(0x1ffc00, 0);
		assertEquals(0x1234, as.read(0x1ffc00));
		// A missing ROM file still yields a space, and its ROM reads zero.
		assertEquals(0, space(tmp.getRoot() + "/none").read(0x1ffc00));
	}

	@Test
	public void tilineIO() {
		Dev d = new Dev(3);
		assertTrue(as.addSlave(d));
		// Slot 3 starts at 0x1ff800 + 96, and byte offset 2 lands in regs[1].
		as.write(0x1ff800 + 3 * 32 + 2, 0x5a5a);
		assertEquals(0x5a5a, d.regs[1]);
		assertEquals(0x5a5a, as.read(0x1ff800 + 3 * 32 + 2));
		// getSlave takes the 16-bit I/O address 0xf860, not the full one.
		assertSame(d, as.getSlave(0xf800 + 3 * 32));
		assertNull(as.getSlave(0xf800 + 4 * 32));
		// A second device for an occupied slot is refused.
		assertFalse(as.addSlave(new Dev(3)));
		assertEquals(0, eir.value);
		// An empty slot reads 0xffff and sets error bit 0x8000; a write sets it too.
		assertEquals(0xffff, as.read(0x1ff800 + 4 * 32));
		assertEquals(0x8000, eir.value);
		eir.value = 0;
		as.write(0x1ff800 + 4 * 32, 1);
		assertEquals(0x8000, eir.value);
	}

	@Test
	public void atomicABS() {
		as.write(2, 0xfffe);
		// 0xfffe is -2: the old value comes back and its absolute value 2 stays, which a second
		// call leaves alone.
		assertEquals(0xfffe, as.atomicABS(2));
		assertEquals(2, as.read(2));
		assertEquals(2, as.atomicABS(2));
		assertEquals(2, as.read(2));
	}

	@Test
	public void dumpCore() throws Exception {
		MemoryMapper mmu = new MemoryMapper();
		mmu.getMemoryMap()[2][5] = 0x1234;
		as.setMapper(mmu);
		as.write(2, 0xabcd);
		as.dumpCore(tmp.getRoot() + "/x");
		try(ZipFile z = new ZipFile(tmp.getRoot() + "/x.zip")) {
			DataInputStream core = new DataInputStream(z.getInputStream(z.getEntry("x")));
			assertEquals(0, core.readShort());
			assertEquals(0xabcd, core.readUnsignedShort());
			// 0x200000 bytes is the whole two-megabyte space.
			assertEquals(0x200000, z.getEntry("x").getSize());
			DataInputStream map = new DataInputStream(z.getInputStream(z.getEntry("MAP")));
			// Map file 2, entry 5 is word 2 * 6 + 5 = 17, which is byte 34.
			map.skipBytes(34);
			assertEquals(0x1234, map.readUnsignedShort());
		}
	}

	@Test
	public void dumpDebug() {
		as.addSlave(new Dev(1));
		// Each slot is 32 bytes, and adjacent unused slots merge into one range.
		assertEquals("TILINE I/O Space Map:\n"
			+ "f800 - f81f Unused\n"
			+ "f820 - f83f DEV1\n"
			+ "f840 - fbff Unused\n", as.dumpDebug());
	}
}
