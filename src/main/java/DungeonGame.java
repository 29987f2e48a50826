/**
 * Tracks one player's progress through a stack of 11-by-11 tile floors and resolves what happens
 * when the player steps toward a tile. The four move methods read the neighbouring cell of map: a
 * 0 cell lets the player walk in, and any other code clears the GameScreen walking flags and goes
 * to triggerTile. triggerTile dispatches on the code. Stairs change floor and set floorChanged and
 * descending, items and doors adjust stats or keys and usually clear the cell to 0, talk tiles
 * queue text into GameConfig.events and set GameConfig.state, and codes 33 to 62 look up a monster
 * and call fight. Most counters are static, so every instance shares them, and the constructor
 * overwrites many of them. Stairs only change the floor number; the player is placed on the new
 * floor only when loadFloor is later called with that floor's grid.
 */
public final class DungeonGame {
    /**
     * Current floor number, static so all instances share it. The stairs tiles step it by one,
     * loadFloor overwrites it, and findMonster and several tile cases branch on it.
     */
    static byte floor;
    /**
     * Shared hit points; items add to it, and fight compares its estimate against it.
     */
    static int hp;
    /**
     * Set to 3, 11, 65 or 66 just before GameConfig.state becomes 8, so whatever handles that
     * state can tell which vendor tile was touched.
     */
    int npcId;
    /**
     * Player column and row index the grid as map[row][col]. The move methods keep both within 0
     * to 10, and loadFloor sets them on entry to a floor.
     */
    int col;
    int row;
    /**
     * Key counters are bytes and change by one at a time here; doors check for a count above 0
     * before taking one.
     */
    static byte blueKeys;
    /**
     * Becomes true when tile 18 is picked up; nothing in this class clears it.
     */
    static boolean hasHolyEmblem = false;
    /**
     * Raised by the two stairs tiles; this class never clears it.
     */
    boolean floorChanged;
    /**
     * Read only in the floor 21 branch of tile 64, where it helps choose among three pieces of
     * dialog.
     */
    boolean kingDefeated;
    /**
     * True after taking down stairs (tile 15) and false after up stairs (tile 16); loadFloor uses
     * it to pick the entry cell on the new floor.
     */
    boolean descending;
    /**
     * Spent in 500-point amounts by the floor 15 trade in tile 65.
     */
    static int experience;
    /**
     * Set true at the start of every fight call, including fights that are refused.
     */
    boolean fighting;
    static boolean statsBoosted;
    /**
     * Set by picking up tile 25. After that, talking to tile 64 on floor 4 clears two cells of the
     * stored floor 18 map.
     */
    static boolean hiddenFloorOpened;
    /**
     * Turned on by tile 10.
     */
    boolean magicCompassOn;
    /**
     * These availability flags only gate the first pickup message of each kind; the stat bonus
     * itself is applied on every pickup. smallPotionAvailable gets its start value here, the other
     * three get theirs in the constructor.
     */
    boolean bigPotionAvailable;
    boolean smallPotionAvailable = true;
    boolean blueGemAvailable;
    boolean redGemAvailable;
    /**
     * Read only in the floor 21 branch of tile 64. Once it and kingDefeated are both true, that
     * talk clears two fixed cells of the current map and the talk cell itself.
     */
    boolean demonKeyUsed;
    /**
     * These four static flags record the progress of the two floor 15 trades. The constructor does
     * not reset them, so they keep their values when another instance is built.
     */
    static boolean merchantDone;
    static boolean swordGiven;
    static boolean merchantMet;
    static boolean oldManMet;
    /**
     * Damage per hit the monster deals, computed in fight as monster attack minus player defense;
     * it is negative when defense is higher.
     */
    int enemyDamage;
    /**
     * Shared gold; raised by tile 27 and spent 800 at a time by the floor 15 merchant.
     */
    static int gold;
    /**
     * Highest floor reached by up stairs. It is raised only in tile 16; down stairs leave it
     * alone.
     */
    static byte maxFloor;
    /**
     * Raised by 1 or 3 by tile 26 on floors 6 and 13.
     */
    static byte level;
    /**
     * Shared attack and defense feed the per-hit damage values computed in fight.
     */
    static int attack;
    static int defense;
    static byte redKeys;
    /**
     * Only ever set to false in this class.
     */
    static boolean entranceCleared;
    boolean fairyRevealed;
    /**
     * Static guard so the long floor 4 introduction is shown once; later talks there take the else
     * branch.
     */
    static boolean dialogShown = false;
    /**
     * Which talk is being shown. It is -1 at construction and after a refused fight, 62 for the
     * demon king lead-in, and 64 to 67 for the code of the talking tile.
     */
    public byte talkState;
    /**
     * Monster chosen by the last monster tile; monsterHp starts as a copy of its hp.
     */
    Monster monster;
    public int monsterHp;
    /**
     * Code of the last cell a move method looked at, stored even when that cell is 0 and the move
     * succeeds.
     */
    public int currentTile;
    /**
     * Grid of the current floor, assigned by reference in loadFloor. Writes such as clearing a
     * picked-up item therefore go into whatever array was passed in, for example
     * MapData.floors[n].
     */
    byte[][] map;
    /**
     * Damage per hit the player deals, player attack minus monster defense; fight refuses to start
     * when this would be 0 or less.
     */
    int playerDamage;
    static byte yellowKeys;

    static {
        // Explicit start values for the story flags. The constructor sets only entranceCleared
        // again, so the others are reset only when the class is first initialised.
        entranceCleared = false;
        statsBoosted = false;
        hiddenFloorOpened = false;
        swordGiven = false;
        oldManMet = false;
        merchantDone = false;
        merchantMet = false;
    }

