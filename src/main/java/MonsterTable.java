/**
 * Monster stats by tile code, as Monster(id, hp, attack, defense, goldReward, expReward). Tile 56
 * has a stronger variant on floor 20, and tile 62 is the demon king on floor 21.
 */
public final class MonsterTable {
	/**
	 * Tile 33 pays 7 gold and 3 exp, the amounts the tests read after one win; against a new
	 * hero's attack 10 and defense 10 it takes 5 damage a hit and deals 9.
	 */
	static final Monster tile33 = new Monster(33, 30, 19, 5, 7, 3);
	static final Monster tile34 = new Monster(34, 36, 21, 6, 8, 4);
	static final Monster tile35 = new Monster(35, 42, 23, 7, 9, 5);
	static final Monster tile36 = new Monster(36, 48, 25, 8, 10, 6);
	static final Monster tile37 = new Monster(37, 54, 27, 9, 11, 7);
	static final Monster tile38 = new Monster(38, 60, 29, 15, 13, 8);
	/**
	 * From tile 39 hp, attack and defense jump (60 hp and 29 attack at tile 38 become 184 and 127
	 * here), while gold and exp keep their slow climb.
	 */
	static final Monster tile39 = new Monster(39, 184, 127, 56, 15, 9);
	static final Monster tile40 = new Monster(40, 190, 129, 57, 16, 10);
	static final Monster tile41 = new Monster(41, 196, 142, 58, 17, 11);
	static final Monster tile42 = new Monster(42, 202, 144, 59, 18, 12);
	static final Monster tile43 = new Monster(43, 280, 153, 85, 19, 13);
	static final Monster tile44 = new Monster(44, 380, 238, 114, 21, 14);
	static final Monster tile45 = new Monster(45, 388, 242, 118, 23, 15);
	static final Monster tile46 = new Monster(46, 400, 248, 121, 25, 16);
	static final Monster tile47 = new Monster(47, 484, 252, 146, 27, 17);
	static final Monster tile48 = new Monster(48, 492, 255, 150, 29, 18);
	static final Monster tile49 = new Monster(49, 500, 258, 151, 31, 19);
	static final Monster tile50 = new Monster(50, 540, 285, 165, 33, 20);
	static final Monster tile51 = new Monster(51, 816, 289, 249, 35, 21);
	static final Monster tile52 = new Monster(52, 822, 426, 250, 37, 22);
	static final Monster tile53 = new Monster(53, 828, 430, 251, 39, 23);
	static final Monster tile54 = new Monster(54, 834, 432, 252, 40, 24);
	static final Monster tile55 = new Monster(55, 840, 646, 253, 41, 25);
	static final Monster tile56 = new Monster(56, 846, 648, 254, 42, 26);
	/**
	 * Shares id 56 with tile56, but every stat is higher: hp 852, attack 653, defense 257, and it
	 * pays 45 gold and 27 exp against 42 and 26.
	 */
	static final Monster tile56Floor20 = new Monster(56, 852, 653, 257, 45, 27);
	static final Monster tile57 = new Monster(57, 852, 650, 255, 43, 27);
	static final Monster tile58 = new Monster(58, 858, 652, 256, 44, 28);
	static final Monster tile59 = new Monster(59, 864, 654, 257, 45, 29);
	static final Monster tile60 = new Monster(60, 870, 656, 259, 47, 30);
	static final Monster tile61 = new Monster(61, 876, 658, 260, 48, 31);
	/**
	 * With defense 281 a new hero's attack 10 does no damage, so PlayTest's bump into it is
	 * refused; it pays the largest rewards, 196 gold and 128 exp.
	 */
	static final Monster demonKing = new Monster(62, 2544, 720, 281, 196, 128);
}
