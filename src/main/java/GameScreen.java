/*
 * Runs the in-game screen of a floor-by-floor tower game. It turns key and pointer input into
 * changes of GameConfig.state, advances walking, fades, battles and floor changes once per update,
 * and paints the view that belongs to the current state. A DungeonGame held in player carries the
 * hero's stats, cell and floor map, while this class keeps presentation state such as sprite
 * position, map scroll offsets, fade width, blink phase and menu cursors. enter creates player and
 * the monster slots and must run before update or paint; startLevel then rebuilds the per-floor
 * image arrays and the mini map, and renderMap fills those arrays a few images per paint until
 * loaded becomes true. Several renderers also read and reset touchX and touchY, so paint changes
 * state as well as update.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameConfig.state selects the mode: 1 returns to the title, 6 is a message or NPC dialog, 7
 * battle, 8 shop, 9 monster list, 11 level select, 12 pause menu, 13 loads a record, 14 save, 18
 * exploration, 19 to 21 SMS offers, 22 to 24 their "sending" screens and 25 the send itself.
 * update sets 15 when the demon king falls.
 */
public final class GameScreen implements Screen {
  
    private static final int CHOICE_ONE = 1;
    /**
     * Indexed [monster id - 33][facing set 0 or 1][animation frame 0 or 1]. startLevel allocates
     * 30 kinds for ids 33 to 62, and renderMap loads all four images of a kind the first time it
     * meets that id on the floor.
     */
    static Image[][][] monsterImages; // 怪物图片
    /**
     * Indexed by tile id - 64 for NPC tiles 64 to 67; each image is a sheet that is four frames
     * wide and two frames high, cut with canvas.drawFrame.
     */
    static Image[] npcImages; // NPC图片
    private static final int CHOICE_TWO = 2;
    private static final int CHOICE_THREE = 3;
    private static final int CHOICE_ZERO = 0;
    /**
     * Twenty slots. listMonsters puts each distinct monster kind of the floor into the first free
     * slot, and a slot whose id is 0 counts as free.
     */
    private Monster[] monsters; // 当前楼层的怪物信息
   /**
    * Index of the first monster row shown. moveCursor moves it by 5, while renderMonsterList shows
    * 7 rows starting from it.
    */
   private int scrollOffset; // 怪物列表的滚动位置
    /**
     * Number of filled slots in monsters, kept at or below 20.
     */
    private int monsterCount; // 地图中怪物个数
    /**
     * Set by the confirm key in state 14. While it is true, keys are ignored there and update
     * performs the save, after which saveRecord clears it.
     */
    private boolean saveConfirmed; // 是否保存？
    /**
     * updateBattle lowers it by 5 per update during a round and puts it back to 255 when
     * battleTimer wraps.
     */
    int fadeAlpha; // 渐变透明度
    /**
     * During a round it rises by 3 per update from 0 and wraps once it passes 40, so damage lands
     * once every 14 updates (0, 3, …, 39, then 42 resets to 0). After a kill it counts the victory
     * pause instead.
     */
    byte battleTimer; // 战斗计时
    /**
     * Width in pixels of each of the eight black bars, spaced 30 px apart, that are drawn during
     * fades. It climbs by 3 to 36, where the bars cover the whole screen because 36 ≥ 30, then
     * falls back to 0.
     */
    private int fadeProgress; // 场景切换时，黑框的长度 渐变
    /**
     * +3 while the bars widen and -3 while they narrow. A fade ends when fadeProgress returns to
     * 0, and this goes back to 3.
     */
    private int fadeStep; // 渐变步长
    /**
     * Incremented once per update. blink flips every 4 counts, attackFrame advances every 6,
     * battle turns change on multiples of 20, the stair sparkle runs on a 9-count cycle and the
     * loading dots on a 6-count cycle.
     */
    static int frameCounter;
    /**
     * Alternates between 0 and 1. It picks the animation frame of monsters, NPCs and the hero
     * marker, and the flashing text colours.
     */
    private int blink; // 闪烁
    /**
     * Grows every 6 updates. renderBattle takes it modulo 2, 3 or 5 to pick attack and effect
     * frames, and resets it at each turn change.
     */
    private int attackFrame; // 攻击帧
    /**
     * Quadrant 0 to 3 of the cell being drawn relative to the hero's cell, recomputed by drawCell
     * for each cell.
     */
    private int region; // 怪物相对英雄的朝向
    /**
     * A value below 90 means the fade of state 6, 7 or 8 is still running. updateTransition sets
     * it to 100 when the fade ends, and most exits from those states set it back to 0 so that the
     * next entry fades again.
     */
    private int stateTimer; // 场景切换计时
    /**
     * 0 and 2 are stand-offs, 1 is the hero's hit, 3 the monster's hit, and 4 is melee with
     * doubled damage both ways. renderBattle cycles 0 to 3 and never leaves 4 once it is set.
     */
    private byte battleState; // 战斗状态 0-4
    /**
     * Counted down by renderBattle at each turn change. While it is 6 to 14 the quick-end hint
     * flashes, and once it drops below 0 the battle switches to melee.
     */
    static byte quickEndTimer; // 快速结束战斗计时
    GameCanvas canvas;
    // 游戏画面对象
    static GameScreen instance = null;
    /**
     * Door images in pairs: tile 12 uses 0 and 1, tile 13 uses 2 and 3, and tile 14 uses 4 and 5.
     * The first of each pair is for the row axis and the second for the column axis.
     */
    static Image[] doorImages; // 门的贴图,按当前场景依次加载
    static Image[] hudImages; // 底部状态栏
    /**
     * Rows 0 to 4 hold item images, filled by group (value - 2) / 5 of the tile value as renderMap
     * decides. Row 5 holds the shop image, which is used for tile 30 and in the shops.
     */
    static Image[][] tileImages; // 场景物件贴图
    static Image[] shadowImages;
    /**
     * A 33 by 33 picture of the floor at 3 px per cell for the 11 by 11 grid, drawn once per floor
     * by startLevel.
     */
    private Image miniMap; // 迷你地图
    /**
     * keyImages[0] holds the two stair pictures for tiles 15 and 16. keyImages[1] holds four
     * sparkle frames: the first two for upright stairs and the last two for mirrored ones.
     */
    static Image[][] keyImages;
   static Image[] wallImages; // 墙壁贴图,按当前场景依次加载
    static Image digitImages; // 数字图片
    static Image barImage; // 怪物信息的背景图
    static Image arrowImage; // 提示箭头
    static Image keyIcons; // 底部 钥匙符号
    static Image panelImage;
    /**
     * Row 0 holds the hero's walking frames, three per moveDir. Rows 1 to 4 hold the battle poses
     * and effects used by renderBattle.
     */
    static Image[][] battleImages; // 英雄与战斗动画图片
    /**
     * Floor tile images alternated by cell parity; drawBackground also uses them.
     */
    static Image[][] floorTiles; // 地面贴图
    static Image scrollArrow; // 上下滚动提示
    /**
     * Set by confirm in level select and consumed on the next update by updateLevelSelect.
     */
    private boolean levelSelected; // 关卡选择
    /**
     * True while a direction key is held or a touch has set a direction. Any key or pointer
     * release clears it, and updateMovement then lets the current half-step finish.
     */
    static boolean moving; // 方向键按下
    /**
     * False from enter and startLevel until renderMap completes a full pass that finds nothing
     * left to load. Until then keys are ignored and cells show only the floor and the hero.
     */
    private boolean loaded; // 资源加载完成
    /**
     * Save slot 0 to 2 chosen in state 14. drawMenuPanel draws it one row lower because row 0 is
     * the title.
     */
    private byte saveSlot; // 保存slot
    /**
     * Level select cursor 0 to 21, laid out as three columns of 8, 8 and 6 entries.
     */
    byte levelCursor;
    /**
     * 0 goes to row - 1, 1 to row + 1, 2 to col - 1 and 3 to col + 1. It also picks the hero's
     * frame group, moveDir * 3, in battleImages[0].
     */
    private int moveDir = 0; // 英雄移动方向
    /**
     * True from the start of a step until the next half-cell boundary. Exploration keys are
     * ignored while it is set.
     */
    static boolean walking = false; // 正在移动
    /**
     * Pause menu row 0 to 3: resume, save, sound, back to title.
     */
    byte menuCursor; // 功能列表选择
    /**
     * Bumped every 8 px of travel; its parity picks one of the two walking frames.
     */
    private int stepCount; // 走步动画
    DungeonGame player;
    /**
     * Values 1 to 4 encode the hero's half-cell position on both axes. Moving along the row axis
     * swaps 1 with 2 and 4 with 3, and moving along the column axis swaps 1 with 4 and 2 with 3.
     * player's cell changes only on some of these swaps.
     */
    private byte walkPhase; // 走步相位

    /**
     * Selects whose lines the dialog shows: true for lines tagged "A", drawn low at y 165, and
     * false for lines tagged "B", drawn at the top.
     */
    private boolean dialogSideA; // 当前对话选择 A | B

   /**
    * Set when the monster's hp reaches 0. It switches updateBattle to the victory countdown and
    * renderBattle to the victory panel.
    */
   private boolean monsterDead;

   /**
    * The hero's screen position. It starts at (84, 113) and stays within x 84 to 124 and y 103 to
    * 123, because updateMovement moves the sprite only inside those limits and scrolls the map
    * otherwise.
    */
   private int spriteX; // 人物坐标
  private int spriteY;
    /**
     * The last pointer position, with -1 meaning none. Each consumer resets both values to -1
     * after acting on them.
     */
    int touchX; // pointerX
    int touchY;
    /**
     * Shop row 0 to 2, clamped without wrapping.
     */
    byte option; // 功能列表选定
   /**
    * Result of the last trade. drawShopOptions flashes it in place of the events text until
    * messageTimer passes 12.
    */
   private String message; // 提示信息
    /**
     * Thirty background stars, re-randomised within 240 by 320 when they drift off screen.
     */
    private int[] starX; // 背景星点坐标
   private int[] starY;
    /**
     * Screen position of cell (0, 0). Cell (r, c) is drawn at x = mapOffsetX - 40r + 40c and y =
     * mapOffsetY + 20r + 20c, an isometric grid of 40 by 20 px steps.
     */
    private int mapOffsetX; // 地图X偏移
   private int mapOffsetY; // 地图Y偏移
    /**
     * Index of the first event line shown by renderMessages and renderDialog.
     */
    private byte messageScroll; // 列表滚动
    /**
     * Counts the paints with blink 0 while message is shown; once it passes 12 the message is
     * dropped.
     */
    byte messageTimer;

   /**
    * Only stores the canvas and resets counters. monsters, player and the stars are created by
    * enter, so enter must run before update or paint.
    */
   public GameScreen(GameCanvas canvas) {
        this.blink = 0;
       this.attackFrame = 0;
       this.stepCount = 0;
        this.battleState = 0;
        this.region = 0;
        this.fadeProgress = 0;
       this.fadeStep = 3;
        this.stateTimer = 0;
       this.monsterCount = 0;
        this.scrollOffset = 0;
       this.message = null;
        this.menuCursor = 0;
       this.option = 0;
       this.levelCursor = 0;
       this.battleTimer = 0;
       this.fadeAlpha = 255;
       this.monsterDead = false;
       this.levelSelected = false;
       this.saveSlot = 0;
       this.saveConfirmed = false;
        this.mapOffsetY = 0;
        this.mapOffsetX = 0;
        this.canvas = canvas;
    }

    // 怪物空间管理
    private final void resetMonsters() {
       // Every slot is rebuilt as an id-0 placeholder. listMonsters then treats all 20 as free, so
       // the list reflects only the floor it is given.
       this.monsterCount = 0;
        for (int i = 0; i < 20; this.monsters[i] = null, i++) {

        }
        for (int i = 0; i < 20; this.monsters[i] = new Monster(0, 0, 0, 0, 0, 0), i++) {

        }
    }

    // 战斗更新
    private final void updateBattle() {
        // While the monster is alive, damage is applied only on the tick where battleTimer is 0,
        // which is once per round. battleState, advanced by renderBattle, decides who is hit, and
        // a negative damage value means no hit for that side.
        if (!this.monsterDead) {
            if (this.battleTimer == 0) {
                if (this.battleState == 1) {
                    if (player.playerDamage >= 0) {
                        // monsterHp may drop below 0 here; the check below clamps it.
                        player.monsterHp -= player.playerDamage;
                    }
                } else if (this.battleState == 3) {
                    if (player.enemyDamage >= 0) {
                        player.hp -= player.enemyDamage;
                    }
                } else if (this.battleState == 4) {
                    if (player.playerDamage >= 0) {
                        // Melee hits both sides in the same round at double damage. For example,
                        // playerDamage 15 and enemyDamage 8 take 30 from the monster and 16 from
                        // the hero.
                        player.monsterHp -= player.playerDamage * 2;
                    }
                    if (player.enemyDamage >= 0) {
                        player.hp -= player.enemyDamage * 2;
                    }
                }
                // The reward comes from player.monster, the monster being fought. Both damage
                // values are cleared so nothing more is applied.
                if (player.monsterHp <= 0) {
                    player.monsterHp = 0;
                    // Defeating the demon king on floor 21 sets kingDefeated. update() checks that
                    // flag before its state switch, stops the music and goes to the title.
                    if (player.floor == 21 && player.monster == MonsterTable.demonKing) {
                        player.kingDefeated = true;
                    }
                    player.fighting = false;
                    player.gold += player.monster.goldReward;
                    player.experience += player.monster.expReward;
                    player.enemyDamage = 0;
                    player.playerDamage = 0;
                    // From here on the else branch runs. Because the +3 below still happens on
                    // this update, the victory pause resumes counting from 3 and lasts 28 updates
                    // before state 18.
                    this.monsterDead = true;
                    this.battleTimer = 0;
                }
            }
            this.battleTimer = (byte) (this.battleTimer + 3);
            if (this.fadeAlpha > 0) {
                this.fadeAlpha -= 5;
            }
            // For example, 14 updates take battleTimer from 0 to 42, which resets it, and the next
            // update lands the next round.
            if (this.battleTimer > 40) {
                this.battleTimer = 0;
                this.fadeAlpha = 255;
            }
        } else {
            this.battleTimer = (byte) (this.battleTimer + 1);
            if (this.battleTimer > 30) {
                // Back to exploration. battleState and monsterDead are reset for the next battle,
                // and stateTimer 0 lets the next transition fade.
                GameConfig.state = 18;
                this.battleState = 0;
                this.monsterDead = false;
                this.stateTimer = 0;
            }
        }
    }