    /**
     * Starts a new run. Instance flags get their start values, and the shared static stats are
     * overwritten to 1000 hp, 10 attack, 10 defense, no gold or experience, and one key of each
     * colour.
     */
    public DungeonGame() {
        bigPotionAvailable = true;
        redGemAvailable = true;
        blueGemAvailable = true;
        floorChanged = false;
        fighting = false;
        kingDefeated = false;
        demonKeyUsed = false;
        monsterHp = 0;
        currentTile = 0;
        enemyDamage = 0;
        playerDamage = 0;
        magicCompassOn = false;
        // -1 means no talk is in progress.
        talkState = -1;
        hp = 1000;
        attack = 10;
        defense = 10;
        gold = 0;
        experience = 0;
        yellowKeys = 1;
        redKeys = 1;
        blueKeys = 1;
        level = 0;
        maxFloor = 0;
        entranceCleared = false;
        // Cleared before loadFloor so floor 1 is entered from below, at row 9, column 5.
        descending = false;
        // MapData.floors[1] becomes map itself, not a copy, so items taken on floor 1 are removed
        // from that stored array.
        loadFloor((byte) 1, MapData.floors[1]);
    }

    /**
     * Maps a monster tile code from 33 to 62 to its shared MonsterTable entry; any other code
     * gives null. triggerTile calls it only inside that range, so it never receives null from
     * here.
     */
    final Monster findMonster(final int id) {
        switch (id) {
            case 33:
                return MonsterTable.tile33;
            case 34:
                return MonsterTable.tile34;
            case 35:
                return MonsterTable.tile35;
            case 36:
                return MonsterTable.tile36;
            case 37:
                return MonsterTable.tile37;
            case 38:
                return MonsterTable.tile38;
            case 39:
                return MonsterTable.tile39;
            case 40:
                return MonsterTable.tile40;
            case 41:
                return MonsterTable.tile41;
            case 42:
                return MonsterTable.tile42;
            case 43:
                return MonsterTable.tile43;
            case 44:
                return MonsterTable.tile44;
            case 45:
                return MonsterTable.tile45;
            case 46:
                return MonsterTable.tile46;
            case 47:
                return MonsterTable.tile47;
            case 48:
                return MonsterTable.tile48;
            case 49:
                return MonsterTable.tile49;
            case 50:
                return MonsterTable.tile50;
            case 51:
                return MonsterTable.tile51;
            case 52:
                return MonsterTable.tile52;
            case 53:
                return MonsterTable.tile53;
            case 54:
                return MonsterTable.tile54;
            case 55:
                return MonsterTable.tile55;
            case 56:
                // Code 56 is the only code whose monster depends on the floor: floor 20 gets a
                // separate entry.
                if (floor == 20) {
                    return MonsterTable.tile56Floor20;
                }
                return MonsterTable.tile56;
            case 57:
                return MonsterTable.tile57;
            case 58:
                return MonsterTable.tile58;
            case 59:
                return MonsterTable.tile59;
            case 60:
                return MonsterTable.tile60;
            case 61:
                return MonsterTable.tile61;
            case 62:
                return MonsterTable.demonKing;
            default:
                return null;
        }
    }

