/*
 * Runs the title flow on a 240 by 320 screen, first loading assets and then showing menu screens.
 * Until imagesLoaded reports true, each paint fills one group of GameScreen's static images. Then
 * each paint reads one map into MapData.floors, and input is ignored until all 22 maps are read.
 * After that, GameConfig.state picks both the paint branch and the key handler. Pointer presses
 * are only stored; the render methods hit-test them during paint, send them into the same key
 * handlers, and reset them to -1. Text screens fill the shared GameConfig.messages before changing
 * state, and drawScrollingText scrolls and fades those lines.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title-flow screen. Each paint call does one step of work: first one image group, then one map,
 * then the screen picked by GameConfig.state.
 */
public final class GameMenu implements Screen {
   /**
    * Number of maps read so far, from 0 to 22. enter resets it and paint advances it, and
    * onKeyPressed ignores every key until it reaches 22.
    */
   byte initStep;
   /**
    * Frames spent loading images. It sets the width of the image bar and limits the screen clear
    * to the first frame; enter does not reset it.
    */
   byte loadProgress;
   GameCanvas owner;
   /**
    * Position of the last pointer press; -1 in both fields means no press is pending.
    */
   int pointerX;
   int pointerY;
   /**
    * Shared single instance, created by the first getInstance call.
    */
   private static GameMenu instance = null;
   static Image titleImage;
   static Image menuImage;
   static Image panelImage;
   static Image spareImage;
   static Image logoImage;
   int scrollY;
   /**
    * Grey level from 0 to 255 for each message line, with room for 50 lines; a new array restarts
    * every fade.
    */
   int[] lineAlpha;
   int startY;
   /**
    * Highlighted main-menu row, from 0 to 5, wrapping at both ends.
    */
   byte selection = 0;
   /**
    * Save slot shown on the record screen, from 0 to 2; it is displayed as recordIndex + 1.
    */
   byte recordIndex = 0;
   /**
    * How many message lines have started scrolling; it grows by one for every 20 px of scroll.
    */
   int visibleLines = 0;
   int counter = 0;
   /**
    * Set when the text has run out, a key is pressed or the screen is tapped; the render methods
    * then run the transition instead of scrolling.
    */
   boolean scrollDone = false;
   /**
    * Set when a save slot is confirmed. While true, record-screen keys and arrow taps are ignored
    * until update finishes the read.
    */
   boolean reading = false;
   /**
    * Set by renderRecordScreen after it draws the waiting message; update starts the load only
    * once this is true.
    */
   boolean readPending = false;

   public GameMenu(GameCanvas canvas) {
      this.owner = canvas;
   }

   /**
    * Later calls return the existing instance and ignore their canvas argument.
    */
   public static GameMenu getInstance(GameCanvas canvas) {
      if(instance == null) {
         instance = new GameMenu(canvas);
      }

      return instance;
   }

   /**
    * Prepares a fresh pass: the scroll restarts at the screen bottom and initStep 0 makes paint
    * read all 22 maps again. Images are kept, because imagesLoaded skips any slot that is already
    * filled.
    */
   public final void enter() {
      this.lineAlpha = new int[50];
      this.scrollY = 320;
      this.visibleLines = 0;
      this.startY = 120;
      this.initStep = 0;
      this.pointerX = -1;
      this.pointerY = -1;
   }

   private final void showContactInfo() {
      // The list is emptied first because drawScrollingText reads the lines by index starting at
      // 0.
      if(!GameConfig.messages.isEmpty()) {
         GameConfig.messages.removeAllElements();
      }

      // Each splitText call adds one source string to the shared messages list, which
      // drawScrollingText later shows line by line.
      GameCanvas.splitText(GameConfig.messages, "服务提供商：");
      GameCanvas.splitText(GameConfig.messages, "示例工作室");
      GameCanvas.splitText(GameConfig.messages, "客服电话：");
      GameCanvas.splitText(GameConfig.messages, "000-00000000");
      GameCanvas.splitText(GameConfig.messages, "客服邮箱：");
      GameCanvas.splitText(GameConfig.messages, "service@studio.example");
   }

