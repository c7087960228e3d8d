/*
 * Emulates a TILINE address space in which byte addresses are halved to word indexes and routed to
 * RAM, to up to 32 device slots, or to a read-only monitor ROM at the top. The synchronized read,
 * write and atomicABS wrap _read/_write, so each access or read-modify-write is indivisible.
 * Accesses to unclaimed slots set bit 0x8000 in the shared error register. dumpCore also saves the
 * mapper's map, so setMapper must be called before it.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TILINEAddressSpace extends Roms implements TILINE, Memory {

	/**
	 * These are word indexes: device registers start at ioBase and ROM starts at romBase.
	 */
	static final int	ioBase = 0xffc00;
	static final int	romBase = 0xffe00;
	static final int	maxRam = 0xffc00;
	
	Map<Integer, TILINEDevice> devs; 
	short[] mem;
	MemoryMapper mmu;
	ErrorRegister eir;
	
	public TILINEAddressSpace(Properties props, String name, ErrorRegister r) {
		super(props, name);
		eir = r;
		devs = new HashMap<Integer, TILINEDevice>();
		mem = new short[0x100000];	// CAUTION: TOP 512 words are for bootloader readonly

	}
	
	public void setMapper(MemoryMapper mmu) {
		this.mmu = mmu;
	}

	private int _read(int addr) {
		int w = addr >> 1;
		
		if(w >= romBase) {
			return mon[w & monMask] & 0xffff;
		}
		
		if(w >= ioBase) {
			// The slot is bits 4-8 of the word index, so 0xffc25 gives slot 2, and the device
			// receives the full index rather than an offset.
			int idx = ((w >> 4) & 0x1f);
			if(devs.containsKey(idx)) {
				return devs.get(idx).read(w);
			}
			// When no device claims the slot, flag the error and read all ones.
			eir.setBits(0x8000);
			return 0xffff;
		}

		if(w >= maxRam) {
			eir.setBits(0x8000);
			return 0;
		}

		return mem[w] & 0xffff;
	}
	
	private void _write(int addr, int data) {
		int w = addr >> 1;

		if(w >= romBase) {
			return;
		}
		
		if(w >= ioBase) {
			int idx = ((w >> 4) & 0x1f);
			if(devs.containsKey(idx)) {
				devs.get(idx).write(w, data);
				return;
			}
			eir.setBits(0x8000);
			return;
		}
		
		if(w >= maxRam) {
			eir.setBits(0x8000);
			return;
		}
		mem[w] = (short)data;
	}
	
	@Override
	public synchronized int read(int addr) {
		return _read(addr);
	}
	
	@Override
	public synchronized void write(int addr, int data) {
		_write(addr, data);
	}

	/**
	 * Returns the value as it was before negation, so 0xfffe is stored back as 2, while 0x8000
	 * stays 0x8000.
	 */
	public synchronized int atomicABS(int addr) {
		int w = _read(addr);

		if((w & 0x8000) != 0) {
			//	negative - negate in place
			_write(addr, (w ^ 0xffff) + 1);
		}
		return w;
	}

	@Override
	public void reset() {
	}

	@Override
	public void clear() {
		// clear the top level memory array.
		//
		Arrays.fill(mem, (short)0);
	}

	@Override
	public void dumpCore(String fileName) {
		File f;

		// Both core.zip and corezip produce an entry named core, while a plain name like core
		// becomes the archive core.zip.
		if(fileName.endsWith(".zip")) {
			f = new File(fileName.substring(0, fileName.length()-4));
		} else if(fileName.endsWith("zip")) {
			f = new File(fileName.substring(0, fileName.length()-3));
		} else {
			f = new File(fileName);
			fileName += ".zip";
		}
		try(FileOutputStream fos = new FileOutputStream(fileName);
			ZipOutputStream zos = new ZipOutputStream(fos)) {
			ZipEntry le = new ZipEntry(f.getName());

			le.setSize(mem.length * 2);
			zos.putNextEntry(le);

			int w = 0;
			// Writes the high byte first, two bytes per word, to match the declared entry size.
			for(int i = 0; i < mem.length; i++) {
				w = mem[i] & 0xffff;
				zos.write(w >> 8);
				zos.write(w & 0xff);
			}

			zos.closeEntry();

			// Now dump the mapper's memory map as an entry
			//
			int map[][] = mmu.getMemoryMap();
			le = new ZipEntry("MAP");

			zos.putNextEntry(le);
			for(int i = 0; i < 3; i++) {
				for(int j = 0; j < 6; j++) {
					w = map[i][j] & 0xffff;
					zos.write(w >> 8);
					zos.write(w & 0xff);
				}
			}
			zos.closeEntry();
		} catch(Exception e) {
			TI990Operator.error(null, "Core Dump", e.getMessage());
		}
	}

	@Override
	public boolean addSlave(TILINEDevice dev) {
		int slave = dev.getIOSlot();

		// A duplicate slot is refused and the first device is kept; slot 2 prints as 0xf840.
		if(devs.containsKey(slave)) {
			// addresses shown as the CPU sees the TILINE I/O space
			System.err.format("Conflicting device \"%s\" at %04x\n", dev.getDeviceName(), (slave << 5) + 0xf800);
			return false;
		}
		devs.put(slave, dev);
		return true;
	}

	@Override
	public TILINEDevice getSlave(int addr) {
		// Takes a CPU byte address with 32 bytes per slot, so 0xf840 >> 5 is 0x7c2, which masks to
		// slot 2.
		int idx = (addr >> 5) & 0x1f;
		
		if(devs.containsKey(idx)) {
			return devs.get(idx);
		}
		return null;
	}

	@Override
	public String dumpDebug() {
		String txt = "TILINE I/O Space Map:\n";
		int prevSlave = 0;
		int slave;
		
		
		// Gaps between devices print as Unused; after the loop slave is 32, so a trailing gap ends
		// at 0xffff.
		for(slave = 0; slave < 32; slave++) {
			if(devs.containsKey(slave)) {
				if(prevSlave < slave) {
					txt += String.format("%04x - %04x Unused\n", (prevSlave << 5) + 0xf800, (slave << 5) + 0xf800 - 1);
				}
				txt += String.format("%04x - %04x %s\n", (slave << 5) + 0xf800, (slave + 1 << 5) + 0xf800 - 1, devs.get(slave).getDeviceName());
				prevSlave = slave + 1;
			}
		}
		if(prevSlave < slave) {
			txt += String.format("%04x - %04x Unused\n", (prevSlave << 5) + 0xf800, (slave << 5) + 0xf800 - 1);
		}
		return txt;
	}
}