    /**
     * Resolves contact with the cell at (tileRow, tileCol) holding code tileType. Most branches
     * set that cell to 0, so the item or door is gone and the cell becomes walkable; talk tiles
     * that serve repeatedly, such as vendors, keep their cell. Messages go into GameConfig.events
     * through GameCanvas.splitText. Some branches empty the queue first, while others append to
     * whatever is already there. A code with no case and outside 33 to 62 does nothing.
     */
    public final void triggerTile(final int tileType, final int tileRow, final int tileCol) {
        switch (tileType) {
            // Up stairs: only the floor number and flags change here. The stairs cell stays, and
            // the player is not moved until loadFloor runs for the new floor.
            case 16:
                // Cast back to byte because floor is a byte field. Example: floor 4 becomes 5, and
                // maxFloor rises to 5 if it was lower.
                floor = (byte) (floor + 1);
                if (maxFloor < floor) {
                    maxFloor = floor;
                }
                floorChanged = true;
                descending = false;
                break;
            case 15:
                // Down stairs reduce floor by one and leave maxFloor as it is.
                floor = (byte) (floor - 1);
                floorChanged = true;
                descending = true;
                break;
            case 2:
                // The flag only decides whether the message appears; the 200 hp is added on every
                // pickup. Example: the first small potion shows the message and raises 1000 to
                // 1200, and a second one silently raises it to 1400.
                if (smallPotionAvailable) {
                    GameCanvas.splitText(GameConfig.events, "小血瓶，生命加+200");
                    GameConfig.state = 6;
                    smallPotionAvailable = false;
                }
                hp += 200;
                map[tileRow][tileCol] = 0;
                break;
            case 3:
                if (bigPotionAvailable) {
                    GameCanvas.splitText(GameConfig.events, "大血瓶，生命+500");
                    GameConfig.state = 6;
                    bigPotionAvailable = false;
                }
                hp += 500;
                map[tileRow][tileCol] = 0;
                break;
            case 4:
                // The message appears only while the count is below 2 before the increment.
                // Example: with 1 red key the message shows and the count becomes 2; the next red
                // key is counted without a message.
                if (redKeys < 2) {
                    GameCanvas.splitText(GameConfig.events, "红色的钥匙，可开启红色的门。");
                    GameConfig.state = 6;
                }
                redKeys = (byte) (redKeys + 1);
                map[tileRow][tileCol] = 0;
                break;
            case 5:
                if (blueKeys < 2) {
                    GameCanvas.splitText(GameConfig.events, "蓝色的钥匙，可开启蓝色的门。");
                    GameConfig.state = 6;
                }
                blueKeys = (byte) (blueKeys + 1);
                map[tileRow][tileCol] = 0;
                break;
            case 6:
                if (yellowKeys < 2) {
                    GameCanvas.splitText(GameConfig.events, "黄色的钥匙，可开启黄色的门。");
                    GameConfig.state = 6;
                }
                yellowKeys = (byte) (yellowKeys + 1);
                map[tileRow][tileCol] = 0;
                break;
            case 7:
                // Same pattern as the potions: the first red gem shows the message, and every red
                // gem adds 3 attack.
                if (redGemAvailable) {
                    GameCanvas.splitText(GameConfig.events, "红钻石，攻击+3");
                    GameConfig.state = 6;
                    redGemAvailable = false;
                }
                attack += 3;
                map[tileRow][tileCol] = 0;
                break;
            case 8:
                if (blueGemAvailable) {
                    GameCanvas.splitText(GameConfig.events, "蓝钻石，防御+3");
                    GameConfig.state = 6;
                    blueGemAvailable = false;
                }
                defense += 3;
                map[tileRow][tileCol] = 0;
                break;
            case 9:
                // Emptying the queue first makes this message the only one pending.
                if (!GameConfig.events.isEmpty()) {
                    GameConfig.events.removeAllElements();
                }
                GameCanvas.splitText(GameConfig.events, "“神明十字架”：可以将自身的所有能力得到提升。");
                // Each stat grows by a third using integer division. Example: 1000 hp, 10 attack
                // and 10 defense become 1333, 13 and 13.
                hp += hp / 3;
                attack += attack / 3;
                defense += defense / 3;
                GameConfig.state = 6;
                statsBoosted = true;
                map[tileRow][tileCol] = 0;
                break;
            case 10:
                // Unlike the potions and gems, this message is shown on every pickup.
                GameCanvas.splitText(GameConfig.events, "“魔力罗盘”：按2键可以让你在已经走过的楼层间自由上下！");
                GameConfig.state = 6;
                magicCompassOn = true;
                map[tileRow][tileCol] = 0;
                break;
            // Doors 12, 13 and 14 each take one key of their colour and open. With no key, the
            // door cell stays and only the message is queued.
            case 12:
                if (redKeys > 0) {
                    redKeys = (byte) (redKeys - 1);
                    map[tileRow][tileCol] = 0;
                } else {
                    GameCanvas.splitText(GameConfig.events, "您需要“红钥匙”！");
                    GameConfig.state = 6;
                }
                break;
            case 13:
                if (yellowKeys > 0) {
                    yellowKeys = (byte) (yellowKeys - 1);
                    map[tileRow][tileCol] = 0;
                } else {
                    GameCanvas.splitText(GameConfig.events, "您需要“黄钥匙”！");
                    GameConfig.state = 6;
                }
                break;
            case 14:
                if (blueKeys > 0) {
                    blueKeys = (byte) (blueKeys - 1);
                    map[tileRow][tileCol] = 0;
                } else {
                    GameCanvas.splitText(GameConfig.events, "您需要“蓝钥匙”！");
                    GameConfig.state = 6;
                }
                break;
            // Code 17 is simply removed, with no message or stat change.
            case 17:
                map[tileRow][tileCol] = 0;
                break;
            case 18:
                GameCanvas.splitText(GameConfig.events, "得到“圣光徽”，按1键可以查看怪物属性。");
                GameConfig.state = 6;
                hasHolyEmblem = true;
                map[tileRow][tileCol] = 0;
                break;
            // Codes 18 to 21, 23 and 24 always show their message and clear the cell; they have no
            // availability flag, so each copy gives its full bonus.
            case 19:
                GameCanvas.splitText(GameConfig.events, "“钢剑”：攻击+40");
                GameConfig.state = 6;
                attack += 40;
                map[tileRow][tileCol] = 0;
                break;
            case 20:
                GameCanvas.splitText(GameConfig.events, "“钢盾”：防御：+30");
                GameConfig.state = 6;
                defense += 30;
                map[tileRow][tileCol] = 0;
                break;
            case 21:
                GameCanvas.splitText(GameConfig.events, "遗失的“铁剑”：攻击+10");
                GameConfig.state = 6;
                attack += 10;
                map[tileRow][tileCol] = 0;
                break;
            case 22:
                // Code 22 pays out only on floors 5 and 15. On any other floor the cell is still
                // cleared, but no bonus or message is given.
                if (floor == 5) {
                    GameCanvas.splitText(GameConfig.events, "遗失的“铁盾”：防御：+10");
                    GameConfig.state = 6;
                    defense += 10;
                } else if (floor == 15) {
                    GameCanvas.splitText(GameConfig.events, "“圣光盾”：防御：+120");
                    GameConfig.state = 6;
                    defense += 120;
                }
                map[tileRow][tileCol] = 0;
                break;
            case 23:
                GameCanvas.splitText(GameConfig.events, "“光芒神盾”：防御：+190");
                GameConfig.state = 6;
                defense += 190;
                map[tileRow][tileCol] = 0;
                break;
            case 24:
                GameCanvas.splitText(GameConfig.events, "“星光神剑”：攻击+150");
                GameConfig.state = 6;
                attack += 150;
                map[tileRow][tileCol] = 0;
                break;
            case 25:
                if (!GameConfig.events.isEmpty()) {
                    GameConfig.events.removeAllElements();
                }
                GameCanvas.splitText(GameConfig.events, "“地狱神榔”：把它交给第四层的阿剑，阿剑会用它打开第十八层的隐藏地面！");
                GameConfig.state = 6;
                // Picking this up only sets the flag; the floor 18 cells change later, when tile
                // 64 on floor 4 is touched.
                hiddenFloorOpened = true;
                map[tileRow][tileCol] = 0;
                break;
            case 26:
                // Only floors 6 and 13 handle code 26; elsewhere nothing changes and the cell is
                // not cleared. The floor 13 version gives exactly three times the floor 6 gains.
                switch (floor) {
                    case 6:
                        GameCanvas.splitText(GameConfig.events, "“小飞羽”：提升一个等级！");
                        GameConfig.state = 6;
                        hp += 1000;
                        attack += 7;
                        defense += 7;
                        level = (byte) (level + 1);
                        map[tileRow][tileCol] = 0;
                        break;
                    case 13:
                        GameCanvas.splitText(GameConfig.events, "“大飞羽”：提升三个等级！");
                        GameConfig.state = 6;
                        hp += 3000;
                        attack += 21;
                        defense += 21;
                        level = (byte) (level + 3);
                        map[tileRow][tileCol] = 0;
                        break;
                }
                break;
            // The gold tile clears earlier messages and adds 300 each time.
            case 27:
                if (!GameConfig.events.isEmpty()) {
                    GameConfig.events.removeAllElements();
                }
                GameCanvas.splitText(GameConfig.events, "“大金币”：金钱+300");
                GameConfig.state = 6;
                gold += 300;
                map[tileRow][tileCol] = 0;
                break;
            case 28:
                if (!GameConfig.events.isEmpty()) {
                    GameConfig.events.removeAllElements();
                }
                GameCanvas.splitText(GameConfig.events, "“圣水瓶”：生命加倍！");
                GameConfig.state = 6;
                // Doubles current hp; for example, 1500 becomes 3000.
                hp *= 2;
                map[tileRow][tileCol] = 0;
                break;
            case 29:
                // Each key count rises by one, and the message is shown every time, unlike the
                // single-colour keys.
                yellowKeys = (byte) (yellowKeys + 1);
                redKeys = (byte) (redKeys + 1);
                blueKeys = (byte) (blueKeys + 1);
                GameCanvas.splitText(GameConfig.events, "钥匙盒，各种颜色钥匙各得到一把。");
                GameConfig.state = 6;
                map[tileRow][tileCol] = 0;
                break;
            case 30:
                // Vendor tile: floors 3 and 11 record the vendor in npcId and set state 8. The
                // cell is not cleared, so it can be used again; other floors ignore it.
                switch (floor) {
                    case 3:
                        npcId = 3;
                        if (!GameConfig.events.isEmpty()) {
                            GameConfig.events.removeAllElements();
                        }
                        GameCanvas.splitText(GameConfig.events, "如果有25个金币就可以增加以下能力：");
                        GameConfig.state = 8;
                        break;
                    case 11:
                        if (!GameConfig.events.isEmpty()) {
                            GameConfig.events.removeAllElements();
                        }
                        GameCanvas.splitText(GameConfig.events, "如果有100个金币就可以增加以下能力：");
                        npcId = 11;
                        GameConfig.state = 8;
                        break;
                }
                break;
            case 64:
                switch (floor) {
                    case 4:
                        if (!GameConfig.events.isEmpty()) {
                            GameConfig.events.removeAllElements();
                        }
                        // The first talk on floor 4 edits the stored floor 2 map in MapData.floors,
                        // not the current map. The change shows the next time floor 2 is loaded from
                        // that array.
                        if (!dialogShown) {
                            hunterDialog();
                            dialogShown = true;
                            MapData.floors[2][6][1] = 0;
                        } else {
                            // Later talks check hiddenFloorOpened. Once it is true, each talk
                            // clears the same two cells of the stored floor 18 map, so repeating
                            // the talk changes nothing further.
                            if (!hiddenFloorOpened) {
                                GameCanvas.splitText(GameConfig.events, "B阿剑：你找到嵌了红宝石的铁榔头了吗？");
                                GameCanvas.splitText(GameConfig.events, "A勇士：还，还没有。");
                            } else {
                                GameCanvas.splitText(GameConfig.events, "A勇士：快看我找到了什么！！！");
                                GameCanvas.splitText(GameConfig.events, "B阿剑：太好了，这东西果然是在这里。好吧，我这就去帮你修好第十八层的路面。");
                                MapData.floors[18][9][5] = 0;
                                MapData.floors[18][8][5] = 0;
                            }
                        }
                        // The floor 4 cell is never cleared, so this talk can be repeated.
                        talkState = 64;
                        GameConfig.state = 6;
                        break;
                    case 21:
                        if (!GameConfig.events.isEmpty()) {
                            GameConfig.events.removeAllElements();
                        }
                        // Three stages chosen by flags: before kingDefeated, a request; after it
                        // but before demonKeyUsed, a reminder; after both, the door cells are
                        // opened.
                        if (!kingDefeated) {
                            GameCanvas.splitText(GameConfig.events, "A勇士：阿剑，你可以帮我打开旁边那神秘的门吗？");
                            GameCanvas.splitText(GameConfig.events, "B阿剑：如果你可以让旁边的恶魔解开我身上的定身咒语，我就可以帮你打开门。");
                            GameCanvas.splitText(GameConfig.events, "A勇士：好，你等一下。");
                        } else {
                            if (!demonKeyUsed) {
                                GameCanvas.splitText(GameConfig.events, "A阿剑：先解救公主！！！");
                                GameCanvas.splitText(GameConfig.events, "B勇士：好的！");
                            } else {
                                GameCanvas.splitText(GameConfig.events, "A阿剑：别急，我马上打开那个门！！！");
                                // These writes go to the current map, which is floor 21 here, not
                                // to MapData.floors.
                                map[7][4] = 0;
                                map[7][6] = 0;
                                map[tileRow][tileCol] = 0;
                            }
                        }
                        talkState = 64;
                        GameConfig.state = 6;
                        break;
                }
                break;
            case 65:
                switch (floor) {
                    case 2:
                        // Floor 2 elder: queues the dialog, adds 70 attack and removes the cell,
                        // so this happens only once.
                        elderDialog();
                        talkState = 65;
                        GameConfig.state = 6;
                        attack += 70;
                        map[tileRow][tileCol] = 0;
                        break;
                    case 5:
                        // Floors 5 and 13 use the same vendor tag 65 and leave the cell in place.
                        npcId = 65;
                        if (!GameConfig.events.isEmpty()) {
                            GameConfig.events.removeAllElements();
                        }
                        GameCanvas.splitText(GameConfig.events, "勇士，只要你有足够的经验我就让你变的更强大：");
                        GameConfig.state = 8;
                        break;
                    case 13:
                        npcId = 65;
                        if (!GameConfig.events.isEmpty()) {
                            GameConfig.events.removeAllElements();
                        }
                        GameCanvas.splitText(GameConfig.events, "勇士，只要你有足够的经验我就让你变的更强大：");
                        GameConfig.state = 8;
                        break;
                    case 15:
                        if (!GameConfig.events.isEmpty()) {
                            GameConfig.events.removeAllElements();
                        }
                        // The first talk always sets oldManMet, whether or not the trade happens;
                        // later talks take the shorter prompt. Example: with 620 experience, the
                        // trade leaves 120 experience and adds 120 attack.
                        if (!swordGiven) {
                            if (!oldManMet) {
                                GameCanvas.splitText(GameConfig.events, "B神秘老人：勇士，你终于来到这里了。我将给你一个非常好的宝物，它可以是你的攻击提升很多，但这必须要用你的500点经验值来进行交换，考虑一下吧。");
                                if (experience >= 500) {
                                    GameCanvas.splitText(GameConfig.events, "A勇士：好吧，那就将那把剑给我吧。");
                                    GameCanvas.splitText(GameConfig.events, "B神秘老人：那好吧，这把剑就给你了。");
                                    GameCanvas.splitText(GameConfig.events, "A获得：“圣光剑”：攻击+120");
                                    experience -= 500;
                                    attack += 120;
                                    swordGiven = true;
                                } else {
                                    GameCanvas.splitText(GameConfig.events, "A勇士：我还没有这么多经验，下次再来索取吧。");
                                }
                                oldManMet = true;
                            } else {
                                GameCanvas.splitText(GameConfig.events, "B神秘老人：你有500点经验了吗？");
                                if (experience >= 500) {
                                    GameCanvas.splitText(GameConfig.events, "A勇士：是的，能把那把剑给我吗？");
                                    GameCanvas.splitText(GameConfig.events, "B神秘老人：好吧，那就给你吧。去救公主吧");
                                    GameCanvas.splitText(GameConfig.events, "A获得：“圣光剑”：攻击+120");
                                    experience -= 500;
                                    attack += 120;
                                    // Only a trade on a later talk clears the talk cell. After a
                                    // first-talk trade the cell stays, and further talks reach the
                                    // final line through swordGiven.
                                    map[tileRow][tileCol] = 0;
                                    swordGiven = true;
                                } else {
                                    GameCanvas.splitText(GameConfig.events, "勇士：我还没有这么多经验，下次再来索取吧。");
                                }
                            }
                        } else {
                            GameCanvas.splitText(GameConfig.events, "赶快救公主出去！");
                        }
                        talkState = 65;
                        GameConfig.state = 6;
                        break;
                }
                break;
            case 66:
                switch (floor) {
                    case 2:
                        // Floor 2 merchant: queues the dialog, adds 85 defense and removes the
                        // cell.
                        merchantDialog();
                        talkState = 66;
                        GameConfig.state = 6;
                        defense += 85;
                        map[tileRow][tileCol] = 0;
                        break;
                    case 5:
                        // Vendor tag 66 on floors 5 and 12; the cell is kept.
                        npcId = 66;
                        if (!GameConfig.events.isEmpty()) {
                            GameConfig.events.removeAllElements();
                        }
                        GameCanvas.splitText(GameConfig.events, "勇士，相信你一定有特殊的需要，只要你有金币我就可以帮你：");
                        GameConfig.state = 8;
                        break;
                    case 12:
                        npcId = 66;
                        if (!GameConfig.events.isEmpty()) {
                            GameConfig.events.removeAllElements();
                        }
                        GameCanvas.splitText(GameConfig.events, "勇士，相信你一定有特殊的需要，只要你有钥匙我就可以帮你：");
                        GameConfig.state = 8;
                        break;
                    case 15:
                        if (!GameConfig.events.isEmpty()) {
                            GameConfig.events.removeAllElements();
                        }
                        // Same two-stage structure as the floor 15 trade in tile 65, but driven by
                        // gold, merchantDone and merchantMet. Example: 950 gold becomes 150, and
                        // defense rises by 120.
                        if (!merchantDone) {
                            if (!merchantMet) {
                                GameCanvas.splitText(GameConfig.events, "B商人：啊哈，欢迎你的到来，我这里有一件对你来说非常好的宝物，只要你出的起钱，我就卖给你。");
                                GameCanvas.splitText(GameConfig.events, "A勇士：什么宝物？要多少钱？");
                                GameCanvas.splitText(GameConfig.events, "B商人：是目前在这里买得到最好得盾牌，防御可以增加不少，而你只要出800个金币就可以买下了。怎么样？你有800个金币吗？");
                                if (gold >= 800) {
                                    GameCanvas.splitText(GameConfig.events, "A勇士：我有800个金币。");
                                    GameCanvas.splitText(GameConfig.events, "B商人：好!成交。");
                                    GameCanvas.splitText(GameConfig.events, "A获得：“圣光盾”防御+120”：攻击+120");
                                    gold -= 800;
                                    defense += 120;
                                    merchantDone = true;
                                } else {
                                    GameCanvas.splitText(GameConfig.events, "A勇士：我还没有这么多钱，下次再来买吧。");
                                }
                                merchantMet = true;
                            } else {
                                GameCanvas.splitText(GameConfig.events, "B神秘老人：你有800个金币了吗？");
                                if (gold >= 800) {
                                    GameCanvas.splitText(GameConfig.events, "A勇士：是的，能把那把盾牌给我吗？");
                                    GameCanvas.splitText(GameConfig.events, "B神秘老人：好吧，那就给你吧。去救公主吧");
                                    GameCanvas.splitText(GameConfig.events, "A获得：“圣光盾”防御+120");
                                    gold -= 800;
                                    defense += 120;
                                    // As with the sword, only a trade on a later talk removes the
                                    // cell.
                                    map[tileRow][tileCol] = 0;
                                    merchantDone = true;
                                } else {
                                    GameCanvas.splitText(GameConfig.events, "A勇士：我还没有这么多钱，下次再来买吧。");
                                }
                            }
                        } else {
                            GameCanvas.splitText(GameConfig.events, "赶快救公主出去！");
                        }
                        talkState = 66;
                        GameConfig.state = 6;
                        break;
                }
                break;
            case 67:
                switch (floor) {
                    case 18:
                        princessDialog();
                        talkState = 67;
                        GameConfig.state = 6;
                        // Writes code 16, the up-stairs code handled above, into the bottom-right
                        // cell of the current floor 18 grid, so that cell becomes a way up after
                        // the talk.
                        map[10][10] = 16;
                        break;
                    case 21:
                        if (!GameConfig.events.isEmpty()) {
                            GameConfig.events.removeAllElements();
                        }
                        // The floor 21 princess only talks; no flag or cell changes.
                        GameCanvas.splitText(GameConfig.events, "A公主：你终于来了，快杀死大恶魔。");
                        GameCanvas.splitText(GameConfig.events, "B勇士：好，公主，你等着。");
                        talkState = 67;
                        GameConfig.state = 6;
                        break;
                }
                break;
            default:
                // 怪物（33 ~ 62）：进入战斗
                if (tileType >= 33 && tileType < 63) {
                    // The range check above matches findMonster's cases, so monster is non-null
                    // here.
                    monster = findMonster(tileType);
                    monsterHp = monster.hp;
                    // Only the demon king gets the lead-in dialog, which is appended to the queue
                    // without clearing it and marks talkState as 62.
                    if (monster == MonsterTable.demonKing) {
                        GameCanvas.splitText(GameConfig.events, "A勇士：大魔王，我来了！");
                        GameCanvas.splitText(GameConfig.events, "B魔王：好，你能来到这里，还真是不简单！");
                        GameCanvas.splitText(GameConfig.events, "A勇士：要打败你的些废物手下简直易如反掌！");
                        GameCanvas.splitText(GameConfig.events, "B魔王：我和那些家伙不一样。");
                        GameCanvas.splitText(GameConfig.events, "A勇士：那阿剑是怎么回事？");
                        GameCanvas.splitText(GameConfig.events, "B魔王：是我叫零法师放的定身咒语。");
                        GameCanvas.splitText(GameConfig.events, "A勇士：快叫他们解开咒语！");
                        GameCanvas.splitText(GameConfig.events, "B魔王：很遗憾，他们被你打死了。");
                        GameCanvas.splitText(GameConfig.events, "A勇士：那你亲自解开咒语！");
                        GameCanvas.splitText(GameConfig.events, "B魔王：不关我的事。");
                        GameCanvas.splitText(GameConfig.events, "A勇士：你去死吧！");
                        GameCanvas.splitText(GameConfig.events, "B魔王：那你就受死吧！");
                        talkState = 62;
                    }
                    // fight sets GameConfig.state again in each of its branches, so this value is
                    // always replaced.
                    GameConfig.state = 6;
                    fight(monster, tileRow, tileCol);
                }
                break;
        }
    }