   private final void showEnding() {
      if(!GameConfig.messages.isEmpty()) {
         GameConfig.messages.removeAllElements();
      }

      GameCanvas.splitText(GameConfig.messages, "勇士...使命未尽...再战吧!");
   }

   private final void showControls() {
      if(!GameConfig.messages.isEmpty()) {
         GameConfig.messages.removeAllElements();
      }

      GameCanvas.splitText(GameConfig.messages, "导航键：");
      GameCanvas.splitText(GameConfig.messages, "上下左右分别控制角色向四个方向移动。");
      GameCanvas.splitText(GameConfig.messages, "左/右软键：");
      GameCanvas.splitText(GameConfig.messages, "游戏中弹出/退出菜单。在菜单中，上下键为移动光标；确认键为选择光标所在的菜单指令。");
      GameCanvas.splitText(GameConfig.messages, "数字键：");
      GameCanvas.splitText(GameConfig.messages, "１键查看怪物属性；3键可以在各层之间自由移动；(以上两功能均为取得相应道具后才能使用)");
      GameCanvas.splitText(GameConfig.messages, "5键等同于确认键。");
      GameCanvas.splitText(GameConfig.messages, "*号键：查看自身属性。");
   }

   public final void loadMap(byte id) {
      byte col = 0;
      // Each map file holds 11 * 11 = 121 bytes, one per tile, read row by row into
      // MapData.floors[id].
      InputStream inputStream = this.getClass().getResourceAsStream(new StringBuffer("/res/map/").append(id).append(".dat").toString());

      try {
         for(byte row = 0; row < 11; row++) {
            for(col = 0; col < 11; col++) {
               // A short file does not throw here: read returns -1 at end of stream, so missing
               // tiles are stored as (byte) -1.
               MapData.floors[id][row][col] = (byte)inputStream.read();
            }
         }

         inputStream.close();
      } catch (IOException ex) {
         // On an IOException the error is logged, and tiles not yet read keep their earlier
         // values.
         System.out.println(new StringBuffer().append("Loading map error").append(ex).toString());
      }
   }

   private final void showStory() {
      if(!GameConfig.messages.isEmpty()) {
         GameConfig.messages.removeAllElements();
      }

      GameCanvas.splitText(GameConfig.messages, "　　骑士坐在小木舟上默默虔诚的祈祷，海风吹舞着欢快的气息，但是骑士的心情却是沉重的。");
      GameCanvas.splitText(GameConfig.messages, "　　当恶魔的大头领额尼尔格斯重新苏醒在达克伦的布莱克岛上时，达克伦的大陆居民都知道厄运即将到来。国王坚决的抵抗触怒了大头领额尼尔格斯，美丽善良的公主被恶魔使用魔法囚禁于布莱克岛上，以此来要挟国王的军队放弃抵抗。即使达不到目的，也能让国王阵脚大乱。");
      GameCanvas.splitText(GameConfig.messages, "　　当国王的军队投鼠忌器之时，年轻的骑士艾何迪，公主青梅竹马的恋人毅然的独自踏上异常凶险的拯救之路。");
      GameCanvas.splitText(GameConfig.messages, "　　注视着自己的爱将，国王久经风霜的脸上充满着信任，坚定和期盼。骑士艾何迪庄重的行了一个骑士团的礼节。");
      GameCanvas.splitText(GameConfig.messages, "　　“荣誉在吾心!!!”");
      GameCanvas.splitText(GameConfig.messages, "　　骑士终于看到了布莱克岛的海岸，骑士耸立船头，海风扬起骑士的斗篷，夕阳西下，海水红磷湛湛，血样的红。。。");
   }

   /**
    * States with no handler, and every key before initStep reaches 22, are ignored. In state 15
    * any key returns to the main menu.
    */
   public final void onKeyPressed(int key) {
      if(this.initStep >= 22) {
         switch(GameConfig.state) {
         case 1:
            this.handleMainMenuKey(key);
            break;
         case 2:
            this.handleStoryKey(key);
            break;
         case 3:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 14:
         case 17:
         default:
            break;
         case 4:
            this.handleHelpDismiss(key);
            break;
         case 5:
            this.handleContactDismiss(key);
            break;
         case 13:
            if(!this.reading) {
               this.handleRecordKey(key);
            }
            break;
         case 15:
            GameConfig.state = 1;
            break;
         case 16:
            this.handleSettingsKey(key);
         }
      }

   }

