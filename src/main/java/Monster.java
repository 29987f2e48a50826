/**
 * Plain holder of one monster's fight stats and rewards, built once in MonsterTable's static
 * fields; the constructor only copies its arguments into the public fields.
 */
public class Monster {
	public int expReward;
	public int id;
	public int hp;
	public int goldReward;
	public int attack;
	public int defense;

	/**
	 * Parameter order differs from field order: id comes first and expReward last.
	 */
	public Monster(int id, int hp, int attack, int defense, int goldReward,
			int expReward) {
		this.hp = hp;
		this.attack = attack;
		this.defense = defense;
		this.goldReward = goldReward;
		this.expReward = expReward;
		this.id = id;
	}
}