    /**
     * Steps one row down if the cell below is 0; any other code is handed to triggerTile with its
     * coordinates. At row 10 the move is blocked, and the walking flags are cleared so movement
     * stops.
     */
    public final void moveDown() {
        if (row < 10) {
            currentTile = map[row + 1][col];
            // Only code 0 is walkable; currentTile is already set, so the code that was there is
            // recorded either way.
            if (map[row + 1][col] == 0) {
                row++;
            } else {
                GameScreen.walking = false;
                GameScreen.moving = false;
                triggerTile(currentTile, row + 1, col);
            }
        } else {
            GameScreen.walking = false;
            GameScreen.moving = false;
        }
    }

    /**
     * Same as moveDown, but toward column 0.
     */
    public final void moveLeft() {
        if (col > 0) {
            currentTile = map[row][col - 1];
            if (map[row][col - 1] == 0) {
                col--;
            } else {
                GameScreen.walking = false;
                GameScreen.moving = false;
                triggerTile(currentTile, row, col - 1);
            }
        } else {
            GameScreen.walking = false;
            GameScreen.moving = false;
        }
    }

    /**
     * Same as moveDown, but toward column 10.
     */
    public final void moveRight() {
        if (col < 10) {
            currentTile = map[row][col + 1];
            if (map[row][col + 1] == 0) {
                col++;
            } else {
                GameScreen.walking = false;
                GameScreen.moving = false;
                triggerTile(currentTile, row, col + 1);
            }
        } else {
            GameScreen.walking = false;
            GameScreen.moving = false;
        }
    }

