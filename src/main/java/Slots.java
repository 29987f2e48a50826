public class Slots {
	public int level;
	public int kind;
	public int count;
	public int size;
	public int index;
	public int offset;

	/**
	 * Parameter order differs from field order: kind comes first and level last.
	 */
	public Slots(int kind, int count, int index, int offset, int size,
			int level) {
		this.count = count;
		this.index = index;
		this.offset = offset;
		this.size = size;
		this.level = level;
		this.kind = kind;
	}
}