   /**
    * Confirm-type codes, including 53 (Canvas KEY_NUM5), end the contact text. renderTextScreen
    * then plays the transition and returns to state 1.
    */
   private final void handleContactDismiss(int key) {
      switch(key) {
      case -21:
      case -20:
      case -8:
      case -6:
      case -5:
      case 53:
         this.scrollDone = true;
         return;
      default:
      }
   }

   /**
    * States 4 and 5 share renderTextScreen, so this handler and the contact handler dismiss their
    * text the same way.
    */
   private final void handleHelpDismiss(int key) {
      switch(key) {
      case -21:
      case -20:
      case -8:
      case -6:
      case -5:
      case 53:
         this.scrollDone = true;
      default:
      }
   }

   /**
    * Back codes return to the menu. Confirm stores the slot in GameConfig.recordSlot and sets
    * reading. Right-type codes (5, 54, -4) and left-type codes (2, 52, -3) step the slot with
    * wrap-around; for example, slot 2 plus one gives 3, which wraps to 0.
    */
   private final void handleRecordKey(int key) {
      switch(key) {
      case -22:
      case -9:
      case -7:
         GameConfig.state = 1;
         break;
      case -21:
      case -20:
      case -8:
      case -6:
      case -5:
      case 53:
         GameConfig.recordSlot = this.recordIndex;
         this.reading = true;
         break;
      case -4:
      case 5:
      case 54:
         ++this.recordIndex;
         if(this.recordIndex > 2) {
            this.recordIndex = 0;
         }
         break;
      case -3:
      case 2:
      case 52:
         --this.recordIndex;
         if(this.recordIndex < 0) {
            this.recordIndex = 2;
         }
      }

   }

   /**
    * On confirm, the selected row picks the next state: 0 is the story (2), 1 the record screen
    * (13), 2 settings (16), 3 controls (4), 4 contact (5) and 5 exit (10, carried out by update).
    * Text is filled before the state changes, so the new screen's first frame already has its
    * lines.
    */
   private final void handleMainMenuKey(int key) {
      switch(key) {
      case -21:
      case -20:
      case -8:
      case -6:
      case -5:
      case 53:
         switch(this.selection) {
         case 0:
            this.showStory();
            GameConfig.state = 2;
            return;
         case 1:
            GameConfig.state = 13;
            return;
         case 2:
            GameConfig.state = 16;
            return;
         case 3:
            this.showControls();
            GameConfig.state = 4;
            return;
         case 4:
            this.showContactInfo();
            GameConfig.state = 5;
            return;
         case 5:
            GameConfig.state = 10;
            return;
         default:
         }
         break;
      case -2:
      case 6:
      case 56:
         // 56 is KEY_NUM8 and 50 is KEY_NUM2; the value 6 and the value 1 equal Canvas DOWN and
         // UP. Stepping down from row 5 gives 6, which wraps to 0.
         ++this.selection;
         if(this.selection > 5) {
            this.selection = 0;
         }
         break;
      case -1:
      case 1:
      case 50:
         --this.selection;
         if(this.selection < 0) {
            this.selection = 5;
         }
      }

   }

   /**
    * Any key ends the story scroll; renderStory then plays the transition and opens the play
    * screen.
    */
   private final void handleStoryKey(int key) {
      this.scrollDone = true;
   }

   /**
    * Unlike the record screen, -21 and -8 go back here. Every other listed code toggles sound,
    * starting or stopping track 0 to match the new setting.
    */
   private final void handleSettingsKey(int key) {
      switch(key) {
      case -22:
      case -21:
      case -9:
      case -8:
      case -7:
      case -6:
         GameConfig.state = 1;
         return;
      case -20:
      case -5:
      case -4:
      case -3:
      case 2:
      case 5:
      case 52:
      case 53:
      case 54:
         GameMidlet.soundOn = !GameMidlet.soundOn;
         if(GameMidlet.soundOn) {
            this.owner.soundManager.playTrack((byte)0);
         } else {
            this.owner.soundManager.stopTrack((byte)0);
         }
      default:
      }
   }