    /**
     * Same as moveDown, but the empty-cell test goes through isWalkable, whose bounds check always
     * passes here because row is above 0.
     */
    public final void moveUp() {
        if (row > 0) {
            currentTile = map[row - 1][col];
            if (!isWalkable(row - 1, col)) {
                GameScreen.walking = false;
                GameScreen.moving = false;
                triggerTile(currentTile, row - 1, col);
            } else {
                row--;
            }
        } else {
            GameScreen.walking = false;
            GameScreen.moving = false;
        }
    }

    /**
     * The bounds check runs first and short-circuits, so map is never indexed outside 0 to 10.
     * Example: (-1, 3) returns false without reading map.
     */
    public final boolean isWalkable(int toRow, int toCol) {
        return (toRow >= 0 && toRow <= 10 && toCol >= 0 && toCol <= 10) && map[toRow][toCol] == 0;
    }

    /**
     * Decides from damage per hit whether a fight may start; no rounds are played here. It either
     * queues a refusal message and sets state 20 or 19, or clears the monster cell and sets state
     * 7.
     */
    final void fight(final Monster monster2, final int tileRow, final int tileCol) {
        fighting = true;
        // Negative when player defense exceeds monster attack; such a value makes the estimate
        // below negative, so the fight is allowed.
        enemyDamage = monster2.attack - defense;

        playerDamage = attack - monster2.defense;

        // This test must come before the estimate because it catches a playerDamage of 0 or less,
        // which would otherwise divide by zero or give a meaningless hit count. On refusal, the
        // monster cell stays.
        if (attack <= monster2.defense) {
            if (!GameConfig.events.isEmpty()) {
                GameConfig.events.removeAllElements();
            }
            GameCanvas.splitText(GameConfig.events, "您战斗力太低，怪物拒绝战斗。");
            talkState = -1;
            GameConfig.state = 20;
        } else {
            // 预计受到的伤害超过当前生命时不开战
            int damageToPlayer = enemyDamage * (monster2.hp / playerDamage);
            if (damageToPlayer > hp) {
                if (!GameConfig.events.isEmpty()) {
                    GameConfig.events.removeAllElements();
                }
                GameCanvas.splitText(GameConfig.events, "您生命太低，怪物拒绝战斗,请加血。");
                talkState = -1;
                GameConfig.state = 19;
            } else {
                // Keeps drawing until quickEndTimer is at least 20. A value already at 20 or more is
                // kept without a new draw.
                for (; GameScreen.quickEndTimer < 20; GameScreen.quickEndTimer = (byte) GameCanvas.nextRandom(GameConfig.random, 30)) ;
                // Reset so frameCounter starts at zero when state 7 begins.
                GameScreen.frameCounter = 0;
                GameConfig.state = 7;
                // The monster cell is cleared as soon as the fight is accepted, before state 7 is
                // handled.
                map[tileRow][tileCol] = 0;
            }
        }
    }

