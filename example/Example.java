/*
 * Builds the address space from the ROM file named by the first argument, with a map register set
 * and a device in I/O slot 2. It then prints RAM, atomicABS, ROM, device and empty-slot reads,
 * each with the error register, and writes a core dump under the second argument.
 */
import java.util.Properties;

// The caller's part of TILINEAddressSpace, as the emulator's CPU and devices use it.
public class Example {

	static ErrorRegister eir = new ErrorRegister();

	static void show(String what, int value) {
		// The error register is printed after every access, so a bit set by a failed access shows
		// on that line.
		System.out.format("%-22s %04x  error register %04x\n", what, value, eir.value);
	}

	public static void main(String[] args) {
		Properties props = new Properties();
		// The key is the space's name plus "_rom", which is how Roms finds its image.
		props.setProperty("ti990_rom", args[0]);
		TILINEAddressSpace as = new TILINEAddressSpace(props, "ti990", eir);
		MemoryMapper mmu = new MemoryMapper();
		mmu.getMemoryMap()[0][1] = 0x0123;
		as.setMapper(mmu);

		int[] regs = new int[16];
		as.addSlave(new TILINEDevice() {
			public String getDeviceName() {
				return "Example device";
			}
			public int read(int addr) {
				return regs[addr & 0xf];
			}
			public void write(int addr, int data) {
				regs[addr & 0xf] = data;
			}
			public int getIOSlot() {
				return 2;
			}
		});

		as.write(0x100, 0x1234);
		as.write(0x102, 0xfff0);
		show("RAM 000100", as.read(0x100));
		// 0xfff0 is -16, so the old value 0xfff0 comes back and, as the tests check, 0x0010 is
		// left behind.
		show("atomicABS 000102", as.atomicABS(0x102));
		show("RAM 000102", as.read(0x102));
		show("ROM 1ffc00", as.read(0x1ffc00));
		show("ROM 1ffc02", as.read(0x1ffc02));
		as.write(0x1ff842, 0xbeef);
		show("I/O 1ff842 (slot 2)", as.read(0x1ff842));
		// 0x1ff860 is 0x1ff800 + 3 * 32, which is slot 3 with nothing attached.
		show("I/O 1ff860 (empty)", as.read(0x1ff860));
		System.out.print(as.dumpDebug());
		as.dumpCore(args[1]);
		as.clear();
		show("RAM 000100 cleared", as.read(0x100));
	}
}