   public final void onKeyReleased(int key) {
   }

   // Loads one group of images per call; returns true once every group is loaded.
   private final boolean imagesLoaded() {
      byte i = 0;
      // Each branch is guarded by a slot that it fills itself, so the order of the chain fixes the
      // load order. If the first image fails, its slot stays null and the same branch runs again
      // next frame. Branches that allocate their array before the try move on even when an image
      // fails.
      if(GameScreen.shadowImages[1] == null) {
         try {
            GameScreen.shadowImages[1] = Image.createImage("/img/elem/0.png");
         } catch (IOException ex) {
         }
      } else if(GameScreen.floorTiles[0] == null) {
         try {
            GameScreen.floorTiles[0] = new Image[2];
            GameScreen.floorTiles[0][0] = Image.createImage("/img/men/r141.png");
            GameScreen.floorTiles[0][1] = Image.createImage("/img/men/r142.png");
         } catch (IOException ex) {
         }
      } else if(GameScreen.floorTiles[1] == null) {
         GameScreen.floorTiles[1] = new Image[2];

         try {
            GameScreen.floorTiles[1][0] = Image.createImage("/img/men/r171.png");
            GameScreen.floorTiles[1][1] = Image.createImage("/img/men/r172.png");
         } catch (IOException ex) {
         }
      } else if(GameScreen.keyImages[0] == null) {
         GameScreen.keyImages[0] = new Image[2];

         try {
            GameScreen.keyImages[0][0] = Image.createImage("/img/men/r31.png");
            GameScreen.keyImages[0][1] = Image.createImage("/img/men/r33.png");
         } catch (IOException ex) {
         }
      } else if(GameScreen.keyImages[1] == null) {
         try {
            GameScreen.keyImages[1] = new Image[4];
            GameScreen.keyImages[1][0] = Image.createImage("/img/men/21.png");
            GameScreen.keyImages[1][1] = Image.createImage("/img/men/22.png");
            GameScreen.keyImages[1][2] = Image.createImage("/img/men/23.png");
            GameScreen.keyImages[1][3] = Image.createImage("/img/men/24.png");
         } catch (IOException ex) {
         }
      } else if(GameScreen.hudImages[0] == null) {
         try {
            // hudImages[1] is loaded together with hudImages[0]. The next branch only checks it.
            GameScreen.hudImages[0] = Image.createImage("/img/b.png");
            GameScreen.hudImages[1] = Image.createImage("/img/c.png");
         } catch (IOException ex) {
         }
      } else if(GameScreen.hudImages[1] == null) {
         ;
      } else if(GameScreen.npcImages[0] == null) {
         // Entries are filled from index 3 down to 0, so npcImages[0], the guard of this branch,
         // is set last, and all four are loaded in one frame.
         for(i = 3; i >= 0; --i) {
            GameScreen.npcImages[i] = this.owner.loadImage(GameScreen.npcImages[i], i == 3, i == 0, "ro");
         }
      } else if(GameScreen.panelImage == null) {
         try {
            GameScreen.panelImage = Image.createImage("/img/19.png");
            GameScreen.barImage = Image.createImage("/img/18.png");
            GameScreen.keyIcons = Image.createImage("/img/15.png");
            GameScreen.digitImages = Image.createImage("/img/digits.png");
            GameScreen.scrollArrow = Image.createImage("/img/scroll.png");
            // This is GameMenu's own panelImage, used as the backdrop of the text, record and
            // settings screens. It differs from GameScreen.panelImage, which guards this branch.
            panelImage = Image.createImage("/img/panel.png");
         } catch (IOException ex) {
         }
      } else if(GameScreen.battleImages[0] == null) {
         GameScreen.battleImages[0] = new Image[12];

         try {
            // File numbers run from 1 to 12 for indices 0 to 11.
            for(int n = 0; n < 12; ++n) {
               GameScreen.battleImages[0][n] = Image.createImage(new StringBuffer().append("/img/ppp").append(n + 1).append(".png").toString());
            }
         } catch (IOException ex) {
         }
      } else if(GameScreen.battleImages[1] == null) {
         GameScreen.battleImages[1] = new Image[4];

         try {
            GameScreen.battleImages[1][0] = Image.createImage("/img/pfff1.png");
            GameScreen.battleImages[1][1] = Image.createImage("/img/pfff2.png");
            GameScreen.battleImages[1][2] = Image.createImage("/img/pfff3.png");
            GameScreen.battleImages[1][3] = Image.createImage("/img/pfff4.png");
         } catch (IOException ex) {
         }
      } else if(GameScreen.battleImages[2] == null) {
         // battleImages[3], shadowImages[0] and arrowImage have no guard of their own and are
         // filled only by this branch.
         GameScreen.battleImages[2] = new Image[2];

         try {
            GameScreen.battleImages[2][0] = Image.createImage("/img/fff1.png");
            GameScreen.battleImages[2][1] = Image.createImage("/img/fff2.png");
            GameScreen.battleImages[3] = new Image[1];
            GameScreen.battleImages[3][0] = Image.createImage("/img/bl.png");
            GameScreen.shadowImages[0] = Image.createImage("/img/py.png");
            GameScreen.arrowImage = Image.createImage("/img/button.png");
         } catch (IOException ex) {
         }
      } else if(GameScreen.battleImages[4] == null) {
         GameScreen.battleImages[4] = new Image[5];

         try {
            GameScreen.battleImages[4][0] = Image.createImage("/img/bomb1.png");
            GameScreen.battleImages[4][1] = Image.createImage("/img/bomb2.png");
            GameScreen.battleImages[4][2] = Image.createImage("/img/bomb3.png");
            GameScreen.battleImages[4][3] = Image.createImage("/img/bomb4.png");
            GameScreen.battleImages[4][4] = Image.createImage("/img/bomb5.png");
         } catch (IOException ex) {
         }
      } else {
         // Reached only once battleImages[4] is set, which needs every earlier guard to be set as
         // well.
         return true;
      }

      return false;
   }