    /**
     * Switches to a floor: sets floor and map, then places the player according to the floor
     * number and descending. Example: entering floor 3 going up puts the player at row 10, column
     * 1, and coming down puts them at row 9, column 10. The grid is taken by reference, not
     * copied.
     */
    public final void loadFloor(final byte newFloor, final byte[][] tileMap) {
        floor = newFloor;
        map = tileMap;
        switch (floor) {
            case 0:
                // Some floors share one coordinate between both directions and set it before the
                // descending test.
                col = 5;
                if (!descending) {
                    row = 9;
                    break;
                } else {
                    row = 1;
                    break;
                }
            case 1:
                if (!descending) {
                    col = 5;
                    row = 9;
                    break;
                } else {
                    col = 1;
                    row = 0;
                    break;
                }
            case 2:
                if (!descending) {
                    col = 0;
                    row = 1;
                    break;
                } else {
                    col = 0;
                    row = 9;
                    break;
                }
            case 3:
                if (!descending) {
                    col = 1;
                    row = 10;
                    break;
                } else {
                    col = 10;
                    row = 9;
                    break;
                }
            case 4:
                row = 9;
                if (!descending) {
                    col = 10;
                    break;
                } else {
                    col = 0;
                    break;
                }
            case 5:
                row = 9;
                if (!descending) {
                    col = 0;
                    break;
                } else {
                    col = 9;
                    break;
                }
            case 6:
                row = 9;
                if (!descending) {
                    col = 9;
                    break;
                } else {
                    col = 4;
                    break;
                }
            case 7:
                if (!descending) {
                    col = 5;
                    row = 10;
                    break;
                } else {
                    row = 0;
                    col = 1;
                    break;
                }
            case 8:
                if (!descending) {
                    col = 0;
                    row = 1;
                    break;
                } else {
                    col = 7;
                    row = 4;
                    break;
                }
            case 9:
                if (!descending) {
                    col = 6;
                    row = 3;
                    break;
                } else {
                    col = 6;
                    row = 7;
                    break;
                }
            case 10:
                if (!descending) {
                    col = 4;
                    row = 6;
                    break;
                } else {
                    col = 0;
                    row = 9;
                    break;
                }
            case 11:
                row = 10;
                if (!descending) {
                    col = 1;
                    break;
                } else {
                    col = 9;
                    break;
                }
            case 12:
                row = 10;
                if (!descending) {
                    col = 9;
                    break;
                } else {
                    col = 1;
                    break;
                }
            case 13:
                row = 10;
                if (!descending) {
                    col = 1;
                    break;
                } else {
                    col = 4;
                    break;
                }
            case 14:
                if (!descending) {
                    row = 9;
                    col = 5;
                    break;
                } else {
                    col = 5;
                    row = 0;
                    break;
                }
            case 15:
                row = 0;
                if (!descending) {
                    col = 3;
                    break;
                } else {
                    col = 7;
                    break;
                }
            case 16:
                if (!descending) {
                    row = 0;
                    col = 5;
                    break;
                } else {
                    row = 6;
                    col = 5;
                    break;
                }
            case 17:
                if (!descending) {
                    col = 5;
                    row = 8;
                    break;
                } else {
                    row = 10;
                    col = 1;
                    break;
                }
            case 18:
                if (!descending) {
                    row = 10;
                    col = 1;
                    break;
                } else {
                    row = 10;
                    col = 9;
                    break;
                }
            case 19:
                if (!descending) {
                    row = 10;
                    col = 9;
                    break;
                } else {
                    col = 5;
                    row = 4;
                    break;
                }
            case 20:
                col = 5;
                if (!descending) {
                    row = 4;
                    break;
                } else {
                    row = 6;
                    break;
                }
            // Floor 21 sets a position only when arriving from below. Arriving with descending
            // true, or any floor number outside 0 to 21, leaves row and col unchanged.
            case 21:
                if (!descending) {
                    row = 5;
                    col = 5;
                }
                break;
        }
    }