    /**
     * The first call creates the single instance; the canvas passed in later calls is ignored.
     */
    public static GameScreen getInstance(GameCanvas canvas) {
        if (instance == null) {
            instance = new GameScreen(canvas);
        }
        return instance;
    }

    public void enter() {
        // Track 1 plays for the whole screen; update and the pause menu stop it.
        if (GameMidlet.soundOn) {
            this.canvas.soundManager.playTrack((byte) 1);
        }
        frameCounter = 0;
        this.messageScroll = 0;
        // The 20 monster slots are filled with id-0 placeholders, because listMonsters treats id
        // 0 as a free slot.
        this.monsters = new Monster[20];
        // A fresh DungeonGame drops any previous run. The load path in update calls enter first
        // and only then loadRecord.
        this.player = new DungeonGame();
        for (int i = 0; i < 20; this.monsters[i] = new Monster(0, 0, 0, 0, 0, 0), i++) {
        }
        // Stars start at random points in the 240 by 320 screen; drawStars moves and recycles
        // them.
        this.starX = new int[30];
        this.starY = new int[30];
        for (byte i = 0; i < this.starX.length; i++) {
            this.starX[i] = this.canvas.nextRandom(GameConfig.random, 240);
            this.starY[i] = this.canvas.nextRandom(GameConfig.random, 320);
        }
        // With loaded false, onKeyPressed ignores keys and renderMap loads images a little at a
        // time until done.
        this.loaded = false;
        startLevel();
    }