   public void paint(Graphics g) {
      if(!this.imagesLoaded()) {
         // The bar grows by 118 / 19 of its inner width per frame; the first frame gives 1 * 118 /
         // 19 = 6 px. Only that first frame clears the screen and draws the outline.
         ++this.loadProgress;
         if(this.loadProgress < 2) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16711680);
            g.drawRoundRect(60, 240, 120, 5, 2, 2);
         }

         g.setColor(16777215);
         g.fillRoundRect(61, 241, this.loadProgress * 118 / 19, 3, 2, 2);
         g.drawString("装载图片", 120, 213, Graphics.HCENTER | Graphics.BASELINE);
      } else if(this.initStep < 22) {
         // One map is read per frame, ids 0 to 21, and keys stay ignored until all 22 are in
         // MapData.floors.
         this.loadMap(this.initStep);
         // After the last map, id 21, one tile of floor 1 (row 10, column 5) is set to 0, and the
         // title music starts if sound is on.
         if(this.initStep == 21) {
            MapData.floors[1][10][5] = 0;
            if(GameMidlet.soundOn) {
               this.owner.soundManager.playTrack((byte)0);
            }
         }

         ++this.initStep;
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16711680);
         g.drawRoundRect(60, 240, 120, 5, 2, 2);
         g.setColor(16777215);
         // A full white bar is drawn first, and the grey progress bar is drawn over it.
         g.fillRoundRect(61, 241, 118, 3, 2, 2);
         g.setColor(11184810);
         // The bar width is initStep / 22 of the 118 px inner width. After the eleventh map
         // initStep is 11, giving 11 * 118 / 22 = 59 px.
         g.fillRoundRect(61, 241, this.initStep * 118 / 22, 3, 2, 2);
         g.drawString("初始化...", 120, 213, Graphics.HCENTER | Graphics.BASELINE);
      } else {
         switch(GameConfig.state) {
         case 1:
            // Nothing is drawn for state 1 while either image is null.
            if(titleImage != null && menuImage != null) {
               this.renderMainMenu(g);
            }
            break;
         case 2:
            this.renderStory(g);
            break;
         case 3:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 14:
         case 17:
         default:
            break;
         case 4:
         case 5:
            this.renderTextScreen(g);
            break;
         case 13:
            this.renderRecordScreen(g);
            break;
         case 15:
            this.renderCredits(g);
            break;
         case 16:
            this.renderSettings(g);
         }
      }

   }

   /**
    * Scrolls until scrollDone is set, then calls drawTransition each frame until it returns true.
    * At that point the scroll state and fades are reset so the next text starts fresh, and the
    * state goes back to the menu.
    */
   private final void renderTextScreen(Graphics g) {
      if(!this.scrollDone) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         this.drawScrollingText(g);
         // Any tap at positive coordinates counts as a dismiss.
         if(this.pointerX > 0 && this.pointerY > 0) {
            this.pointerX = -1;
            this.pointerY = -1;
            this.scrollDone = true;
         }
      } else if(GameCanvas.drawTransition(g, false)) {
         this.scrollDone = false;
         this.lineAlpha = new int[50];
         this.scrollY = 320;
         this.visibleLines = 0;
         GameConfig.state = 1;
      }

   }

   /**
    * Only advances and draws the text; update and onKeyPressed are what move state 15 on.
    */
   private final void renderCredits(Graphics g) {
      this.drawScrollingText(g);
   }

   /**
    * Tap zones: the arrows at y 130 to 160 (x 10 to 30 and x 210 to 230) act as keys 52 and 54.
    * The bottom labels at y 295 to 315 act as confirm (53) and back (-22). A timestamp of 0 marks
    * an empty slot.
    */
   private final void renderRecordScreen(Graphics g) {
      g.setColor(3355443);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(panelImage, 0, 0, 0);
      this.drawFrame(g, 0, 70, 239, 40);
      g.setColor(13672769);
      g.drawString("读取进度", 120, 95, Graphics.HCENTER | Graphics.BASELINE);
      this.drawFrame(g, 0, 111, 239, 186);
      g.drawString("<<", 20, 150, Graphics.HCENTER | Graphics.BASELINE);
      g.drawString(">>", 220, 150, Graphics.HCENTER | Graphics.BASELINE);
      if(!this.reading && this.pointerY > 130 && this.pointerY < 160) {
         if(this.pointerX > 10 && this.pointerX < 30) {
            this.handleRecordKey(52);
         } else if(this.pointerX > 210 && this.pointerX < 230) {
            this.handleRecordKey(54);
         }

         this.pointerX = -1;
         this.pointerY = -1;
      }

      g.setColor(16777215);
      g.drawString(new StringBuffer().append("记录").append(this.recordIndex + 1).toString(), 120, 150, Graphics.HCENTER | Graphics.BASELINE);
      if(SaveStore.timestamps[this.recordIndex] == 0L) {
         g.drawString("空", 120, 170, Graphics.HCENTER | Graphics.BASELINE);
      } else {
         g.drawString(this.owner.formatDate(SaveStore.timestamps[this.recordIndex]), 120, 170, Graphics.HCENTER | Graphics.BASELINE);
      }

      // The waiting message is drawn at the date's position. readPending is set only after this
      // draw, which tells update the message has been shown.
      if(this.reading) {
         g.setColor(13672769);
         g.drawString("正在读取,请稍候...", 120, 170, Graphics.HCENTER | Graphics.BASELINE);
         this.readPending = true;
      }

      g.setColor(13672769);
      g.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BASELINE);
      g.drawString("确定", 5, 315, Graphics.LEFT | Graphics.BASELINE);
      if(this.pointerY > 295 && this.pointerY < 315) {
         if(this.pointerX > 5 && this.pointerX < 35) {
            this.handleRecordKey(53);
         } else if(this.pointerX > 205 && this.pointerX < 235) {
            this.handleRecordKey(-22);
         }

         this.pointerX = -1;
         this.pointerY = -1;
      }

   }

   /**
    * The full 58 by 96 menu is drawn as frame 0. The selected 16 px row at 160 + selection * 16 is
    * drawn again using frame selection * 2 + 1.
    */
   private final void renderMainMenu(Graphics g) {
      g.drawImage(titleImage, 0, 0, 0);
      GameCanvas.drawFrame(g, menuImage, 91, 160, 58, 96, 0);
      GameCanvas.drawFrame(g, menuImage, 91, 160 + this.selection * 16, 58, 16, this.selection * 2 + 1);
      if(this.pointerX > 91 && this.pointerX < 149 && this.pointerY > 160 && this.pointerY < 256) {
         // Row is (y - 160) / 16; for example, y 200 gives 40 >> 4 = 2. Tapping the selected row
         // confirms it, and tapping any other row selects it.
         int row = this.pointerY - 160 >> 4;
         if(row == this.selection) {
            this.handleMainMenuKey(53);
         } else {
            this.selection = (byte)row;
         }

         this.pointerX = -1;
         this.pointerY = -1;
      }

   }

   /**
    * Same scrolling as renderTextScreen. After the transition it empties the messages, stops and
    * releases track 0 if sound is on, sets state 18 and opens the play screen.
    */
   private final void renderStory(Graphics g) {
      if(!this.scrollDone) {
         g.setColor(2236962);
         g.fillRect(0, 0, 240, 320);
         this.drawScrollingText(g);
         if(this.pointerX > 0 && this.pointerY > 0) {
            this.pointerX = -1;
            this.pointerY = -1;
            this.scrollDone = true;
         }
      } else if(GameCanvas.drawTransition(g, false)) {
         this.scrollDone = false;
         g.setColor(16776960);
         g.drawString("加载资源...", 120, 160, Graphics.HCENTER | Graphics.BASELINE);
         if(!GameConfig.messages.isEmpty()) {
            GameConfig.messages.removeAllElements();
         }

         if(GameMidlet.soundOn) {
            this.owner.soundManager.stopTrack((byte)0);
            this.owner.soundManager.releasePlayer((byte)0);
         }

         GameConfig.state = 18;
         this.owner.openPlayScreen();
      }

   }

   /**
    * Line i has its baseline at scrollY + i * 20. Each time scrollY reaches a multiple of 20, one
    * more line appears; the first appears at scrollY 300, which puts each new line at y 300.
    */
   private final void drawScrollingText(Graphics g) {
      g.drawImage(panelImage, 0, 0, 0);
      --this.scrollY;
      if(this.scrollY % 20 == 0 && this.visibleLines < GameConfig.messages.size()) {
         ++this.visibleLines;
      }

      // The text ends when the last visible line rises above y 0. With no messages, visibleLines
      // stays 0, so the scroll ends once scrollY drops below 20.
      if(this.scrollY + (this.visibleLines - 1) * 20 < 0) {
         this.scrollDone = true;
      }

      for(int i = 0; i < this.visibleLines; ++i) {
         // A line brightens by 10 per frame while below y 166, clamped at 255; from 0 that takes
         // 26 frames. It darkens while above y 100 and is drawn only while below y 80.
         if(this.scrollY + i * 20 > 166 && this.lineAlpha[i] < 255) {
            this.lineAlpha[i] += 10;
            if(this.lineAlpha[i] > 255) {
               this.lineAlpha[i] = 255;
            }
         }

         if(this.scrollY + i * 20 < 100 && this.lineAlpha[i] > 0) {
            this.lineAlpha[i] -= 10;
            if(this.lineAlpha[i] < 0) {
               this.lineAlpha[i] = 0;
            }
         }

         if(this.scrollY + i * 20 > 80) {
            // Equal red, green and blue values give a grey that follows the fade level.
            g.setColor(this.lineAlpha[i], this.lineAlpha[i], this.lineAlpha[i]);
            g.drawString((String)GameConfig.messages.elementAt(i), 120, this.scrollY + i * 20, Graphics.HCENTER | Graphics.BASELINE);
         }
      }

   }

   /**
    * Draws a box with a black outline, two inner rings in colour 13672769, a black inner ring and
    * fill, and an 8 by 8 square in each corner.
    */
   private final void drawFrame(Graphics g, int x, int y, int width, int height) {
      g.setColor(0);
      g.drawRect(x, y, width, height);
      g.setColor(13672769);
      g.drawRect(x + 1, y + 1, width - 2, height - 2);
      g.drawRect(x + 2, y + 2, width - 4, height - 4);
      g.setColor(0);
      g.drawRect(x + 3, y + 3, width - 6, height - 6);
      g.fillRect(x + 4, y + 4, width - 6, height - 6);
      g.setColor(13672769);
      g.drawRect(x + 1, y + 1, 8, 8);
      g.drawRect(x + width - 9, y + 1, 8, 8);
      g.drawRect(x + 1, y + height - 9, 8, 8);
      g.drawRect(x + width - 9, y + height - 9, 8, 8);
   }

   /**
    * Uses the same layout and tap zones as the record screen. The arrows and confirm all toggle
    * sound, and the label shows the current setting.
    */
   private final void renderSettings(Graphics g) {
      g.setColor(3355443);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(panelImage, 0, 0, 0);
      this.drawFrame(g, 0, 70, 239, 40);
      g.setColor(13672769);
      g.drawString("声音设置", 120, 95, Graphics.HCENTER | Graphics.BASELINE);
      this.drawFrame(g, 0, 111, 239, 186);
      g.drawString("<<", 20, 150, Graphics.HCENTER | Graphics.BASELINE);
      g.drawString(">>", 220, 150, Graphics.HCENTER | Graphics.BASELINE);
      if(!this.reading && this.pointerY > 130 && this.pointerY < 160) {
         if(this.pointerX > 10 && this.pointerX < 30) {
            this.handleSettingsKey(52);
         } else if(this.pointerX > 210 && this.pointerX < 230) {
            this.handleSettingsKey(54);
         }

         this.pointerX = -1;
         this.pointerY = -1;
      }

      g.setColor(16777215);
      g.drawString(GameMidlet.soundOn?"打开":"关闭", 120, 150, Graphics.HCENTER | Graphics.BASELINE);
      g.setColor(13672769);
      g.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BASELINE);
      g.drawString("确定", 5, 315, Graphics.LEFT | Graphics.BASELINE);
      if(this.pointerY > 295 && this.pointerY < 315) {
         if(this.pointerX > 5 && this.pointerX < 35) {
            this.handleSettingsKey(53);
         } else if(this.pointerX > 205 && this.pointerX < 235) {
            this.handleSettingsKey(-22);
         }

         this.pointerX = -1;
         this.pointerY = -1;
      }

   }

   public void onPointerDragged(int x, int y) {
   }

   /**
    * The press is only stored; the current screen acts on it at its next paint.
    */
   public void onPointerPressed(int x, int y) {
      this.pointerX = x;
      this.pointerY = y;
   }

   /**
    * A press released before the next paint is dropped without effect.
    */
   public void onPointerReleased(int x, int y) {
      this.pointerX = -1;
      this.pointerY = -1;
   }

   /**
    * Resets the menu so it reopens on row 0.
    */
   public final void unload() {
      this.selection = 0;
      this.counter = 0;
   }

   /**
    * Only GameMenu's own images are dropped. imagesLoaded reloads panelImage only while
    * GameScreen.panelImage is null.
    */
   public static final void releaseImages() {
      titleImage = null;
      menuImage = null;
      panelImage = null;
      spareImage = null;
      logoImage = null;
   }

   /**
    * Handles states whose effects happen outside painting: exit, a pending save read, and the
    * ending text.
    */
   public final void update() {
      switch(GameConfig.state) {
      case 10:
         this.owner.soundManager.releasePlayer((byte)0);
         this.owner.quitGame();
         break;
      case 13:
         // Both flags are cleared before the play screen opens, so the next visit to the record
         // screen starts idle.
         if(this.readPending) {
            if(GameMidlet.soundOn) {
               this.owner.soundManager.stopTrack((byte)0);
               this.owner.soundManager.releasePlayer((byte)0);
            }

            this.readPending = false;
            this.reading = false;
            this.owner.openPlayScreen();
         }
         break;
      case 15:
         // State 15 is turned straight into the help-style text screen, state 4, showing the
         // ending message.
         this.showEnding();
         GameConfig.state = 4;
      }

   }
}