    /**
     * Empties the message queue and queues the floor 2 merchant's lines; the defense bonus they
     * announce is applied by the caller in tile 66.
     */
    private final void merchantDialog() {
        if (!GameConfig.events.isEmpty()) {
            GameConfig.events.removeAllElements();
        }
        GameCanvas.splitText(GameConfig.events, "A勇士：你已经得救了。");
        GameCanvas.splitText(GameConfig.events, "B商人：哦，是嘛。真是太感谢你了。我是个商人，不知道为什么被抓到这里来了。");
        GameCanvas.splitText(GameConfig.events, "A勇士：快走吧，现在您已经自由了。");
        GameCanvas.splitText(GameConfig.events, "B商人：哦，对对对，我已经自由了。那这个东西就给你吧，本来我是准备卖钱的。相信它对你一定很有帮助。");
        GameCanvas.splitText(GameConfig.events, "A获得：黄金盾：防御+85");
    }

    /**
     * Princess lines for floor 18; the caller adds the stairs cell afterwards.
     */
    private final void princessDialog() {
        if (!GameConfig.events.isEmpty()) {
            GameConfig.events.removeAllElements();
        }
        GameCanvas.splitText(GameConfig.events, "A勇士：公主，你得救了。");
        GameCanvas.splitText(GameConfig.events, "B公主：啊，你是来救我的吗？");
        GameCanvas.splitText(GameConfig.events, "A勇士：是啊，公主，我是奉国王的命令来救你的，请你快随我出去吧。");
        GameCanvas.splitText(GameConfig.events, "B公主：不，我还不想走。");
        GameCanvas.splitText(GameConfig.events, "A勇士：为什么？这里面到处都是恶魔。");
        GameCanvas.splitText(GameConfig.events, "B公主：正式因为这里到处都是恶魔，所以才不可以就这样出去，我要看着那个大恶魔被杀死。勇士，如果你能够将那个大恶魔杀死，我就和你一起出去。");
        GameCanvas.splitText(GameConfig.events, "A勇士：大恶魔？我已经杀死了一个魔王。");
        GameCanvas.splitText(GameConfig.events, "B公主：大恶魔在这座塔的最顶层，你杀死的可能是一个小队长之类的恶魔。");
        GameCanvas.splitText(GameConfig.events, "A勇士：好，那你等着，等我杀了那个大恶魔再来这里找你。");
        GameCanvas.splitText(GameConfig.events, "B公主：大恶魔比你刚才杀死的那个厉害多了，而且它还会变身，变身后的魔王它的攻击力和防御力提升至少一半以上，你要小心，请一定要杀死大魔王。");
    }