    // 刷新新地图的怪物信息
    private final void listMonsters(byte[][] map) {
        // Scans all 121 cells for monster tiles 33 to 62. For each one, the inner loop either
        // stops at a slot already holding that id, so each kind is listed once, or fills the first
        // free slot. For example, a floor with tiles 40, 40, 35 ends with slots 40 and 35 and
        // monsterCount 2.
        for (byte row = 0; row < 11; row += 1) {
            for (byte col = 0; col < 11; col += 1) {
                byte tile = map[row][col];
                if (tile >= 33 && tile < 63) {
                    for (int i = 0; i < 20; i++) {
                        if (this.monsters[i].id == tile) {
                            break;
                        } else {
                            if (this.monsters[i].id == 0) {
                                // Slots fill front to back, so the first free slot found is at
                                // index monsterCount whenever every earlier slot got a non-zero
                                // id.
                                this.monsters[monsterCount] = player.findMonster(tile);
                                // Once all 20 slots are filled, the loop finds neither a match nor
                                // a free slot and lists nothing more.
                                if (monsterCount < 20) {
                                    monsterCount++;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    // 针对性的assets加载
    private final void startLevel() {
       // On every floor entry the hero sprite returns to its start point and to half-cell phase 1.
       this.spriteX = 84;
       this.spriteY = 113;
       this.walkPhase = 1;
       // loadFloor receives the floor number and its MapData layout; the hero's row and col, read
       // below, come from player after this call.
       player.loadFloor(player.floor, MapData.floors[player.floor]);
       // Cleared here so that renderMap reloads the new floor's images a few at a time, and keys
       // stay ignored until it finishes.
       this.loaded = false;
        // Fresh arrays drop the last floor's images. Their sizes match the indexes that renderMap
        // and drawCell use: modulo 5 for rows 0, 2 and 3, and modulo 4 for rows 1 and 4.
        tileImages[4] = new Image[4];
        tileImages[1] = new Image[4];
        tileImages[3] = new Image[5];
        tileImages[2] = new Image[5];
        tileImages[0] = new Image[5];
       tileImages[5] = new Image[1];
        wallImages = new Image[2];
       doorImages = new Image[6];
        monsterImages = new Image[30][2][2];
       // Each cell becomes a 3 by 3 block. Walls (1) and tile 31 stay black, tiles 15 and 16 get
       // their own colours, and all other cells share one colour. The picture is taken from
       // MapData.floors, not player.map.
       this.miniMap = Image.createImage(33, 33);
        Graphics graphics = this.miniMap.getGraphics();
       graphics.setColor(0);
       graphics.fillRect(0, 0, 33, 33);
        for (byte row = 0; row < 11; row += 1) {
            for (byte col = 0; col < 11; col += 1) {
               if (MapData.floors[player.floor][row][col] != 1
                        && MapData.floors[player.floor][row][col] != 31) {
                    if (MapData.floors[player.floor][row][col] == 15) {
                        graphics.setColor(16711680);
                    } else if (MapData.floors[player.floor][row][col] == 16) {
                       graphics.setColor(65280);
                   } else {
                        graphics.setColor(16777215);
                   }
                    graphics.fillRect(col * 3, row * 3, 3, 3);
               }

            }
        }
        // These offsets put the hero's cell at (120, 160). With row 5 and col 5, mapOffsetX is 120
        // and mapOffsetY is 160 - 200 = -40, and renderMap then places cell (5, 5) at x 120 - 200
        // + 200 = 120 and y -40 + 100 + 100 = 160.
        this.mapOffsetX = 120 - ((player.col - player.row) * 40);
        this.mapOffsetY = 160 - ((player.row + player.col) * 20);

   }
    // 钥匙商人交易
    private final void tradeKeys() {
        // Floor 5's merchant sells keys for 10, 50 or 100 gold (yellow, blue or red), and floor
        // 12's buys them back for 7, 35 or 70. On any other floor confirm does nothing. Each case
        // breaks in both arms, so there is no fall-through.
        if (player.floor == 5) {
            switch (this.option) {
                case 0:
                    if (player.gold >= 10) {
                        player.gold -= 10;
                        player.yellowKeys += 1;
                        this.message = "交易成功!您目前黄钥匙有:" + player.yellowKeys;
                        break;
                    } else {
                        this.message = "对不起，您金钱不足。";
                        break;
                    }
                case 1:
                    if (player.gold >= 50) {
                        player.gold -= 50;
                        player.blueKeys += 1;
                        this.message = "交易成功!您目前蓝钥匙有:" + player.blueKeys;
                        break;
                    } else {
                        this.message = "对不起，您金钱不足。";
                        break;
                    }
                case 2:
                    if (player.gold >= 100) {
                        player.gold -= 100;
                        player.redKeys += 1;
                        this.message = "交易成功!您目前红钥匙有:" + player.redKeys;
                        break;
                    } else {
                        this.message = "对不起，您金钱不足。";
                        break;
                    }
            }
        } else if (player.floor == 12) {
            // For example, selling a red key with 3 red keys leaves 2 and adds 70 gold.
            switch (this.option) {
                case 0:
                    if (player.yellowKeys >= 1) {
                        player.yellowKeys -= 1;
                        player.gold += 7;
                        this.message = "交易成功!您目前黄钥匙有:" + player.yellowKeys + "金钱：" + player.gold;
                        break;
                    } else {
                        this.message = "您没有足够钥匙。";
                        break;
                    }
                case 1:
                    if (player.blueKeys >= 1) {
                        player.blueKeys -= 1;
                        player.gold += 35;
                        this.message = "交易成功!您目前蓝钥匙有:" + player.blueKeys + "金钱：" + player.gold;
                        break;
                    } else {
                        this.message = "您没有足够钥匙。";
                        break;
                    }
                case 2:
                    if (player.redKeys >= 1) {
                        player.redKeys -= 1;
                        player.gold += 70;
                        this.message = "交易成功!您目前红钥匙有:" + player.redKeys + "金钱：" + player.gold;
                        break;
                    } else {
                        this.message = "您没有足够钥匙。";
                        break;
                    }
            }
        }
    }
    // 经验升级
    private final void upgradePlayer() {
        // Floor 5 trades 100 experience for one level with +1000 hp, +7 attack and +7 defense, or
        // 30 experience for +5 attack or defense. Floor 13 charges 270 for three such levels at
        // once (+3000 hp, +21 each) and 95 for +17. Other floors do nothing.
        if (player.floor == 5) {
            switch (this.option) {
                case 0:
                    if (player.experience >= 100) {
                        player.experience -= 100;
                        player.hp += 1000;
                        player.attack += 7;
                       player.defense += 7;
                       player.level += 1;
                        this.message = "升级成功！您现在等级：" + player.level;
                        break;
                    } else {
                        this.message = "对不起您经验不足。";
                        break;
                    }
                case 1:
                    if (player.experience >= 30) {
                        player.experience -= 30;
                        player.attack += 5;
                        this.message = "加攻成功！您现在攻击：" + player.attack;
                        break;
                    } else {
                        this.message = "对不起您经验不足。";
                        break;
                    }
                case 2:
                    if (player.experience >= 30) {
                       player.experience -= 30;
                        player.defense += 5;
                         this.message = "加防成功！" + player.defense;
                        break;
                    } else {
                        this.message = "对不起您经验不足。";
                      break;
                   }
            }
        } else if (player.floor == 13) {
            switch (this.option) {
                case 0:
                    if (player.experience >= 270) {
                        player.experience -= 270;
                        player.level += 3;
                        player.hp += 3000;
                       player.attack += 21;
                        player.defense += 21;
                        this.message = "升级成功！您当前级别：" + player.level;
                        break;
                    } else {
                       this.message = "对不起，您经验不足。";
                        break;
                    }
                case 1:
                    if (player.experience >= 95) {
                        player.experience -= 95;
                       player.attack += 17;
                       this.message = "加攻成功！您当前攻击力：" + player.attack;
                        break;
                    } else {
                        this.message = "对不起，您经验不足。";
                        break;
                    }
                case 2:
                    if (player.experience >= 95) {
                        player.experience -= 95;
                        player.defense += 17;
                        this.message = "加防成功！您当前防御力：" + player.defense;
                        break;
                    } else {
                        this.message = "对不起，您经验不足。";
                       break;
                   }
            }
        }
    }
    // 商店交易 金币
    private final void tradeGold() {
        // All three items cost 25 gold. A shortfall does not set message: it replaces
        // GameConfig.events with the notice and jumps to state 21, the SMS gold offer, from which
        // handleResultKey either returns to exploration or goes on to sending.
        switch (this.option) {
            case 0:
                if (player.gold >= 25) {
                    player.gold -= 25;
                   player.hp += 800;
                    this.message = "交易成功！当前生命：" + player.hp;
                   break;
                } else {
                    // events is emptied first so that splitText's lines are the only ones in it.
                    if (!GameConfig.events.isEmpty()) {
                       GameConfig.events.removeAllElements();
                    }
                    this.canvas.splitText(GameConfig.events, "对不起，您金币不足！");
                    GameConfig.state = 21;
                    break;
                }
            case 1:
                if (player.gold >= 25) {
                    player.gold -= 25;
                    player.attack += 4;
                    this.message = "交易成功！当前攻击：" + player.attack;
                    break;
                } else {
                    if (!GameConfig.events.isEmpty()) {
                        GameConfig.events.removeAllElements();
                    }
                    this.canvas.splitText(GameConfig.events, "对不起，您金币不足！");
                    GameConfig.state = 21;
                    break;
                }
            case 2:
                if (player.gold >= 25) {
                   player.gold -= 25;
                   player.defense += 4;
                    this.message = "交易成功！当前防御：" + player.defense;
                    break;
                } else {
                    if (!GameConfig.events.isEmpty()) {
                       GameConfig.events.removeAllElements();
                    }
                    this.canvas.splitText(GameConfig.events, "对不起，您金币不足！");
                   GameConfig.state = 21;
                   break;
                }
        }
    }
    // 高级商店交易 金币
    private final void buyItem() {
        // Same flow as tradeGold at four times the price for five times the effect: 100 gold buys
        // 4000 hp, 20 attack or 20 defense.
        switch (this.option) {
            case 0:
                if (player.gold >= 100) {
                   player.gold -= 100;
                   player.hp += 4000;
                   this.message = "交易成功！当前生命：" + player.hp;
                   break;
                } else {
                   if (!GameConfig.events.isEmpty()) {
                       GameConfig.events.removeAllElements();
                    }
                    this.canvas.splitText(GameConfig.events, "对不起，您金币不足！");
                    GameConfig.state = 21;
                    break;
                }
            case 1:
                if (player.gold >= 100) {
                   player.gold -= 100;
                   player.attack += 20;
                    this.message = "交易成功！当前攻击：" + player.attack;
                    break;
                } else {
                    if (!GameConfig.events.isEmpty()) {
                        GameConfig.events.removeAllElements();
                   }
                    this.canvas.splitText(GameConfig.events, "对不起，您金币不足！");
                   GameConfig.state = 21;
                    break;
                }
            case 2:
                if (player.gold >= 100) {
                   player.gold -= 100;
                    player.defense += 20;
                    this.message = "交易成功！当前防御：" + player.defense;
                    break;
                } else {
                    if (!GameConfig.events.isEmpty()) {
                      GameConfig.events.removeAllElements();
                    }
                    this.canvas.splitText(GameConfig.events, "对不起，您金币不足！");
                    GameConfig.state = 21;
                    break;
                }
        }
    }

    public void onKeyPressed(int keyCode) {
        // Every key is dropped until renderMap marks the floor loaded.
        if (!this.loaded) {
            return;
        }
        // Each state has one key handler. States without a case, such as 13 and 25, ignore keys.
        switch (GameConfig.state) {
            case 6:
                handleMessageKey(keyCode);
                return;
            case 7:
                setAttackState(keyCode);
                return;
            case 8:
                handleShopKey(keyCode);
                return;
            case 9:
                moveCursor(keyCode);
                return;
            case 11:
                handleLevelKey(keyCode);
                return;
            case 12:
                handleMenuKey(keyCode);
                return;
            case 14:
                if (!this.saveConfirmed) {
                    handleSaveKey(keyCode);
                    return;
                }
                return;

            case 18:
                handleExploreKey(keyCode);
                return;
            // 19 to 21 are the SMS offer screens.
            case 19:
            case 20:
            case 21:
                handleResultKey(keyCode);
                return;
            default:
                return;
        }
    }

    private final void moveCursor(int keyCode) {
        // Left and right keys are ignored, down and up page by 5, and any other key closes the
        // list and returns to exploration with the scroll reset.
        switch (keyCode) {
            case -4:
            case -3:
            case 2:
            case 5:
            case 52:
            case 54:
                break;
            case -2:
            case 6:
            case 56:
                // A page is kept only if it starts on an existing entry. With 12 monsters the
                // offset goes 0, 5, 10, and the step to 15 is undone.
                this.scrollOffset += 5;
                if (this.scrollOffset >= this.monsterCount) {
                    this.scrollOffset -= 5;
                    return;
                }
                return;
            case -1:
            case 1:
            case 50:
                this.scrollOffset -= 5;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                    return;
                }
                return;
            default:
                this.scrollOffset = 0;
                GameConfig.state = 18;
                return;
        }
    }

    private void handleResultKey(int keyCode) {
        // Back keys drop the offer and return to exploration. Confirm keys add 3, turning offers
        // 19, 20 and 21 into sending screens 22, 23 and 24, which renderSmsShop then hands to
        // state 25.
        switch (keyCode) {
            case -22:
            case -9:
            case -7:
                if (!GameConfig.events.isEmpty()) {
                   GameConfig.events.removeAllElements();
                }
                GameConfig.state = 18;
                this.messageScroll = 0;
                this.menuCursor = 0;
                return;
            case -21:
            case -20:
            case -8:
            case -6:
            case -5:
            case 53:
                if (!GameConfig.events.isEmpty()) {
                    GameConfig.events.removeAllElements();
                }
                GameConfig.state += 3;
                this.messageScroll = 0;
                return;
            default:
                return;
        }
    }

    private final void setAttackState(int keyCode) {
        // Any key of the confirm group, which includes '5' (53), turns the battle into melee.
        // Since renderBattle advances turns only below 4, melee then lasts until the monster dies.
        switch (keyCode) {
            case -21:
            case -20:
            case -8:
            case -6:
            case -5:
            case 53:
                this.battleState = 4;
                return;
            default:
                return;
        }
    }

    private final void handleExploreKey(int keyCode) {
        // Ignored while a step is under way or a floor change is fading. The direction keys only
        // set moveDir and moving; updateMovement does the stepping on later updates.
        if (!walking && !player.floorChanged) {
            switch (keyCode) {
                case -22:
                case -21:
                case -9:
                case -8:
                case -7:
                case -6:
                    GameConfig.state = 12;
                    break;
                // Codes grouped with MIDP's Canvas game action values RIGHT (5), LEFT (2), DOWN
                // (6) and UP (1), and with the digit keys '6', '4', '8' and '2', give moveDir 3,
                // 2, 1 and 0.
                case -4:
                case 5:
                case 54:
                    moving = true;
                    this.moveDir = 3;
                    break;
                case -3:
                case 2:
                case 52:
                    moving = true;
                    this.moveDir = 2;
                    break;
                case -2:
                case 6:
                case 56:
                    moving = true;
                    this.moveDir = 1;
                    break;
                case -1:
                case 1:
                case 50:
                    moving = true;
                    this.moveDir = 0;
                    break;
                // '1' opens the monster list only with hasHolyEmblem. The list is rebuilt from the
                // current floor each time.
                case 49:
                    if (player.hasHolyEmblem) {
                        resetMonsters();
                        listMonsters(MapData.floors[player.floor]);
                        GameConfig.state = 9;
                        break;
                    }
                    break;
                // '3' (51) opens level select only when magicCompassOn is set.
                case 51:
                    if (player.magicCompassOn) {
                        GameConfig.state = 11;
                        break;
                    }
                    break;

            }
        }

    }


    private final void handleLevelKey(int keyCode) {
        // The cursor moves in a grid of three columns (0-7, 8-15, 16-21). Left and right step 8
        // and wrap within the same row; up and down step 1 and wrap from 21 to 0.
        switch (keyCode) {
            case -22:
            case -9:
            case -7:
                GameConfig.state = 18;
                return;
            case -21:
            case -20:
            case -8:
            case -6:
            case -5:
            case 53:
                this.levelSelected = true;
                return;
            case -4:
            case 5:
            case 54:
                // Moving right from the last column wraps to the first by subtracting 24, e.g. 17
                // + 8 = 25, minus 24 is 1. The last column has no rows 6 and 7, so 14 and 15 (22
                // and 23 after +8) go to 6 and 7.
                this.levelCursor = (byte) (this.levelCursor + 8);
                if (this.levelCursor > 21) {
                    if (this.levelCursor > 23) {
                        this.levelCursor = (byte) (this.levelCursor - 24);
                        return;
                    } else if (this.levelCursor == 22) {
                        this.levelCursor = 6;
                        return;
                    } else if (this.levelCursor == 23) {
                        this.levelCursor = 7;
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case -3:
            case 2:
            case 52:
                // Mirror of the right move: 0 to 5 become -8 to -3 and add 24, landing on 16 to
                // 21, while 6 and 7 (giving -2 and -1) jump to 14 and 15.
                this.levelCursor = (byte) (this.levelCursor - 8);
                if (this.levelCursor < 0) {
                    if (this.levelCursor < -2) {
                        this.levelCursor = (byte) (this.levelCursor + 24);
                        return;
                    } else if (this.levelCursor == -2) {
                        this.levelCursor = 14;
                        return;
                    } else if (this.levelCursor == -1) {
                        this.levelCursor = 15;
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case -2:
            case 6:
            case 56:
                // Down steps by 1 through all 22 entries rather than within a column.
                this.levelCursor = (byte) (this.levelCursor + 1);
                if (this.levelCursor > 21) {
                    this.levelCursor = 0;
                    return;
                }
                return;
            case -1:
            case 1:
            case 50:
                this.levelCursor = (byte) (this.levelCursor - 1);
                if (this.levelCursor < 0) {
                    this.levelCursor = 21;
                    return;
                }
                return;
            default:
                return;
        }
    }

    // 打开菜单，按5 确定选择
    private final void handleMenuKey(int keyCode) {
        // Back keys resume. Confirm acts on menuCursor: 0 resumes, 1 opens the save screen, 2
        // flips sound, and 3 sets state 1, after which update stops the music and opens the title.
        switch (keyCode) {
            case -22:
            case -9:
            case -7:
                GameConfig.state = 18;
                return;
            case -21:
            case -20:
            case -8:
            case -6:
            case -5:
            case 53:
                switch (this.menuCursor) {
                    case 0:
                        GameConfig.state = 18;
                        return;
                    case 1:
                        GameConfig.state = 14;
                        return;
                    case 2:

                        GameMidlet.soundOn = !GameMidlet.soundOn;
                        if (GameMidlet.soundOn) {
                            this.canvas.soundManager.playTrack((byte) 1);
                            return;
                        } else {
                            this.canvas.soundManager.stopTrack((byte) 1);
                            return;
                        }
                    case 3:
                        GameConfig.state = 1;
                        return;
                    default:
                        return;
                }
            // Left and right keys also flip sound, but only while the cursor is on the sound row.
            case -4:
            case -3:
            case 2:
            case 5:
            case 52:
            case 54:
                if (this.menuCursor == 2) {
                    GameMidlet.soundOn = !GameMidlet.soundOn;
                    if (GameMidlet.soundOn) {
                        this.canvas.soundManager.playTrack((byte) 1);
                        return;
                    } else {
                        this.canvas.soundManager.stopTrack((byte) 1);
                        return;
                    }
                } else {
                    return;
                }
            case -2:
            case 6:
            case 56:
                // Up and down wrap within 0 to 3.
                this.menuCursor = (byte) (this.menuCursor + 1);
                if (this.menuCursor > 3) {
                    this.menuCursor = 0;
                    return;
                }
                return;
            case -1:
            case 1:
            case 50:
                this.menuCursor = (byte) (this.menuCursor - 1);
                if (this.menuCursor < 0) {
                    this.menuCursor = 3;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * There are three slots, 0 to 2, and the selection wraps. Confirm only sets saveConfirmed.
     * update saves on its next pass in state 14 and returns to state 18. onKeyPressed ignores keys
     * in state 14 once confirmed, so the slot cannot change in between.
     */
    private final void handleSaveKey(int keyCode) {
        switch (keyCode) {
            case -22:
            case -9:
            case -7:
                // Back returns to the pause menu rather than to exploration.
                GameConfig.state = 12;
                return;
            case -21:
            case -20:
            case -8:
            case -6:
            case -5:
            case 53:
                this.saveConfirmed = true;
                return;
            case -2:
            case 6:
            case 56:
                this.saveSlot = (byte) (this.saveSlot + 1);
                if (this.saveSlot > 2) {
                    this.saveSlot = 0;
                    return;
                }
                return;
            case -1:
            case 1:
            case 50:
                this.saveSlot = (byte) (this.saveSlot - 1);
                if (this.saveSlot < 0) {
                    this.saveSlot = 2;
                    return;
                }
                return;
            default:
                return;
        }
    }

    // 交易 5 确定 2，8选择
    private final void handleShopKey(int keyCode) {
        // Back keys drop the shop text, zero stateTimer so that the next shop or battle fades in
        // again, and return to exploration.
        switch (keyCode) {
            case -22:
            case -9:
            case -7:
                if (!GameConfig.events.isEmpty()) {
                    GameConfig.events.removeAllElements();
                }
                this.stateTimer = 0;
                GameConfig.state = 18;
                return;
            case -21:
            case -20:
            case -8:
            case -6:
            case -5:
            case 53:
                // npcId picks the trade: 3 is the basic shop, 11 the dearer shop, 65 the
                // experience trader and 66 the key trader. With any other id, confirm does
                // nothing.
                switch (player.npcId) {
                    case 3:
                        tradeGold();
                        return;
                    case 11:
                        buyItem();
                        return;
                    case 65:
                        upgradePlayer();
                        return;
                    case 66:
                        tradeKeys();
                        return;
                    default:
                        return;
                }

            // Moving the row clamps at 0 and 2, unlike the pause menu, which wraps.
            case -2:
            case 6:
            case 56:
                if (this.option < 2) {
                    this.option = (byte) (this.option + 1);
                    return;
                }
                return;
            case -1:
            case 1:
            case 50:
                if (this.option > 0) {
                    this.option = (byte) (this.option - 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private final void handleMessageKey(int keyCode) {
        // Keys of the first group step one line at a time and close the box after the last line.
        // The second group closes at once. Up steps back only while player.talkState is negative.
        switch (keyCode) {
            case -22:
            case -20:
            case -9:
            case -7:
            case -5:
            case -2:
            case 6:
            case 53:
            case 56:
                // With 4 lines, three presses step through 1, 2 and 3 and the fourth closes. With
                // no lines, size() - 1 is -1 and the first press closes.
                if (this.messageScroll < GameConfig.events.size() - 1) {
                    this.messageScroll = (byte) (this.messageScroll + 1);
                    return;
                }
                if (!GameConfig.events.isEmpty()) {
                    GameConfig.events.removeAllElements();
                }
                this.stateTimer = 0;
                GameConfig.state = 18;
                this.fadeProgress = 0;
                this.fadeStep = 3;
                this.messageScroll = 0;
                // Closing also clears fixed cells of player.map when player's flags call for it:
                // (8, 4) on floor 0 after entranceCleared, (4, 5) on floor 18, and (0, 5) whenever
                // hiddenFloorOpened is set.
                if (player.floor == 0 && player.entranceCleared) {
                    player.map[8][4] = 0;
                }
                if (player.floor == 18) {
                    player.map[4][5] = 0;
                }
                if (player.hiddenFloorOpened) {
                    player.map[0][5] = 0;
                    return;
                }
                return;
            // Closes without resetting stateTimer or the fade values, unlike the group above.
            case -21:
            case -8:
            case -6:
                if (!GameConfig.events.isEmpty()) {
                   GameConfig.events.removeAllElements();
                }
                GameConfig.state = 18;
                this.messageScroll = 0;
                if (player.floor == 0 && player.entranceCleared) {
                    player.map[8][4] = 0;
                }
                if (player.floor == 18) {
                    player.map[4][5] = 0;
                }
               if (player.hiddenFloorOpened) {
                    player.map[0][5] = 0;
                    return;
                }
                return;
            case -1:
            case 1:
            case 50:
                if (this.messageScroll > 0 && player.talkState < 0) {
                    this.messageScroll = (byte) (this.messageScroll - 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onKeyReleased(int keyCode) {
        // Only ends the hold; a step already in motion finishes at its next half-cell boundary in
        // updateMovement.
        if (moving) {
           moving = false;
        }
    }

    private final void loadRecord() {
        // Calls SaveStore.syncSlot with false for GameConfig.recordSlot, whereas saveRecord passes
        // true with saveSlot. It runs only in state 13, after enter has created a fresh player.
        new SaveStore().syncSlot(false, GameConfig.recordSlot);
    }
    // canvas paint
    public final void paint(Graphics g) {
        if (GameConfig.state == 25) {
            // The send runs inside paint. SmsSender.index selects the reward: 0 gives hp +1000, 1
            // gives attack +50, 2 gives gold +200. The game returns to state 18 either way, and the
            // index is reset only after a success.
            if (new SmsSender().sendSms() == true) {
                if (SmsSender.index == 0)
                    player.hp += 1000;
                else if (SmsSender.index == 1)
                    player.attack += 50;
                else if (SmsSender.index == 2)
                    player.gold += 200;
                GameConfig.state = 18;
                this.menuCursor = 0;
                SmsSender.index = 0;
                Object object = null;
            } else {
                GameConfig.state = 18;
                this.menuCursor = 0;
            }
        } else if (GameConfig.state == 18) {
            // During a floor change only the fade or floor number and the HUD are drawn. Otherwise
            // the map, the HUD and the mini map are drawn.
            if (player.floorChanged) {
                renderFloorIntro(g);
                drawHud(g);
            } else {
                renderMap(g, MapData.floors[player.floor]);
                drawHud(g);
                drawMiniMap(g);
            }
        } else if (GameConfig.state == 6) {
            // In state 6, a positive talkState means an NPC conversation, drawn through
            // renderTransition and renderWorld into renderDialog. Otherwise the lines appear in
            // the bottom message strip.
            if (player.talkState > 0)
                renderTransition(g);
            else
                renderMessages(g);
        } else if (GameConfig.state == 20 || GameConfig.state == 19 || GameConfig.state == 21 || GameConfig.state == 22 || GameConfig.state == 23 || GameConfig.state == 24) {
            // The offers 19 to 21 and the sending screens 22 to 24 share one renderer.
            renderSmsShop(g);
        } else if (GameConfig.state == 12) {
            renderPauseMenu(g);
        } else if (GameConfig.state == 7) {
            // The battle uses renderTransition's fade, with the HUD drawn on top.
            renderTransition(g);
            drawHud(g);
        } else if (GameConfig.state == 8) {
            renderShop(g);
        } else if (GameConfig.state == 9) {
            renderMonsterList(g);
        } else if (GameConfig.state == 11) {
            renderLevelSelect(g);
        } else if (GameConfig.state == 14) {
            renderSaveScreen(g);
        }
    }

    private final void renderMonsterList(Graphics g) {
        // Fills the screen with a solid colour, then draws up to 7 rows 40 px apart, starting at
        // scrollOffset. Each row shows the monster's sprite right-aligned at x 156 and three
        // labelled numbers: its expReward, hp and attack.
        g.setColor(3475717);
        g.fillRect(0, 0, 240, 320);
        for (int i = this.scrollOffset; i < this.scrollOffset + 7; i++) {
            if (i < this.monsterCount) {
                // The monster's images are loaded here: the list is built from the current floor
                // in MapData, and keys only work once renderMap has loaded every monster kind on
                // that same layout.
                g.drawImage(monsterImages[this.monsters[i].id - 33][0][this.blink], 156 - monsterImages[this.monsters[i].id - 33][0][this.blink].getWidth(), (i - this.scrollOffset) * 40, 0);
                this.canvas.drawFrame(g, barImage, 12, 10 + ((i - this.scrollOffset) * 40), 28, 11, 2);
                this.canvas.drawFrame(g, barImage, 67, 23 + ((i - this.scrollOffset) * 40), 28, 11, 0);
                this.canvas.drawFrame(g, barImage, 12, 23 + ((i - this.scrollOffset) * 40), 28, 11, 3);
                drawNumber(g, this.monsters[i].expReward, 42, 10 + ((i - this.scrollOffset) * 40));
                drawNumber(g, this.monsters[i].hp, 97, 23 + ((i - this.scrollOffset) * 40));
                drawNumber(g, this.monsters[i].attack, 42, 23 + ((i - this.scrollOffset) * 40));
            }
        }
        // The down hint shows when rows remain below. With 12 monsters and offset 5, rows 5 to 11
        // fill the page and 5 + 7 = 12 hides the hint.
        if (this.scrollOffset + 7 < this.monsterCount) {
            g.setClip(115, 309, 11, 7);
            g.drawImage(scrollArrow, 115, 309, 0);
            g.setClip(0, 0, 240, 320);
        }
        // The up hint shows whenever the list is scrolled.
        if (this.scrollOffset != 0) {
            g.setClip(115, 301, 11, 7);
            g.drawImage(scrollArrow, 104, 301, 0);
            g.setClip(0, 0, 240, 320);
        }
        this.canvas.drawFrame(g, arrowImage, 224, 302, 14, 12, 1);
        this.canvas.drawFrame(g, arrowImage, 5, 302, 14, 12, 0);
    }

    private final void renderSmsShop(Graphics g) {
        // A panel centred on screen (anchor 3 is HCENTER | VCENTER), with confirm and back arrows
        // and three black text rows.
        g.drawImage(panelImage, 120, 160, 3);
        this.canvas.drawFrame(g, arrowImage, 47, 201, 14, 12, 0);
        this.canvas.drawFrame(g, arrowImage, 181, 201, 14, 12, 1);
        int lh = GameConfig.font.getHeight();
        g.setColor(0);
        g.fillRect(62, 135 - lh, 115, lh + 3);
        g.fillRect(62, 160 - lh, 115, lh + 3);
        g.fillRect(62, 185 - lh, 115, lh + 3);
        // Offers 19, 20 and 21 are hp, attack and gold. Their sending screens 22, 23 and 24 set
        // SmsSender.index to 0, 1 and 2, which paint's state 25 turns into +1000 hp, +50 attack or
        // +200 gold.
        if (GameConfig.state == 20) {
            drawCenteredText(g, "短信购买战斗力", 136, 16777215);
            drawCenteredText(g, "增加战斗力50", 161, this.menuCursor == 0 ? 16776960 : 13672769);
        } else if (GameConfig.state == 19) {
            drawCenteredText(g, "短信购买生命值", 136, 16777215);
            drawCenteredText(g, "增加生命值1000", 161, this.menuCursor == 0 ? 16776960 : 13672769);
        } else if (GameConfig.state == 21) {
            drawCenteredText(g, "短信兑换金币", 136, 16777215);
            drawCenteredText(g, "兑换金币200", 161, this.menuCursor == 0 ? 16776960 : 13672769);
        } else if (GameConfig.state == 23) {
            drawCenteredText(g, "短信购买战斗力", 136, 16777215);
            drawCenteredText(g, "增加战斗力50", 161, 13672769);
            drawCenteredText(g, "正在发送,稍候..", 206, 16776960);
            // Setting state 25 here means the "sending" text appears for this one paint, and
            // paint performs the send on the next.
            SmsSender.index = 1;
            GameConfig.state = 25;
        } else if (GameConfig.state == 22) {
            drawCenteredText(g, "短信购买生命值", 136, 16777215);
            drawCenteredText(g, "增加生命值1000", 161, 13672769);
            drawCenteredText(g, "正在发送,稍候..", 206, 16776960);
            SmsSender.index = 0;
            GameConfig.state = 25;
        } else if (GameConfig.state == 24) {
            drawCenteredText(g, "短信兑换金币", 136, 16777215);
            drawCenteredText(g, "兑换金币200", 161, 13672769);
            drawCenteredText(g, "正在发送,稍候..", 206, 16776960);
            SmsSender.index = 2;
            GameConfig.state = 25;
        }
        // The price line is drawn on every one of these screens.
        drawCenteredText(g, "资费2元", 186, 13672769);
    }

    private final void renderFloorIntro(Graphics g) {
        // While fadeProgress is at most 30, widening bars are drawn alone, and while they narrow
        // the new floor's map is drawn without bars. Above 30 (33 and 36) the floor number is
        // shown, and updateFloorChange runs startLevel at 36.
        if (this.fadeProgress <= 30) {
            if (this.fadeStep > 0) {
                for (int i = 0; i < 8; i++) {
                    g.setColor(0);
                    g.fillRect(i * 30, 0, this.fadeProgress, 320);
                }
                return;
            }
            renderMap(g, MapData.floors[player.floor]);
        } else {
            g.setColor(255, 255, 255);
            g.drawString("第  " + player.floor + "  层", 120, 160, 65);
        }
    }

    private final void renderTransition(Graphics g) {
        // While the fade runs, widening bars are drawn alone and narrowing bars are drawn over the
        // scene. Once stateTimer is 100 the scene is drawn plain.
        if (this.stateTimer < 90) {
            if (this.fadeStep > 0) {
                for (int i = 0; i < 8; i++) {
                    g.setColor(0);
                    g.fillRect(i * 30, 0, this.fadeProgress, 320);
                }
                return;
            }
            renderWorld(g);
            for (int j = 0; j < 8; j++) {
                g.setColor(0);
                g.fillRect(j * 30, 0, this.fadeProgress, 320);
            }
            return;
        }
        renderWorld(g);
    }

    private final void drawBackground(Graphics g) {
        // Clears the screen and lays three diagonal rows of 7 floor tiles, stepping 40 px left and
        // 20 px down, as the backdrop for battle and dialog; the shop draws it too.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        for (byte i = 0; i < 7; i++) {
            g.drawImage(floorTiles[0][0], 136 - (i * 40), 25 + (i * 20), 0);
            g.drawImage(floorTiles[0][0], 176 - (i * 40), 45 + (i * 20), 0);
            g.drawImage(floorTiles[1][1], 216 - (i * 40), 65 + (i * 20), 0);
        }
    }

    private final void renderBattle(Graphics g) {
        // Turn changes happen in paint on frames that are multiples of 20. While the monster
        // lives, the turn goes 0, 1, 2, 3, 0 and quickEndTimer counts down. attackFrame restarts
        // so that each turn's animation begins at frame 0.
        if (frameCounter % 20 == 0) {
            this.attackFrame = 0;
            if (player.monsterHp > 0) {
                if (this.battleState < 4) {
                    this.battleState = (byte) (this.battleState + 1);
                    if (this.battleState > 3) {
                        this.battleState = 0;
                    }
                }
                quickEndTimer = (byte) (quickEndTimer - 1);
                if (quickEndTimer < 0) {
                    this.battleState = 4;
                }
            }
        }
        // The hint flashes between two colours with blink.
        if (quickEndTimer > 5 && quickEndTimer < 15) {
            g.setColor(this.blink == 0 ? 16777215 : 16763904);
            g.drawString("5键快速结束战斗", 15, 25, 0);
        }
        int height = GameConfig.font.getHeight();
        // Monster id 33 to 62, offset by 33 into monsterImages.
        int mt = player.monster.id;
        g.setColor(0);
        g.fillRoundRect(15, 1, 80, 23, 4, 4);
        g.setColor(16763904);
        g.drawRoundRect(15, 1, 80, 23, 4, 4);
        g.drawRoundRect(17, 3, 76, 19, 4, 4);
        // After the kill, only the victory panel with the experience and gold gained is drawn, and
        // the turn display is skipped.
        if (this.monsterDead) {
            int yStr = 158;
            g.drawImage(panelImage, 120, 160, 3);
            g.setColor(this.blink == 0 ? 16711680 : 16763904);
            g.drawString("战斗胜利！", 120, yStr, 65);
            g.drawString(new StringBuffer().append("经验＋").append(player.monster.expReward).append(" 金钱＋").append(player.monster.goldReward).toString(), 120, yStr + 25, 65);
        } else {
            switch (this.battleState) {
                case 0:
                case 2:
                    g.setColor(16777215);
                    g.drawString("对峙", 54, 13 - (height >> 1), 17);
                    g.setColor(16711680);
                    g.fillRect(130, 10, 25, 5);
                    g.setColor(16776960);
                    // The bar width is monsterHp scaled to 25 px by integer division, e.g. 300 of
                    // 1200 HP gives 6 px. The monster's hp must be non-zero.
                    g.fillRect(130, 10, (player.monsterHp * 25) / player.monster.hp, 5);
                    g.drawImage(monsterImages[mt - 33][0][this.blink], 156 - monsterImages[mt - 33][0][this.blink].getWidth(), 40, 0);
                    g.drawImage(battleImages[1][0], 16, 78, 0);
                    return;
                case 1:
                    g.setColor(16763904);
                    g.drawString("勇士攻击", 54, 13 - (height / 2), 17);
                    if (player.monsterHp > 0) {
                        g.setColor(16711680);
                        g.fillRect(130, 10, 25, 5);
                        g.setColor(16776960);
                        g.fillRect(130, 10, (player.monsterHp * 25) / player.monster.hp, 5);
                        g.drawImage(monsterImages[mt - 33][0][this.blink], 156 - monsterImages[mt - 33][0][this.blink].getWidth(), 40, 0);
                    } else {
                        // With the monster at 0 hp, the hero's turn shows five frames of
                        // battleImages[4] in its place.
                        g.drawImage(battleImages[4][this.attackFrame % 5], 130, 40, 0);
                    }
                    // Hero attack poses are frames 1 to 3 of battleImages[1], placed at a y equal
                    // to the monster image's height.
                    g.drawImage(battleImages[1][(this.attackFrame % 3) + 1], 100, monsterImages[mt - 33][0][0].getHeight(), 0);
                    // The slash effect cycles through three placements with attackFrame modulo 3;
                    // the third uses a 66-px-wide region.
                    if (this.attackFrame % 3 == 0) {
                        this.canvas.drawFrame(g, battleImages[3][0], 140, 50, 33, 24, 1);
                        return;
                    } else if (this.attackFrame % 3 == 1) {
                        this.canvas.drawFrame(g, battleImages[3][0], 110, 50, 33, 24, 0);
                        return;
                    } else if (this.attackFrame % 3 == 2) {
                        this.canvas.drawFrame(g, battleImages[3][0], 110, 30, 66, 24, 0);
                        return;
                    } else {
                        return;
                    }
                case 3:
                    g.setColor(16711680);
                    g.drawString("怪物攻击", 54, 13 - (height / 2), 17);
                    // The monster's turn shows two alternating frames of battleImages[2].
                    g.drawImage(battleImages[2][this.attackFrame % 2], 10, 78, 0);
                    return;
                case 4:
                    g.setColor(16711680);
                    g.drawString("混战...", 54, 13 - (height / 2), 17);
                    g.setColor(16711680);
                    g.fillRect(130, 10, 25, 5);
                    g.setColor(16776960);
                    g.fillRect(130, 10, (player.monsterHp * 25) / player.monster.hp, 5);
                    g.drawImage(battleImages[2][this.attackFrame % 2], 50, 50, 0);
                    return;
                default:
                    return;
            }
        }
    }

    // 游戏画面
    private final void renderWorld(Graphics g) {
        // Battle and dialog both draw over the tiled backdrop.
        drawBackground(g);
        if (GameConfig.state == 7) {
            renderBattle(g);
            // During battle any touch counts as the '5' key, so tapping switches to melee; the
            // touch is then consumed.
            if (this.touchX > 0 && this.touchY > 0) {
                setAttackState(53);
                this.touchX = -1;
                this.touchY = -1;
            }
        } else if (GameConfig.state == 6) {
            renderDialog(g);

        }
    }

    private final void drawCell(Graphics g, byte row, byte col, int x, int y, byte[][] MAP) {
        // Draws one map cell: the floor tile, then the cell's object, then the hero if this is the
        // cell after which drawHero places him. Cells are visited row by row and column by column,
        // so later cells overlap earlier ones.
        int i = MAP[row][col];
        if (i != 1 && i != 31) {
            // Floor tiles alternate by (row * 11 + col) & 1, which equals (row + col) & 1 because
            // 11 is odd; for example (2, 3) gives 25 & 1 = 1.
            g.drawImage(floorTiles[0][(byte) ((row * 11) + col) & 1], x - 40, y - 27, 0);
        }
        // While images are still loading, only the floor and the hero are drawn, so object images
        // that may still be null are not read.
        if (!this.loaded) {
            drawHero(g, row, col);
            return;
        }
        // region is the quadrant (0 to 3) of this cell relative to the hero. It picks the facing
        // of monsters and NPC sprites in this cell.
        if (row <= player.row && col >= player.col) {
            this.region = 0;
        } else if (row <= player.row && col < player.col) {
            this.region = 3;
        } else if (row > player.row && col < player.col) {
            this.region = 2;
        } else if (row > player.row && col >= player.col) {
            this.region = 1;
        }
        if (i == 12) {
            // The edge tests come first so that row - 1 and row + 1 are read only for rows 1 to 9.
            // Each axis has its own door image, drawn only when neither neighbour along that axis
            // is tile 1.
            if (!(row == 10 || row == 0 || MAP[row - 1][col] == 1 || MAP[row + 1][col] == 1)) {
                g.drawImage(doorImages[0], x - 40, y - 40, 0);
            }
            if (!(col == 10 || col == 0 || MAP[row][col - 1] == 1 || MAP[row][col + 1] == 1)) {
                g.drawImage(doorImages[1], x - 7, y - 40, 0);
            }
        } else if (i == 13) {
            if (!(row == 10 || row == 0 || MAP[row - 1][col] == 1 || MAP[row + 1][col] == 1)) {
                g.drawImage(doorImages[2], x - 40, y - 40, 0);
            }
            if (!(col == 10 || col == 0 || MAP[row][col - 1] == 1 || MAP[row][col + 1] == 1)) {
                g.drawImage(doorImages[3], x - 7, y - 40, 0);
            }
        } else if (i == 14) {
            if (!(row == 10 || row == 0 || MAP[row - 1][col] == 1 || MAP[row + 1][col] == 1)) {
                g.drawImage(doorImages[4], x - 40, y - 40, 0);
            }
            if (!(col == 10 || col == 0 || MAP[row][col - 1] == 1 || MAP[row][col + 1] == 1)) {
                g.drawImage(doorImages[5], x - 7, y - 40, 0);
            }
        } else if (i == 15) {
            // Stairs 15 use keyImages[0][0] either upright or mirrored (drawRegion transform 2,
            // Sprite.TRANS_MIRROR). On the top and bottom rows an open row-axis neighbour gives
            // the upright image, and on the side columns an open column-axis neighbour gives the
            // mirrored one. Inside the grid the mirrored image is used only when both row-axis
            // neighbours are walls (tile 1).
            if (row == 10) {
                if (MAP[row - 1][col] != 1) {
                    g.drawImage(keyImages[0][0], x - 22, y - 60, 0);
                    // The sparkle uses frameCounter % 9: 0 to 2 show one frame, 3 to 5 the other,
                    // and 6 to 8 none. For example, a count of 40 gives 4, the second frame.
                    if (frameCounter % 9 < 3) {
                        g.drawImage(keyImages[1][0], x - 6, y - 10, 0);
                    } else if (frameCounter % 9 < 6) {
                        g.drawImage(keyImages[1][1], x - 6, y - 10, 0);
                    }
                } else if ((col != 10 || MAP[row][col - 1] == 1) && MAP[row][col + 1] == 1) {
                } else {
                    g.drawRegion(keyImages[0][0], 0, 0, 45, 63, 2, x - 22, y - 60, 0);
                    if (frameCounter % 9 < 3) {
                        g.drawImage(keyImages[1][2], x - 4, y - 10, 0);
                    } else if (frameCounter % 9 < 6) {
                        g.drawImage(keyImages[1][3], x - 4, y - 10, 0);
                    }
                }
            } else if (row != 0) {
                if (col == 0) {
                    if (MAP[row][col + 1] != 1) {
                        g.drawRegion(keyImages[0][0], 0, 0, 45, 63, 2, x - 22, y - 60, 0);
                        if (frameCounter % 9 < 3) {
                            g.drawImage(keyImages[1][2], x - 4, y - 10, 0);
                        } else if (frameCounter % 9 < 6) {
                            g.drawImage(keyImages[1][3], x - 4, y - 10, 0);
                        }
                    } else if ((row != 10 || MAP[row - 1][col] == 1) && MAP[row + 1][col] == 1) {
                    } else {
                        g.drawImage(keyImages[0][0], x - 22, y - 60, 0);
                        if (frameCounter % 9 < 3) {
                            g.drawImage(keyImages[1][0], x - 6, y - 10, 0);
                        } else if (frameCounter % 9 < 6) {
                            g.drawImage(keyImages[1][1], x - 6, y - 10, 0);
                        }
                    }
                } else if (col == 10) {
                    if (MAP[row][col - 1] != 1) {
                        g.drawRegion(keyImages[0][0], 0, 0, 45, 63, 2, x - 22, y - 60, 0);
                        if (frameCounter % 9 < 3) {
                            g.drawImage(keyImages[1][2], x - 4, y - 10, 0);
                        } else if (frameCounter % 9 < 6) {
                            g.drawImage(keyImages[1][3], x - 4, y - 10, 0);
                        }
                    } else if ((row != 10 || MAP[row - 1][col] == 1) && MAP[row + 1][col] == 1) {
                    } else {
                        g.drawImage(keyImages[0][0], x - 22, y - 60, 0);
                        if (frameCounter % 9 < 3) {
                            g.drawImage(keyImages[1][0], x - 6, y - 10, 0);
                        } else if (frameCounter % 9 < 6) {
                            g.drawImage(keyImages[1][1], x - 6, y - 10, 0);
                        }
                    }
                } else if (MAP[row + 1][col] == 1 && MAP[row - 1][col] == 1) {
                    if (MAP[row][col + 1] != 1 || MAP[row][col - 1] != 1) {
                        g.drawRegion(keyImages[0][0], 0, 0, 45, 63, 2, x - 22, y - 60, 0);
                        if (frameCounter % 9 < 3) {
                            g.drawImage(keyImages[1][2], x - 4, y - 10, 0);
                        } else if (frameCounter % 9 < 6) {
                            g.drawImage(keyImages[1][3], x - 4, y - 10, 0);
                        }
                    }
                } else {
                    g.drawImage(keyImages[0][0], x - 22, y - 60, 0);
                    if (frameCounter % 9 < 3) {
                        g.drawImage(keyImages[1][0], x - 6, y - 10, 0);
                    } else if (frameCounter % 9 < 6) {
                        g.drawImage(keyImages[1][1], x - 6, y - 10, 0);
                    }
                }
            } else if (MAP[row + 1][col] != 1) {
                g.drawImage(keyImages[0][0], x - 22, y - 60, 0);
                if (frameCounter % 9 < 3) {
                    g.drawImage(keyImages[1][0], x - 6, y - 10, 0);
                } else if (frameCounter % 9 < 6) {
                    g.drawImage(keyImages[1][1], x - 6, y - 10, 0);
                }
            } else if ((col != 10 || MAP[row][col - 1] == 1) && MAP[row][col + 1] == 1) {
            } else {
                g.drawRegion(keyImages[0][0], 0, 0, 45, 63, 2, x - 22, y - 60, 0);
                if (frameCounter % 9 < 3) {
                    g.drawImage(keyImages[1][2], x - 4, y - 10, 0);
                } else if (frameCounter % 9 < 6) {
                    g.drawImage(keyImages[1][3], x - 4, y - 10, 0);
                }
            }
        } else if (i == 16) {
            // Tile 16 follows the same neighbour rules as tile 15, using keyImages[0][1].
            if (row == 10) {
                if (MAP[row - 1][col] != 1) {
                    g.drawImage(keyImages[0][1], x - 22, y - 60, 0);
                    if (frameCounter % 9 < 3) {
                        g.drawImage(keyImages[1][0], x - 6, y - 10, 0);
                    } else if (frameCounter % 9 < 6) {
                        g.drawImage(keyImages[1][1], x - 6, y - 10, 0);
                    }
                } else if ((col != 10 || MAP[row][col - 1] == 1) && MAP[row][col + 1] == 1) {
                } else {
                    g.drawRegion(keyImages[0][1], 0, 0, 45, 63, 2, x - 22, y - 60, 0);
                    if (frameCounter % 9 < 3) {
                        g.drawImage(keyImages[1][2], x - 4, y - 10, 0);
                    } else if (frameCounter % 9 < 6) {
                        g.drawImage(keyImages[1][3], x - 4, y - 10, 0);
                    }
                }
            } else if (row != 0) {
                if (col == 0) {
                    if (MAP[row][col + 1] != 1) {
                        g.drawRegion(keyImages[0][1], 0, 0, 45, 63, 2, x - 22, y - 60, 0);
                        if (frameCounter % 9 < 3) {
                            g.drawImage(keyImages[1][2], x - 4, y - 10, 0);
                        } else if (frameCounter % 9 < 6) {
                            g.drawImage(keyImages[1][3], x - 4, y - 10, 0);
                        }
                    } else if ((row != 10 || MAP[row - 1][col] == 1) && MAP[row + 1][col] == 1) {
                    } else {
                        g.drawImage(keyImages[0][1], x - 22, y - 60, 0);
                        if (frameCounter % 9 < 3) {
                            g.drawImage(keyImages[1][0], x - 6, y - 10, 0);
                        } else if (frameCounter % 9 < 6) {
                            g.drawImage(keyImages[1][1], x - 6, y - 10, 0);
                        }
                    }
                } else if (col == 10) {
                    if (MAP[row][col - 1] != 1) {
                        g.drawRegion(keyImages[0][1], 0, 0, 45, 63, 2, x - 22, y - 60, 0);
                        if (frameCounter % 9 < 3) {
                            g.drawImage(keyImages[1][2], x - 4, y - 10, 0);
                        } else if (frameCounter % 9 < 6) {
                            g.drawImage(keyImages[1][3], x - 4, y - 10, 0);
                        }
                    } else if ((row != 10 || MAP[row - 1][col] == 1) && MAP[row + 1][col] == 1) {
                    } else {
                        g.drawImage(keyImages[0][1], x - 22, y - 60, 0);
                        if (frameCounter % 9 < 3) {
                            g.drawImage(keyImages[1][0], x - 6, y - 10, 0);
                        } else if (frameCounter % 9 < 6) {
                            g.drawImage(keyImages[1][1], x - 6, y - 10, 0);
                        }
                    }
                } else if (MAP[row + 1][col] == 1 && MAP[row - 1][col] == 1) {
                    if (MAP[row][col + 1] != 1 || MAP[row][col - 1] != 1) {
                        g.drawRegion(keyImages[0][1], 0, 0, 45, 63, 2, x - 22, y - 60, 0);
                        if (frameCounter % 9 < 3) {
                            g.drawImage(keyImages[1][2], x - 4, y - 10, 0);
                        } else if (frameCounter % 9 < 6) {
                            g.drawImage(keyImages[1][3], x - 4, y - 10, 0);
                        }
                    }
                } else {
                    g.drawImage(keyImages[0][1], x - 22, y - 60, 0);
                    if (frameCounter % 9 < 3) {
                        g.drawImage(keyImages[1][0], x - 6, y - 10, 0);
                    } else if (frameCounter % 9 < 6) {
                        g.drawImage(keyImages[1][1], x - 6, y - 10, 0);
                    }
                }
            } else if (MAP[row + 1][col] != 1) {
                g.drawImage(keyImages[0][1], x - 22, y - 60, 0);
                if (frameCounter % 9 < 3) {
                    g.drawImage(keyImages[1][0], x - 6, y - 10, 0);
                } else if (frameCounter % 9 < 6) {
                    g.drawImage(keyImages[1][1], x - 6, y - 10, 0);
                }
            } else if ((col != 10 || MAP[row][col - 1] == 1) && MAP[row][col + 1] == 1) {
            } else {
                g.drawRegion(keyImages[0][1], 0, 0, 45, 63, 2, x - 22, y - 60, 0);
                if (frameCounter % 9 < 3) {
                    g.drawImage(keyImages[1][2], x - 4, y - 10, 0);
                } else if (frameCounter % 9 < 6) {
                    g.drawImage(keyImages[1][3], x - 4, y - 10, 0);
                }
            }
        } else if (i == 17 || i == 11) {
            if (!(row == 10 || row == 0 || MAP[row - 1][col] == 1 || MAP[row + 1][col] == 1)) {
                // Tiles 11 and 17 use the same per-axis rule as the doors, with wallImages.
                g.drawImage(wallImages[0], x - 37, y - 30, 0);
            }
            if (!(col == 10 || col == 0 || MAP[row][col - 1] == 1 || MAP[row][col + 1] == 1)) {
                g.drawImage(wallImages[1], x - 7, y - 30, 0);
            }
        } else if (i > 1 && i < 33) {
            g.drawImage(shadowImages[1], x - 9, y - 4, 6);
            if (MAP[row][col] != 31) {
                if (MAP[row][col] == 30) {
                    g.drawImage(tileImages[5][0], x - 27, y - 40, 0);
                } else if ((i - 2) / 5 == 1) {
                    g.drawImage(tileImages[1][(i - 2) % 4], x - 16, y - 34, 0);
                } else if ((i - 2) / 5 == 0) {
                    g.drawImage(tileImages[0][(i - 2) % 5], x - 16, y - 34, 0);
                } else if ((i - 2) / 5 < 5) {
                    g.drawImage(tileImages[((i - 2) / 5) - 1][(i - 2) % 5], x - 16, y - 34, 0);
                } else if ((i - 2) / 5 == 5) {
                }
            }
        } else if (i >= 33 && i < 63) {
            // Monster ids 33 to 62 index monsterImages 0 to 29. The shadow is centred by half the
            // sprite's width.
            g.drawImage(shadowImages[0], x - 5 - (monsterImages[i - 33][0][0].getWidth() >> 1), y - 3, 6);
            // Regions 0 and 1 use their own facing images, while 2 and 3 reuse sets 1 and 0
            // mirrored; e.g. region 3 draws set 0 flipped. Anchor 33 (HCENTER | BOTTOM) stands the
            // sprite on (x, y).
            if (this.region < 2) {
                g.drawImage(monsterImages[i - 33][this.region][this.blink], x, y, 33);
            } else {
                g.drawRegion(monsterImages[i - 33][3 - this.region][this.blink], 0, 0, monsterImages[i - 33][3 - this.region][this.blink].getWidth(), monsterImages[i - 33][3 - this.region][this.blink].getHeight(), 2, x, y, 33);
            }
        } else if (i >= 64 && i <= 67) {
            // NPC sheet frames are a quarter of the image width and half its height. The frame
            // index is blink*4 + region; for example blink 1, region 3 gives 7.
            this.canvas.drawFrame(g, npcImages[i - 64], x - (npcImages[i - 64].getWidth() >> 3), y - (npcImages[i - 64].getHeight() >> 1), npcImages[i - 64].getWidth() >> 2, npcImages[i - 64].getHeight() >> 1, (this.blink << 2) + this.region);
        }
        // Called for every cell; drawHero itself decides whether this cell is the one.
        drawHero(g, row, col);
    }

    // 菜单框与触摸选择
    private final void drawMenuPanel(Graphics g, byte select) {
        // The pause menu and the save screen share this panel and its arrows. Touches are handled
        // here during paint and fed to handleSaveKey or handleMenuKey as if keys had been pressed.
        int px = 62;
        int width = 115;
        int i = -1;
        g.drawImage(panelImage, 120, 160, 3);
        this.canvas.drawFrame(g, arrowImage, 47, 201, 14, 12, 0);
        this.canvas.drawFrame(g, arrowImage, 181, 201, 14, 12, 1);
        // In the arrow band (y 202 to 212), a touch on the left arrow confirms and a touch on the
        // right arrow goes back. In state 14 both are ignored once saving is confirmed.
        if (this.touchY > 201 && this.touchY < 213) {
            if (this.touchX > 47 && this.touchX < 61) {
                if (GameConfig.state == 14) {
                    if (!this.saveConfirmed) {
                        handleSaveKey(53);
                    }
                } else {
                    handleMenuKey(53);
                }
            } else if (this.touchX > 181 && this.touchX < 195) {
                if (GameConfig.state == 14) {
                    if (!this.saveConfirmed) {
                        handleSaveKey(-22);
                    }
                } else {
                    handleMenuKey(-22);
                }
            }
            this.touchX = -1;
            this.touchY = -1;
        }
        // Four black rows with baselines at 135, 155, 175 and 195 px, each one font height + 3
        // tall.
        int fh = GameConfig.font.getHeight();
        g.setColor(0);
        g.fillRect(px, 135 - fh, width, fh + 3);
        g.fillRect(px, 155 - fh, width, fh + 3);
        g.fillRect(px, 175 - fh, width, fh + 3);
        g.fillRect(px, 195 - fh, width, fh + 3);
        g.setColor(16776960);
        // A highlight frame around row select, 20 px per row.
        g.drawRect(px, (136 - fh) + (select * 20), width, fh + 2);
        // A tap on a row maps to i = 0 to 3. In state 14, row 0 is the title and cannot be
        // selected.
        if (this.touchX > 62 && this.touchX < 177) {
            if (this.touchY > 135 - fh && this.touchY < 137) {
                if (GameConfig.state != 14) {
                    i = 0;
                }
            } else if (this.touchY > 155 - fh && this.touchY < 157) {
                i = 1;
            } else if (this.touchY > 175 - fh && this.touchY < 177) {
                i = 2;
            } else if (this.touchY > 195 - fh && this.touchY < 197) {
                i = 3;
            }
            this.touchX = -1;
            this.touchY = -1;
        }
        // Tapping the row already selected confirms it. Tapping another row only selects it: as
        // saveSlot i - 1 on the save screen, whose rows are offset by one, or as menuCursor i.
        if (i != -1) {
            if (i == select) {
                if (GameConfig.state == 14) {
                    if (!this.saveConfirmed) {
                        handleSaveKey(53);
                    }
                } else {
                    handleMenuKey(53);
                }
            } else if (GameConfig.state == 14) {
                this.saveSlot = (byte) (i - 1);
            } else {
                this.menuCursor = (byte) i;
            }
        }
    }

    // 关卡选择
    private final void renderLevelSelect(Graphics g) {
        // Layout: 0 to 7 left-aligned at x 10, 8 to 15 centred at x 120, and 16 to 21 left-aligned
        // at x 160, at 20 px per row from y 20. Anchor 68 is LEFT | BASELINE and 65 is HCENTER |
        // BASELINE.
        g.setColor(3355443);
        g.fillRect(0, 0, 240, 320);
        for (int i = 0; i <= 21; i++) {
            int color = 16777215;
            // The cursor row is highlighted, and levels above player.maxFloor are drawn in colour
            // 0; updateLevelSelect refuses them.
            if (i == this.levelCursor) {
                color = 16763904;
            } else if (i > player.maxFloor) {
                color = 0;
            }
            g.setColor(color);
            if (i < 8) {
                g.drawString(new StringBuffer().append("LEVEL:").append(i).toString(), 10, 20 + (i * 20), 68);
            } else if (i < 8 || i >= 16) {
                g.drawString(new StringBuffer().append("LEVEL:").append(i).toString(), 160, 20 + ((i - 16) * 20), 68);
            } else {
                g.drawString(new StringBuffer().append("LEVEL:").append(i).toString(), 120, 20 + ((i - 8) * 20), 65);
            }
        }
        g.setColor(16777215);
        g.drawString("5键确定，右软键退出", 120, 180, 65);
    }

    // 画 数字
    private final void drawNumber(Graphics g, int number, int x, int y) {
        // Each decimal digit is a 5 by 8 frame of digitImages picked by its value, 6 px apart. For
        // example, 305 at x 95 draws frames 3, 0 and 5 at x 95, 101 and 107.
        String str = String.valueOf(number);
        for (int i = 0; i < str.length(); i++) {
            this.canvas.drawFrame(g, digitImages, x + (i * 6), y + 2, 5, 8, str.charAt(i) - '0');
        }
    }

    // 暂停菜单
    private final void renderPauseMenu(Graphics g) {
        // The text rows are drawn out of order but match menuCursor 0 to 3 by their y: 136 resume,
        // 156 save, 176 sound, 196 back.
        drawMenuPanel(g, this.menuCursor);
        drawCenteredText(g, "继续游戏", 136, this.menuCursor == 0 ? 16776960 : 13672769);
        drawCenteredText(g, new StringBuffer().append("声音　").append(GameMidlet.soundOn ? "开" : "关").toString(), 176, this.menuCursor == 2 ? 16776960 : 13672769);
        drawCenteredText(g, "保存进度", 156, this.menuCursor == 1 ? 16776960 : 13672769);
        drawCenteredText(g, "返回菜单", 196, this.menuCursor == 3 ? 16776960 : 13672769);
    }

    private void drawHero(Graphics g, int row, int col) {
        // Draws the hero once per paint, at the cell after which he must appear. That is his own
        // cell for moveDir 0 and 2, the cell one row below for moveDir 1, and the cell one column
        // right for moveDir 3, so he is painted over that neighbour as he steps toward it.
        if (this.moveDir == 0 || this.moveDir == 2) {
            if (row == player.row && col == player.col) {
                g.drawImage(shadowImages[0], this.spriteX, 45 + this.spriteY, 6);
                // The frame is moveDir * 3 while standing, and moveDir * 3 + 1 or + 2 by stepCount
                // parity while walking; e.g. moveDir 2, walking, stepCount 5 gives 6 + 2 = 8. The
                // shadow sits 45 px below the sprite's top.
                g.drawImage(battleImages[0][(this.moveDir * 3) + (walking ? (this.stepCount % 2) + 1 : 0)], this.spriteX, this.spriteY, 0);
                return;
            }
        } else if (this.moveDir == 1) {
            if ((player.row == 10 || row == player.row + 1) && col == player.col) {
                g.drawImage(shadowImages[0], this.spriteX, 45 + this.spriteY, 6);
                g.drawImage(battleImages[0][(this.moveDir * 3) + (walking ? (this.stepCount % 2) + 1 : 0)], this.spriteX, this.spriteY, 0);
                return;
            }
        } else if (this.moveDir == 3 && row == player.row && (player.col == 10 || col == player.col + 1)) {
            g.drawImage(shadowImages[0], this.spriteX, 45 + this.spriteY, 6);
            g.drawImage(battleImages[0][(this.moveDir * 3) + (walking ? (this.stepCount % 2) + 1 : 0)], this.spriteX, this.spriteY, 0);
        }
    }

    private final void drawHud(Graphics g) {
        // The HUD strip is anchored LEFT | BOTTOM (36) at y 320. Hp, floor and attack sit at x 13,
        // defense, gold and experience at x 70, and the red, blue and yellow key counts at x 151,
        // with drawFrame picking each icon.
        g.drawImage(hudImages[0], 0, 320, 36);
        this.canvas.drawFrame(g, hudImages[1], 70, 264, 23, 11, 2);
        drawNumber(g, player.defense, 95, 265);
        this.canvas.drawFrame(g, hudImages[1], 70, 280, 23, 11, 3);
        drawNumber(g, player.gold, 95, 281);
        this.canvas.drawFrame(g, hudImages[1], 70, 295, 23, 11, 1);
        drawNumber(g, player.experience, 95, 296);
        this.canvas.drawFrame(g, keyIcons, 151, 265, 10, 10, 0);
        drawNumber(g, player.redKeys, 162, 265);
        this.canvas.drawFrame(g, keyIcons, 151, 281, 10, 10, 1);
        drawNumber(g, player.blueKeys, 162, 281);
        this.canvas.drawFrame(g, keyIcons, 151, 295, 10, 10, 2);
        drawNumber(g, player.yellowKeys, 162, 295);
        this.canvas.drawFrame(g, hudImages[1], 13, 264, 23, 11, 4);
        drawNumber(g, player.hp, 38, 265);
        this.canvas.drawFrame(g, hudImages[1], 13, 295, 23, 11, 0);
        drawNumber(g, player.attack, 38, 296);
        this.canvas.drawFrame(g, hudImages[1], 13, 280, 23, 11, 5);
        drawNumber(g, player.floor, 38, 281);
    }

    private final void renderSaveScreen(Graphics g) {
        // select is saveSlot + 1 because row 0 holds the title.
        drawMenuPanel(g, (byte) (this.saveSlot + 1));
        drawCenteredText(g, "保存进度", 136, 16777215);
        for (byte i = 0; i < 3; i++) {
            // A slot whose timestamp is 0 shows "记录" and its number; the others show the formatted
            // save time.
            if (SaveStore.timestamps[i] == 0) {
                drawCenteredText(g, new StringBuffer().append("记录").append(i + 1).toString(), 156 + (i * 20), this.saveSlot == i ? 16776960 : 13672769);
            } else {
                drawCenteredText(g, this.canvas.formatDate(SaveStore.timestamps[i]), 156 + (i * 20), this.saveSlot == i ? 16776960 : 13672769);
            }
        }
    }

    // 游戏地图
    private final void renderMap(Graphics g, byte[][] MAP) {
        // Clears the screen, draws the stars, then draws every on-screen cell. While the floor is
        // not loaded, each paint also loads the images for the first cell that still needs some,
        // so a floor loads over several paints.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawStars(g);
        // ldgs stays true through a pass only if no cell needed an image. The first load clears
        // it, which stops further loading during this paint.
        boolean ldgs = false;
        if (!this.loaded) {
            ldgs = true;
        }
        try {
            for (byte row = 0; row < 11; row++) {
                for (byte col = 0; col < 11; col++) {
                    int x = (this.mapOffsetX - (row * 40)) + (col * 40);
                    int i = (this.mapOffsetY + (row * 20)) + (col * 20);
                    // Off-screen cells are culled by their anchor point, with margins around the
                    // 240 by 320 screen.
                    if (x > -70 && x < 284 && i > -75 && i < 302) {
                        drawCell(g, row, col, x, i, MAP);
                    }
                    // Loading is keyed on MapData.floors, the same layout that startLevel used for
                    // the mini map, and each image is loaded only if it is still null.
                    if (ldgs) {
                        if (MapData.floors[player.floor][row][col] == 12) {
                            // Door images load only where drawCell would draw them, by the same
                            // neighbour test.
                            if (!(row == 10 || row == 0 || MapData.floors[player.floor][row - 1][col] == 1 || MapData.floors[player.floor][row + 1][col] == 1 || doorImages[0] != null)) {
                                doorImages[0] = Image.createImage("/img/men/r151.png");
                                ldgs = false;
                            }
                            if (!(col == 10 || col == 0 || MapData.floors[player.floor][row][col - 1] == 1 || MapData.floors[player.floor][row][col + 1] == 1 || doorImages[1] != null)) {
                                doorImages[1] = Image.createImage("/img/men/r152.png");
                                ldgs = false;
                            }
                        } else if (MapData.floors[player.floor][row][col] == 13) {
                            if (!(row == 10 || row == 0 || MapData.floors[player.floor][row - 1][col] == 1 || MapData.floors[player.floor][row + 1][col] == 1 || doorImages[2] != null)) {
                                doorImages[2] = Image.createImage("/img/men/r153.png");
                                ldgs = false;
                            }
                            if (!(col == 10 || col == 0 || MapData.floors[player.floor][row][col - 1] == 1 || MapData.floors[player.floor][row][col + 1] == 1 || doorImages[3] != null)) {
                                doorImages[3] = Image.createImage("/img/men/r154.png");
                                ldgs = false;
                            }
                        } else if (MapData.floors[player.floor][row][col] == 14) {
                            if (!(row == 10 || row == 0 || MapData.floors[player.floor][row - 1][col] == 1 || MapData.floors[player.floor][row + 1][col] == 1 || doorImages[4] != null)) {
                                doorImages[4] = Image.createImage("/img/men/r155.png");
                                ldgs = false;
                            }
                            if (!(col == 10 || col == 0 || MapData.floors[player.floor][row][col - 1] == 1 || MapData.floors[player.floor][row][col + 1] == 1 || doorImages[5] != null)) {
                                doorImages[5] = Image.createImage("/img/men/r156.png");
                                ldgs = false;
                            }
                        } else if (MapData.floors[player.floor][row][col] != 17 && MapData.floors[player.floor][row][col] != 11) {
                            if (MapData.floors[player.floor][row][col] > 1 && MapData.floors[player.floor][row][col] < 33) {
                                if (MapData.floors[player.floor][row][col] == 30) {
                                    if (tileImages[5][0] == null) {
                                        tileImages[5][0] = Image.createImage("/img/shop.png");
                                        ldgs = false;
                                    }
                                } else if (((MapData.floors[player.floor][row][col] - 2) / 5) == 0) {
                                    if (tileImages[0][(MapData.floors[player.floor][row][col] - 2) % 5] == null) {
                                        tileImages[0][(MapData.floors[player.floor][row][col] - 2) % 5] = Image.createImage(new StringBuffer().append("/img/elem/").append((MapData.floors[player.floor][row][col] - 2) % 5 + 19).append(".png").toString());
                                        ldgs = false;
                                    }
                                } else if (((MapData.floors[player.floor][row][col] - 2) / 5) == 1) {
                                    if (tileImages[1][(MapData.floors[player.floor][row][col] - 2) % 4] == null) {
                                        tileImages[1][(MapData.floors[player.floor][row][col] - 2) % 4] = Image.createImage(new StringBuffer().append("/img/elem/").append((MapData.floors[player.floor][row][col] - 2) % 4 + 4).append(".png").toString());
                                        ldgs = false;
                                    }
                                } else if (((MapData.floors[player.floor][row][col] - 2) / 5) == 2) {
                                    // Only the stairs 15 and 16 get here (the doors are caught
                                    // above), so their files go to row 4, not the gems' row 1.
                                    if (tileImages[4][(MapData.floors[player.floor][row][col] - 2) % 4] == null) {
                                        tileImages[4][(MapData.floors[player.floor][row][col] - 2) % 4] = Image.createImage(new StringBuffer().append("/img/elem/").append((MapData.floors[player.floor][row][col] - 2) % 4 + 1).append(".png").toString());
                                        ldgs = false;
                                    }
                                } else if (((MapData.floors[player.floor][row][col] - 2) / 5) == 3) {
                                    if (tileImages[2][(MapData.floors[player.floor][row][col] - 2) % 5] == null) {
                                        tileImages[2][(MapData.floors[player.floor][row][col] - 2) % 5] = Image.createImage(new StringBuffer().append("/img/elem/").append((MapData.floors[player.floor][row][col] - 2) % 5 + 14).append(".png").toString());
                                        ldgs = false;
                                    }
                                } else if (((MapData.floors[player.floor][row][col] - 2) / 5) == 4 && tileImages[3][(MapData.floors[player.floor][row][col] - 2) % 5] == null) {
                                    tileImages[3][(MapData.floors[player.floor][row][col] - 2) % 5] = Image.createImage(new StringBuffer().append("/img/elem/").append((MapData.floors[player.floor][row][col] - 2) % 5 + 9).append(".png").toString());
                                    ldgs = false;
                                }
                            } else if (MapData.floors[player.floor][row][col] >= 33 && MapData.floors[player.floor][row][col] < 63 && monsterImages[MapData.floors[player.floor][row][col] - 33][0][0] == null) {
                                // File names count down from 62. For example, id 40 loads a2211,
                                // a2212, a2221 and a2222, where the last two digits are the facing
                                // set + 1 and the frame + 1.
                                monsterImages[MapData.floors[player.floor][row][col] - 33][0][0] = Image.createImage(new StringBuffer().append("/img/an/a").append(62 - MapData.floors[player.floor][row][col]).append("11.png").toString());
                                monsterImages[MapData.floors[player.floor][row][col] - 33][0][1] = Image.createImage(new StringBuffer().append("/img/an/a").append(62 - MapData.floors[player.floor][row][col]).append("12.png").toString());
                                monsterImages[MapData.floors[player.floor][row][col] - 33][1][0] = Image.createImage(new StringBuffer().append("/img/an/a").append(62 - MapData.floors[player.floor][row][col]).append("21.png").toString());
                                monsterImages[MapData.floors[player.floor][row][col] - 33][1][1] = Image.createImage(new StringBuffer().append("/img/an/a").append(62 - MapData.floors[player.floor][row][col]).append("22.png").toString());
                                ldgs = false;
                            }
                        } else {
                            if (!(row == 10 || row == 0 || MapData.floors[player.floor][row - 1][col] == 1 || MapData.floors[player.floor][row + 1][col] == 1 || wallImages[0] != null)) {
                                wallImages[0] = Image.createImage("/img/men/r161.png");
                                ldgs = false;
                            }
                            if (!(col == 10 || col == 0 || MapData.floors[player.floor][row][col - 1] == 1 || MapData.floors[player.floor][row][col + 1] == 1 || wallImages[1] != null)) {
                                wallImages[1] = Image.createImage("/img/men/r162.png");
                                ldgs = false;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
        }
        // A pass with nothing left to load marks the floor loaded. Otherwise a loading line with 0
        // to 5 dots, set by frameCounter % 6, is shown.
        if (ldgs) {
            this.loaded = ldgs;
        } else if (!this.loaded) {
            g.setColor(16777215);
            g.drawString("加载资源......".substring(0, 4 + (frameCounter % 6)), 120, 160, 65);
        }
        // A small menu hotspot at x 228 to 239, y 243 to 250. The clip shows part of scrollArrow
        // there, and a tap inside opens the pause menu.
        g.setClip(228, 243, 11, 7);
        g.drawImage(scrollArrow, 206, 243, 0);
        g.setClip(0, 0, 240, 320);
        if (this.touchX > 228 && this.touchX < 239 && this.touchY > 243 && this.touchY < 250) {
            GameConfig.state = 12;
            this.touchX = -1;
            this.touchY = -1;
        }

    }

    // 游戏商店
    private final void renderShop(Graphics g) {
        // The same fade as renderTransition, with the shop in place of the battle or dialog scene.
        if (this.stateTimer < 90) {
            if (this.fadeStep > 0) {
                for (byte i = 0; i < 8; i++) {
                    g.setColor(0);
                    g.fillRect(i * 30, 0, this.fadeProgress, 320);
                }
                return;
            }
            drawBackground(g);
            drawShopOptions(g);
            for (byte j = 0; j < 8; j++) {
                g.setColor(0);
                g.fillRect(j * 30, 0, this.fadeProgress, 320);
            }
            return;
        }
        drawBackground(g);
        drawShopOptions(g);
    }

    private final void drawShopOptions(Graphics g) {
        // The HUD strip image is reused as a header band at the top, anchored LEFT | BOTTOM at y
        // 60.
        g.drawImage(hudImages[0], 0, 60, 36);
        // Without a trade result, the shop's events lines are listed from the top, one font height
        // + 2 apart.
        if (this.message == null) {
            g.setColor(16776960);
            for (byte i = 0; i < GameConfig.events.size(); i++) {
                g.drawString((String) GameConfig.events.elementAt(i), 120, 2 + (i * (GameConfig.font.getHeight() + 2)), 17);
            }
        } else {
            g.setColor(this.blink == 0 ? 16711680 : 16763904);
            // messageTimer counts only the paints with blink 0, so a result stays for 13 such
            // paints.
            this.messageTimer = (byte) (this.blink == 0 ? this.messageTimer + 1 : this.messageTimer);
            g.drawString(this.message, 120, 20, 17);
            if (this.messageTimer > 12) {
                this.messageTimer = 0;
                this.message = null;
            }
        }
        drawHud(g);
        this.canvas.drawFrame(g, arrowImage, 5, 238, 14, 12, 0);
        this.canvas.drawFrame(g, arrowImage, 223, 238, 14, 12, 1);
        // Each npcId draws its picture and three option rows, with the chosen row in another
        // colour. The trader (65) shows the floor 5 and 1 prices or the floor 13 prices, and the
        // key trader (66) shows floor 5 buying or floor 12 selling. On other floors no rows are
        // listed.
        switch (player.npcId) {
            case 3:
                g.drawImage(tileImages[5][0], 72, 80, 0);
                g.setColor(this.option == 0 ? 16711680 : 16763904);
                g.drawString("增加800点生命", 120, 135, 65);
                g.setColor(this.option == 1 ? 16711680 : 16763904);
                g.drawString("增加4点攻击", 120, 160, 65);
                g.setColor(this.option == 2 ? 16711680 : 16763904);
                g.drawString("增加4点防御", 120, 185, 65);
                return;
            case 11:
                g.drawImage(tileImages[5][0], 72, 80, 0);
                g.setColor(this.option == 0 ? 16711680 : 16763904);
                g.drawString("增加4000点生命", 120, 135, 65);
                g.setColor(this.option == 1 ? 16711680 : 16763904);
                g.drawString("增加20点攻击", 120, 160, 65);
                g.setColor(this.option == 2 ? 16711680 : 16763904);
                g.drawString("增加20点防御", 120, 185, 65);
                return;
            case 65:
                // An NPC sheet frame is a quarter of the image width; frame blink << 1 is 0 or 2.
                this.canvas.drawFrame(g, npcImages[player.npcId - 64], 106 - (npcImages[player.npcId - 64].getWidth() >> 2), 80, npcImages[player.npcId - 64].getWidth() >> 2, npcImages[player.npcId - 64].getHeight() >> 1, this.blink << 1);
                if (player.floor == 5 || player.floor == 1) {
                    g.setColor(this.option == 0 ? 16711680 : 16763904);
                    g.drawString("提升一级需(100点)", 120, 80, 65);
                    g.setColor(this.option == 1 ? 16711680 : 16763904);
                    g.drawString("增加5点攻击(30点)", 120, 100, 65);
                    g.setColor(this.option == 2 ? 16711680 : 16763904);
                    g.drawString("增加5点防御(30点)", 120, 120, 65);
                    return;
                } else if (player.floor == 13) {
                    g.setColor(this.option == 0 ? 16711680 : 16763904);
                    g.drawString("提升三级需(270点)", 120, 80, 65);
                    g.setColor(this.option == 1 ? 16711680 : 16763904);
                    g.drawString("增加17点攻击(95点)", 120, 100, 65);
                    g.setColor(this.option == 2 ? 16711680 : 16763904);
                    g.drawString("增加17点防御(95点)", 120, 120, 65);
                    return;
                } else {
                    return;
                }
            case 66:
                this.canvas.drawFrame(g, npcImages[player.npcId - 64], 106 - (npcImages[player.npcId - 64].getWidth() >> 2), 80, npcImages[player.npcId - 64].getWidth() >> 2, npcImages[player.npcId - 64].getHeight() >> 1, this.blink << 1);
                if (player.floor == 5) {
                    g.setColor(this.option == 0 ? 16711680 : 16763904);
                    g.drawString("购买一把黄钥匙($10)", 120, 80, 65);
                    g.setColor(this.option == 1 ? 16711680 : 16763904);
                    g.drawString("购买一把蓝钥匙($50)", 120, 100, 65);
                    g.setColor(this.option == 2 ? 16711680 : 16763904);
                    g.drawString("购买一把红钥匙($100)", 120, 120, 65);
                    return;
                } else if (player.floor == 12) {
                    g.setColor(this.option == 0 ? 16711680 : 16763904);
                    g.drawString("卖出一把黄钥匙($7)", 120, 80, 65);
                    g.setColor(this.option == 1 ? 16711680 : 16763904);
                    g.drawString("卖出一把蓝钥匙($35)", 120, 100, 65);
                    g.setColor(this.option == 2 ? 16711680 : 16763904);
                    g.drawString("卖出一把红钥匙($70)", 120, 120, 65);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    // 迷你地图
    private final void drawMiniMap(Graphics g) {
        // The mini map is drawn at (194, 270), and the hero's cell flashes on it as a 3 by 3 block
        // while blink is 0.
        g.drawImage(this.miniMap, 194, 270, 0);
        if (this.blink == 0) {
            g.setColor(13672769);
            g.fillRect(194 + (player.col * 3), 270 + (player.row * 3), 3, 3);
        }
    }

    // 背景星点
    private final void drawStars(Graphics g) {
        g.setColor(16777215);
        // Every fifth star (indexes 0, 5, …, 25, six in all) is 2 px wide and moves 2 px per
        // paint; the rest are 1 px and move 1 px. All of them drift left and down.
        for (byte i = 0; i < this.starX.length; i++) {
            if (i % 5 == 0) {
                g.fillRect(this.starX[i], this.starY[i], 2, 2);
                this.starX[i] -= 2;
                this.starY[i] += 2;
            } else {
                g.fillRect(this.starX[i], this.starY[i], 1, 1);
                this.starX[i] -= 1;
                this.starY[i] += 1;
            }
            // A star that leaves the left or bottom edge restarts at a random point.
            if (this.starX[i] < 0 || this.starY[i] > 320) {
                this.starX[i] = this.canvas.nextRandom(GameConfig.random, 240);
                this.starY[i] = this.canvas.nextRandom(GameConfig.random, 320);
            }
        }
    }

    // 居中绘制
    private final void drawCenteredText(Graphics g, String text, int y, int color) {
        // Anchor 65 is HCENTER | BASELINE, so x 120 centres the text on the 240-px screen.
        g.setColor(color);
        g.drawString(text, 120, y, 65);
    }

    // npc对话
    private final void renderDialog(Graphics g) {
        // Two HUD bands, top and bottom, frame the conversation. The NPC, at frame 0 or 4 by
        // blink, and the hero pose are drawn before the text.
        g.drawImage(hudImages[0], 0, 217, 36);
        g.drawImage(hudImages[0], 0, 50, 36);
        // talkState must be 64 to 67 here, because npcImages[talkState - 64] is read before the
        // empty check below.
        this.canvas.drawFrame(g, npcImages[player.talkState - 64], 136 - (npcImages[player.talkState - 64].getWidth() / 4), 60, npcImages[player.talkState - 64].getWidth() / 4, npcImages[player.talkState - 64].getHeight() / 2, this.blink * 4);
        g.drawImage(battleImages[0][0], 10, 78, 0);
        // An empty event list ends the conversation: talkState becomes -1 and the game returns to
        // exploration.
        if (GameConfig.events.isEmpty()) {
            this.dialogSideA = false;
            player.talkState = -1;
            this.stateTimer = 0;
            GameConfig.state = 18;
        } else {

            // Each line begins with a speaker tag, "A" or "B", which is not drawn. The tag of the
            // line at messageScroll decides the side, and a line with neither tag leaves the side
            // unchanged.
            if (((String) GameConfig.events.elementAt(this.messageScroll)).substring(0, 1).equals("A")) {
                this.dialogSideA = true;
            }
            if (((String) GameConfig.events.elementAt(this.messageScroll)).substring(0, 1).equals("B")) {
                this.dialogSideA = false;
            }
        }
        if (this.dialogSideA) {
            byte i = this.messageScroll;
            // Up to two lines are shown, stopping early at a line of the other speaker. For
            // example, events "Ahi", "Ayes", "Bno" show "hi" and "yes" low on screen at scroll 0,
            // and "no" at the top at scroll 2.
            while (i < GameConfig.events.size() && i < this.messageScroll + 2 && !((String) GameConfig.events.elementAt(i)).substring(0, 1).equals("B")) {
                g.drawString(((String) GameConfig.events.elementAt(i)).substring(1), 15, 165 + ((i - this.messageScroll) * 20), 0);
                i++;
            }
            this.canvas.drawFrame(g, scrollArrow, 150, 200, 11, 7, 0);
            return;
        }
        byte i = this.messageScroll;
        while (i < GameConfig.events.size() && i < this.messageScroll + 2 && !((String) GameConfig.events.elementAt(i)).substring(0, 1).equals("A")) {
            g.drawString(((String) GameConfig.events.elementAt(i)).substring(1), 15, 5 + ((i - this.messageScroll) * 20), 0);
            i++;
        }
        this.canvas.drawFrame(g, scrollArrow, 150, 200, 11, 7, 0);
    }

    // 信息提示
    private final void renderMessages(Graphics g) {
        // Draws the bottom HUD strip with a scroll hint and two event lines from messageScroll, at
        // y 268 and 288.
        g.drawImage(hudImages[0], 0, 320, 36);
        g.setClip(214, 303, 11, 7);
        g.drawImage(scrollArrow, 214, 303, 0);
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        for (byte i = this.messageScroll; i < GameConfig.events.size() && i < this.messageScroll + 2; i++) {
            g.drawString((String) GameConfig.events.elementAt(i), 15, 268 + ((i - this.messageScroll) * 20), 0);
        }
    }

    // 玩家移动
    private final void updateMovement() {

        // While moving or mid-step, each update advances 4 px horizontally and 2 px vertically in
        // moveDir's screen direction, either by moving the hero sprite inside its box or by
        // scrolling the map. Every 20 px is a half-cell boundary that flips walkPhase. Without
        // movement, a pending touch picks a direction instead.
        if (moving || walking) {
            switch (this.moveDir) {
                case 0:
                    // moveDir 0 moves right and up on screen. In phase 2 or 3, if the cell ahead
                    // fails isWalkable, player.moveUp() is called and nothing else happens this
                    // update.
                    if (this.walkPhase != 1 && this.walkPhase != 4 && !player.isWalkable(player.row - 1, player.col)) {
                        player.moveUp();
                        return;
                    }
                    if (!walking) {
                        walking = true;
                    }
                    // The sprite moves by itself only in the phases that begin this half-step, and
                    // only while it is short of its box limits. For example, from (84, 113) five
                    // updates bring it to (104, 103), where walkPhase becomes 2 and the map
                    // scrolls from then on.
                    if ((this.walkPhase == 1 || this.walkPhase == 4) && this.spriteX < 124 && this.spriteY > 103) {
                        this.spriteX += 4;
                        this.spriteY -= 2;
                        // Reaching a 20-px mark relative to 124 ends the half-step. walking is
                        // cleared even if the key is still held, and the next update continues.
                        if ((124 - this.spriteX) % 20 == 0) {
                            if (this.walkPhase == 1) {
                                this.walkPhase = 2;
                            } else if (this.walkPhase == 4) {
                                this.walkPhase = 3;
                            }
                            walking = false;
                        }
                        if ((124 - this.spriteX) % 8 == 0) {
                            this.stepCount++;
                            return;
                        }
                        return;
                    }
                    // When the map scrolls, mapOffsetX moves 4 px per update. Every 20 px, half of
                    // a 40-px cell, walkPhase flips. player.moveUp() runs only on the 2 → 1 or 3
                    // → 4 flip, so the logical cell changes once per 40 px.
                    this.mapOffsetX -= 4;
                    this.mapOffsetY += 2;
                    // stepCount bumps every 8 px, driving the two-frame walk cycle drawn in
                    // drawHero.
                    if ((this.mapOffsetX - 120) % 8 == 0) {
                        this.stepCount++;
                    }
                    if ((this.mapOffsetX - 120) % 20 == 0) {
                        if (this.walkPhase == 1) {
                            this.walkPhase = 2;
                        } else if (this.walkPhase == 4) {
                            this.walkPhase = 3;
                        } else if (this.walkPhase == 2) {
                            this.walkPhase = 1;
                            player.moveUp();
                        } else if (this.walkPhase == 3) {
                            this.walkPhase = 4;
                            player.moveUp();
                        }
                        if (!moving) {
                            walking = false;
                            return;
                        }
                        return;
                    }
                    return;
                    
                case 1:
                    // Moving down is blocked by testing row + 1 in phases 1 and 4, where the next
                    // half-step would enter that cell.
                    if (this.walkPhase != 2 && this.walkPhase != 3 && !player.isWalkable(player.row + 1, player.col)) {
                        player.moveDown();
                        return;
                    }
                    if (!walking) {
                        walking = true;
                    }
                    // In phases 2 and 3 the sprite moves back toward x 84, y 123, that is left and
                    // down.
                    if ((this.walkPhase == 2 || this.walkPhase == 3) && this.spriteX > 84 && this.spriteY < 123) {
                        this.spriteX -= 4;
                        this.spriteY += 2;
                        if ((84 - this.spriteX) % 8 == 0) {
                            this.stepCount++;
                        }
                        if ((84 - this.spriteX) % 20 == 0) {
                            if (this.walkPhase == 2) {
                                this.walkPhase = 1;
                            } else if (this.walkPhase == 3) {
                                this.walkPhase = 4;
                            }
                            walking = false;
                            return;
                        }
                        return;
                    }
                    // The map scroll for moveDir 1 moves the view right and up, so the hero
                    // appears to go left and down. moveDown fires on the 1 → 2 or 4 → 3 flip.
                    this.mapOffsetX += 4;
                    this.mapOffsetY -= 2;
                    if ((this.mapOffsetX - 120) % 8 == 0) {
                        this.stepCount++;
                    }
                    if ((this.mapOffsetX - 120) % 20 == 0) {
                        if (this.walkPhase == 2) {
                            this.walkPhase = 1;
                        } else if (this.walkPhase == 3) {
                            this.walkPhase = 4;
                        } else if (this.walkPhase == 1) {
                            this.walkPhase = 2;
                            player.moveDown();
                        } else if (this.walkPhase == 4) {
                            this.walkPhase = 3;
                            player.moveDown();
                        }
                        if (!moving) {
                            walking = false;
                            return;
                        }
                        return;
                    }
                    return;
                    
                case 2:
                    // Left is tested against col - 1 in phases 1 and 2.
                    if (this.walkPhase != 3 && this.walkPhase != 4 && !player.isWalkable(player.row, player.col - 1)) {
                        player.moveLeft();
                        return;
                    }
                    if (!walking) {
                        walking = true;
                    }
                    // The sprite moves left and up in phases 3 and 4 while x > 84 and y > 103.
                    if ((this.walkPhase == 3 || this.walkPhase == 4) && this.spriteX > 84 && this.spriteY > 103) {
                        this.spriteX -= 4;
                        this.spriteY -= 2;
                        if ((84 - this.spriteX) % 8 == 0) {
                            this.stepCount++;
                        }
                        if ((84 - this.spriteX) % 20 == 0) {
                            if (this.walkPhase == 3) {
                                this.walkPhase = 2;
                            } else if (this.walkPhase == 4) {
                                this.walkPhase = 1;
                            }
                            walking = false;
                            return;
                        }
                        return;
                    }
                    // moveDir 2 goes left and up on screen. player.moveLeft() fires on the 1 → 4 or
                    // 2 → 3 flip.
                    this.mapOffsetX += 4;
                    this.mapOffsetY += 2;
                    if ((this.mapOffsetX - 120) % 8 == 0) {
                        this.stepCount++;
                    }
                    if ((this.mapOffsetX - 120) % 20 == 0) {
                        if (this.walkPhase == 1) {
                            this.walkPhase = 4;
                            player.moveLeft();
                        } else if (this.walkPhase == 2) {
                            this.walkPhase = 3;
                            player.moveLeft();
                        } else if (this.walkPhase == 3) {
                            this.walkPhase = 2;
                        } else if (this.walkPhase == 4) {
                            this.walkPhase = 1;
                        }
                        if (!moving) {
                            walking = false;
                            return;
                        }
                        return;
                    }
                    return;
                    
                case 3:
                    // Right is tested against col + 1 in phases 3 and 4.
                    if (this.walkPhase != 1 && this.walkPhase != 2 && !player.isWalkable(player.row, player.col + 1)) {
                        player.moveRight();
                        return;
                    }
                    // Starting a rightward step also bumps stepCount, which the other directions
                    // do not do.
                    if (!walking) {
                        this.stepCount++;
                        walking = true;
                    }
                    // The sprite moves right and down in phases 1 and 2 while x < 124 and y < 123.
                    if ((this.walkPhase == 1 || this.walkPhase == 2) && this.spriteX < 124 && this.spriteY < 123) {
                        this.spriteX += 4;
                        this.spriteY += 2;
                        if ((124 - this.spriteX) % 8 == 0) {
                            this.stepCount++;
                        }
                        if ((124 - this.spriteX) % 20 == 0) {
                            if (this.walkPhase == 1) {
                                this.walkPhase = 4;
                            } else if (this.walkPhase == 2) {
                                this.walkPhase = 3;
                            }
                            walking = false;
                            return;
                        }
                        return;
                    }
                    // The map scroll for moveDir 3 moves the view left and up. moveRight fires on
                    // the 3 → 2 or 4 → 1 flip.
                    this.mapOffsetX -= 4;
                    this.mapOffsetY -= 2;
                    if ((this.mapOffsetX - 120) % 8 == 0) {
                        this.stepCount++;
                    }
                    if ((this.mapOffsetX - 120) % 20 == 0) {
                        if (this.walkPhase == 1) {
                            this.walkPhase = 4;
                        } else if (this.walkPhase == 2) {
                            this.walkPhase = 3;
                        } else if (this.walkPhase == 3) {
                            this.walkPhase = 2;
                            player.moveRight();
                        } else if (this.walkPhase == 4) {
                            this.walkPhase = 1;
                            player.moveRight();
                        }
                        if (!moving) {
                            walking = false;
                            return;
                        }
                        return;
                    }
                    return;
                     
                default:
                    return;
                    
            }
            
          } else if (this.touchX > 0 && this.touchY < 234) {
            if (this.touchX < this.spriteX) {
                if (this.touchY < this.spriteY + 45) {
                    this.moveDir = 2;
                    moving = true;
                } else if (this.touchY > this.spriteY + 45) {
                    this.moveDir = 1;
                    moving = true;
                }
            } else if (this.touchX > this.spriteX + 34) {
                if (this.touchY < this.spriteY + 45) {
                    this.moveDir = 0;
                    moving = true;
                } else if (this.touchY > this.spriteY + 45) {
                    this.moveDir = 3;
                    moving = true;
                }
            }
            // The touch is consumed here. onPointerDragged keeps refreshing touchX and touchY in
            // state 18, so holding a drag keeps steering.
            this.touchX = -1;
            this.touchY = -1;
        }
        
    }

    public void onPointerDragged(int x, int y) {
        // Drags update the touch only during exploration.
        if (GameConfig.state == 18) {
            this.touchX = x;
            this.touchY = y;
        }
    }

    public void onPointerPressed(int x, int y) {
        // Presses are stored in any state. Whichever renderer or updater runs next for that state
        // reads and clears them.
        this.touchX = x;
        this.touchY = y;
    }

    public void onPointerReleased(int x, int y) {
        // Releasing cancels any unread touch and the held direction.
        this.touchX = -1;
        this.touchY = -1;
        if (moving) {
            moving = false;
        }
    }

    public void unload() {
       // Resets the walking state, drops player and replaces the per-floor image arrays so that
       // their images can be collected.
       this.moveDir = 0;
        walking = false;
        this.menuCursor = 0;
        this.player = null;
        tileImages[4] = new Image[4];
        tileImages[1] = new Image[4];
        tileImages[3] = new Image[5];
        tileImages[2] = new Image[5];
        tileImages[0] = new Image[5];
       tileImages[5] = new Image[1];
        wallImages = new Image[2];
       doorImages = new Image[6];
        monsterImages = new Image[30][2][2];
        // This only asks the VM to collect.
        System.gc();
    }

    /**
     * Nulls the shared images. tileImages must be recreated before startLevel or unload runs again.
     */
    public static final void releaseImages() {
        digitImages=null;
        barImage = null;
        tileImages = null;
        monsterImages = null;
        doorImages = null;
        shadowImages = null;
        npcImages = null;
        keyImages = null;
        wallImages = null;
        keyIcons = null;
        panelImage = null;
        battleImages = null;
        scrollArrow = null;
    }
    // 保存
    private final void saveRecord() {
        // Calls SaveStore.syncSlot with true for saveSlot, then clears saveConfirmed so that the
        // save screen answers keys again.
        new SaveStore().syncSlot(true, this.saveSlot);
        if (this.saveConfirmed) {
            this.saveConfirmed = false;
        }
    }

    // 场景切换更新
    private final void updateTransition() {
        // Fade for states 6, 7 and 8: fadeProgress climbs 3, 6, … 36 over 12 updates, then falls
        // 33 … 0 over 11. On reaching 0 the fade ends with stateTimer 100, and only after that
        // does a battle start updating.
        if (this.stateTimer < 90) {
            this.fadeProgress += this.fadeStep;
            if (this.fadeProgress > 33) {
                this.fadeStep = -3;
            }
            if (this.fadeProgress == 0) {
                this.fadeStep = 3;
                this.fadeProgress = 0;
                this.stateTimer = 100;
                return;
            }
            return;
        } else if (GameConfig.state == 7) {
            updateBattle();
        }
    }

    public void update() {
        // kingDefeated is checked on every update, before the state switch.
        if (player.kingDefeated) {
            if (GameMidlet.soundOn) {
                this.canvas.soundManager.stopTrack((byte) 1);
            }
            GameConfig.state = 15;
            this.battleState = 0;
            this.monsterDead = false;
            this.stateTimer = 0;
            this.canvas.openTitleScreen();
        }
        // State 1 stops the music if sound is on and opens the title without advancing the
        // counters.
        if (GameConfig.state == 1) {
            if (GameMidlet.soundOn) {
                this.canvas.soundManager.stopTrack((byte) 1);
            }
            this.canvas.openTitleScreen();
            return;
        }
        // The animation clocks run in every other state, including the pause menu.
        frameCounter++;
        if (frameCounter % 6 == 0) {
            this.attackFrame++;
        }
        if (frameCounter % 4 == 0) {
            this.blink = (this.blink + 1) % 2;
        }
        // States 6, 7 and 8 share updateTransition. States with no case here, such as 9, 12 and 19
        // to 25, get no per-update work.
        switch (GameConfig.state) {
            case 6:
            case 7:
            case 8:
                updateTransition();
                return;
            case 11:
                updateLevelSelect();
                return;
            // State 13 loads a record: a full enter(), the record read, its floor entered, then
            // exploration.
            case 13:
                enter();
                loadRecord();
                startLevel();
               GameConfig.state = 18;
                return;
            case 14:
                // The save happens one update after confirm.
                if (this.saveConfirmed) {
                    saveRecord();
                   GameConfig.state = 18;
               }
               return;
            case 18:
                updateFloorChange();
               return;

        }
    }

    private final void updateFloorChange() {
        // A floor change closes the bars, swaps in the new floor with startLevel at the peak while
        // the floor number is shown, then opens them again. At 0 the change ends and any held
        // direction is dropped.
        if (player.floorChanged) {
            walking = false;
            this.fadeProgress += this.fadeStep;
            // 36 is the only value above 33 that fadeProgress reaches, so startLevel runs once per
            // change.
            if (this.fadeProgress > 33) {
                this.fadeStep = -3;
               startLevel();
            }
            if (this.fadeProgress == 0) {
                player.floorChanged = false;
                moving = false;
                this.fadeStep = 3;
               this.fadeProgress = 0;
            }
        } else if (walking || moving || this.touchX > 0) {
            updateMovement();
        }
    }

    private final void updateLevelSelect() {
        if (this.levelSelected) {
            this.levelSelected = false;
            // descending is set when the target floor is below the current one. A level above
            // maxFloor is ignored and the screen stays open, with levelSelected already cleared.
            if (player.floor <= this.levelCursor) {
                player.descending = false;
            } else {
                player.descending = true;
            }
            if (player.maxFloor >= this.levelCursor) {
                player.floor = this.levelCursor;
                player.floorChanged = true;
                startLevel();
                GameConfig.state = 18;
            }
        }
    }
}
