/**
 * Names the byte values 0 through 25 as constants. As interface fields they are implicitly public,
 * static and final, so any class that implements or refers to the interface can use them as
 * compile-time constants, for example as switch cases.
 */
interface CommandCodes {
	final byte CODE_ZERO = 0;
	final byte CODE_ONE = 1;
	final byte CODE_TWO = 2;
	final byte CODE_THREE = 3;
	final byte CODE_FOUR = 4;
	final byte CODE_FIVE = 5;
	final byte CODE_SIX = 6;
	final byte CODE_SEVEN = 7;
	final byte CODE_EIGHT = 8;
	final byte CODE_NINE = 9;
	final byte CODE_TEN = 10;
	final byte CODE_ELEVEN = 11;
	final byte CODE_TWELVE = 12;
	final byte CODE_THIRTEEN = 13;
	final byte CODE_FOURTEEN = 14;
	final byte CODE_FIFTEEN = 15;
	final byte CODE_SIXTEEN = 16;
	final byte CODE_SEVENTEEN = 17;
	final byte CODE_EIGHTEEN = 18;
	final byte CODE_NINETEEN = 19;
	final byte CODE_TWENTY = 20;
	final byte CODE_TWENTY_ONE = 21;
	final byte CODE_TWENTY_TWO = 22;
	final byte CODE_TWENTY_THREE = 23;
	final byte CODE_TWENTY_FOUR = 24;
	final byte CODE_TWENTY_FIVE = 25;
	
}
