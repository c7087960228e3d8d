// Stand-in for the operator's console window: its error report goes to System.err.
public class TI990Operator {

	/**
	 * owner is unused here; Roms passes null.
	 */
	public static void error(Object owner, String title, String msg) {
		System.err.println(title + ": " + msg);
	}
}