    /**
     * Queues the first floor 4 talk; the caller then sets dialogShown and clears a cell of the
     * stored floor 2 map.
     */
    private final void hunterDialog() {
        if (!GameConfig.events.isEmpty()) GameConfig.events.removeAllElements();
        GameCanvas.splitText(GameConfig.events, "A勇士：你已经得救了。");
        GameCanvas.splitText(GameConfig.events, "B阿剑：啊，那真是太好了，我又可以在这里面寻宝了。哦，还没有自我介绍，我叫阿剑，是这附近有名的寻宝猎人，什么金银财宝我样样都得到过。不过这次运气可不是太好，刚进来就被抓了，现在你帮我打开了门，那我就帮你做一件事吧。");
        GameCanvas.splitText(GameConfig.events, "A勇士：快走吧，外面还有很多的怪物，我可能顾不上你。");
        GameCanvas.splitText(GameConfig.events, "B阿剑：不，不，不会有事的。快说吧，叫我做什么？");
        GameCanvas.splitText(GameConfig.events, "A勇士：你会开门吗？");
        GameCanvas.splitText(GameConfig.events, "B阿剑：那当然。");
        GameCanvas.splitText(GameConfig.events, "A勇士：那就请你帮我打开第二层的门吧？");
        GameCanvas.splitText(GameConfig.events, "B阿剑：那个简单。而且，如果你能帮我找到一把嵌了红宝石的铁榔头的话，我还能帮你打通第十八层的路。");
        GameCanvas.splitText(GameConfig.events, "A勇士：嵌了红宝石的铁锒头？好吧，我帮你找找。");
        GameCanvas.splitText(GameConfig.events, "B阿剑：非常地感谢。一会我便会将第二层的门打开。如果你找到那个铁榔头的话，还是来这里找我。");
    }

    /**
     * Elder lines; the caller adds the attack they announce.
     */
    private final void elderDialog() {
        if (!GameConfig.events.isEmpty()) GameConfig.events.removeAllElements();
        GameCanvas.splitText(GameConfig.events, "A勇士：你已经得救了。");
        GameCanvas.splitText(GameConfig.events, "B神灵老人：哦，我的孩子，真是太感谢你了。这个地方又脏又坏，我真的是快呆不下去了。");
        GameCanvas.splitText(GameConfig.events, "A勇士：快走吧，我还要去就被关在这里的公主。");
        GameCanvas.splitText(GameConfig.events, "B神灵老人：哦，原来你就来救公主的，为了表示对你的感谢，这个东西就送给你吧，这还是我年轻的时候用过的。拿着它去解救公主吧。");
        GameCanvas.splitText(GameConfig.events, "A获得：青锋剑：攻击+70");
    }

    /**
     * Resets only floor, hp, attack, defense and the three key counts. Gold, experience, level,
     * map, position and the story flags keep their values, and no floor is loaded.
     */
    public final void resetGame() {
        // Floor 0 is set without loading a grid, so map still refers to the previous floor's grid
        // until loadFloor is called.
        floor = 0;
        hp = 1000;
        attack = 10;
        defense = 10;
        redKeys = 1;
        yellowKeys = 1;
        blueKeys = 1;
    }

}
