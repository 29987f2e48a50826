/**
 * Each name carries its own value, so code22 is 22, and code23 and code23b both hold 23. code22
 * sizes MapData.floors and must match the 22 tables SaveStore writes.
 */
public abstract interface Constants 
{
	/**
	 * These are compile-time constants, so each use is copied into the referring class when it is
	 * compiled; changing a value means recompiling every class that uses it.
	 */
	public static final byte code18 = 18;
	public static final byte code19 = 19;
	public static final byte code21 = 21;
	public static final byte code24 = 24;
	public static final byte code3 = 3;
	public static final byte code8 = 8;
	public static final byte code14 = 14;
	public static final byte code5 = 5;
	public static final byte code66 = 66;
	public static final byte code9 = 9;
	public static final byte code27 = 27;
	public static final byte code20 = 20;
	/**
	 * SaveStore's 2700-byte record holds a 34-byte header plus 121 bytes per table, so 22 tables
	 * take 34 + 22 * 121 = 2696 bytes; a larger value would not fit that buffer.
	 */
	public static final byte code22 = 22;
	public static final byte code23 = 23;
	public static final byte code67 = 67;
	public static final byte code11 = 11;
	public static final byte code64 = 64;
	public static final byte code29 = 29;
	public static final byte code10 = 10;
	public static final byte code65 = 65;
	public static final byte code2 = 2;
	public static final byte code7 = 7;
	public static final byte code12 = 12;
	public static final byte code4 = 4;
	public static final byte code0 = 0;
	public static final byte code30 = 30;
	public static final byte code31 = 31;
	public static final byte code15 = 15;
	public static final byte code16 = 16;
	public static final byte code17 = 17;
	public static final byte code1 = 1;
	public static final byte code13 = 13;
	public static final byte code6 = 6;
	public static final byte code25 = 25;
        public static final byte code23b = 23;
	public static final byte code28 = 28;
	public static final byte code26 = 26;
}
