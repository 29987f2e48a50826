/*
 * Runs the game as a MIDP canvas. One thread repaints, waits for that paint to finish, then
 * updates whichever Screen is current, and each paint, key and pointer event is forwarded to that
 * Screen. The open*Screen methods unload the old Screen before installing a new one and set
 * GameConfig.state, which updateScreen also checks to jump to the title screen. Static helpers
 * draw ten random screen transitions, digit-strip numbers and sprite-sheet frames, and split or
 * wrap text into Vectors of lines. Images come from length-prefixed resource files read through
 * the shared imageStream, and floor maps are read into MapData.floors.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas 
extends Canvas implements Runnable 
{
    /**
     * Receives every paint and input event and one update per frame; it must be set before the
     * thread starts, which the constructor ensures by opening the start screen first.
     */
    public Screen currentScreen;
    public GameMidlet midlet;
    private Thread gameThread;
    private boolean running=true;
    /**
     * Shared by all transitions: which of the ten effects drawTransition draws (0-9, chosen by
     * pickTransition), and how far that effect has advanced.
     */
    private static byte transitionType=0;
    private static int transitionFrame;
    /**
     * Stream of the currently open image file; loadImage and readImage take images from it one
     * after another until closeImageStream drops it.
     */
    InputStream imageStream;
    SoundPlayer soundManager;
    
    public GameCanvas(GameMidlet midlet)
    {
        setFullScreenMode(true);
        this.midlet=midlet;
        this.soundManager=SoundPlayer.getInstance(this);
        gameThread=new Thread(this);
        // The font is set before charWidth is measured from it, because splitText divides by
        // charWidth.
        GameConfig.font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        GameCanvas.charWidth=GameConfig.font.stringWidth("的");
        // Loads the saved slot timestamps and the sound flag before any screen opens; on an empty
        // store it writes the current values instead.
        SaveStore.syncSettings(false);
        GameCanvas.pickTransition();
        // The start screen is installed before the thread starts, so run never sees a null
        // currentScreen.
        openStartScreen();
        gameThread.start();
    }
    
    // Draws one frame of the current screen transition; returns true once it has finished
    public static final boolean drawTransition(Graphics g, boolean type)
    {
        int r=0;
        // Passing true opens the screen, with the black shrinking away, and false closes it, with
        // the black growing to cover it. Each call draws one frame and advances transitionFrame by
        // that effect's step. The first call past the effect's limit picks the next effect, resets
        // the frame and returns true without drawing. The coordinates assume a 176x208 screen
        // centred on 88,104.
        switch(transitionType)
        {
            case 0:
            if(transitionFrame>208)
            {
                GameCanvas.pickTransition();
                return true;
            }
            g.setColor(0);
            if(type)
            {
                r=208 - transitionFrame;
            }
            else
            {
                r=transitionFrame;
                if(r>200){ g.fillRect(0,0,176,208);}
            }
            // Five 36-degree wedges, one every 72 degrees, have bounding boxes offset from the
            // centre by fixed fractions of r, so they grow or shrink together with r.
            g.fillArc(88-r,104-  r * 2,r << 1,r << 1,-108,36);
            g.fillArc(88-r*195/100,104- r * 130 / 100,r << 1,r << 1,-36,36);  
            g.fillArc(88-r*5/100,104- r * 130 / 100,r << 1,r << 1, 180,36);
            g.fillArc(88-r*159/100,104- r * 19 / 100,r << 1,r << 1, 36,36);
            g.fillArc(88-r*41/100,104- r * 19 / 100,r << 1,r << 1, 108,36);
            // A step of 16 against a limit of 208 gives 14 drawn frames (0 to 208) before the call
            // that returns true.
            transitionFrame += 16;
            break;
            case 1:
            if(transitionFrame>27)
            {
                GameCanvas.pickTransition();
                return true;
            }
            g.setColor(0);
            if(type)
            {
                int i = 160;
                // Strip n (x = 16n) starts shrinking n frames late: at frame 10, strip 4 is 16 - 6
                // = 10 wide, and a negative lag counts as 0.
                for(; i >= 0; i -= 16)g.fillRect(i,0,16 - (transitionFrame - (i>>4)>0? transitionFrame - (i>>4):0),208);
            }
            else
            {
                int i = 0;
                // Strip n is transitionFrame - n wide, with negatives clamped to 0, so the strips
                // fill left to right in a wave; at frame 10, strip 4 (x = 64) is 6 wide.
                for(; i < 176; i += 16)g.fillRect(i,0,transitionFrame - (i>>4)>0?transitionFrame - (i >> 4):0,208);
            }
            transitionFrame += 2;
            break;
            case 2:
            if(transitionFrame>29)
            {
                GameCanvas.pickTransition();
                return true;
            }
            g.setColor(0);
            if(type)
            {
                int i = 0;
                // This is the same lagged wave as case 1, but in 16-pixel rows, with row n lagging
                // n frames.
                for(; i < 208; i += 16)g.fillRect(0,i,176,16 - (transitionFrame - (i >> 4)>0?transitionFrame - (i >> 4):0));
            }
            else 
            {
                int i = 0;
                for(; i < 208; i += 16)g.fillRect(0,i,176,transitionFrame - (i >> 4)>0?transitionFrame - (i >> 4):0);
            } 
            transitionFrame += 2;
            break;         
            case 3:
            if(transitionFrame>104)
            {
                GameCanvas.pickTransition();
                return true;
            }
            g.setColor(0);
            if(type)
            {
                // Two bars meet at, or part from, the centre line y = 104; a step of 13 reaches
                // 104 in 8 steps.
                g.fillRect(0,0,176,104-transitionFrame);
                g.fillRect(0,104 + transitionFrame,176,104 - transitionFrame);
            }
            else
            {
                g.fillRect(0,0,176,transitionFrame);
                g.fillRect(0,208 - transitionFrame,176,transitionFrame);
            }
            transitionFrame += 13;
            break;
            case 4:
            if(transitionFrame>88)
            {
                GameCanvas.pickTransition();
                return true;
            }
            g.setColor(0);
            if(type)
            {
                // This works like case 3, with the bars meeting at the centre column x = 88.
                g.fillRect(0,0,88 - transitionFrame,208);
                g.fillRect(88 + transitionFrame,0,88 - transitionFrame,208);
            }
            else 
            {
                g.fillRect(0,0,transitionFrame,208); 
                g.fillRect(176 - transitionFrame,0,transitionFrame,208);
            }   
            transitionFrame += 11;
            break;
            case 5:
            if(transitionFrame>136)
            {
                GameCanvas.pickTransition();
                return true;
            }
            g.setColor(0);
            if(type)
            {
                // (136 - transitionFrame) << 1 is the diameter, since the shift binds after the
                // subtraction, and the box stays centred on 88,104 as the circle shrinks.
                g.fillArc(-48 + transitionFrame,-32 + transitionFrame,136 - transitionFrame << 1,272 - (transitionFrame << 1),0,360);
            }
            else
            {
                // The circle's radius is transitionFrame. The limit 136 is about the distance from
                // the centre to a corner, sqrt(88*88 + 104*104), so the last frames cover the
                // whole screen.
                g.fillArc(88-transitionFrame,104-transitionFrame,transitionFrame<<1,transitionFrame<<1,0,360);
            }
            transitionFrame+=17;
            break;
            case 6:
            if(transitionFrame>180)
            {
                GameCanvas.pickTransition();
                return true;
            }
            g.setColor(0);
            if(type)
            {
                // Two wedges of a 272-pixel circle centred on 88,104 start at 0 and 180 degrees;
                // each sweeps up to 180 degrees, so together they cover or uncover the screen.
                g.fillArc(-48,-32,272,272,0,180-transitionFrame);
                g.fillArc(-48, -32, 272, 272,180, 180 - transitionFrame);
            } 
            else
            {
                g.fillArc(-48, -32, 272, 272,0, transitionFrame);
                g.fillArc(-48, -32, 272, 272,180, transitionFrame);
            } 
            transitionFrame += 20;
            break;
            case 7:
            if(transitionFrame>208)
            {
                GameCanvas.pickTransition();
                return true;
            }
            g.setColor(0);
            if(type)
            {
                // Two half circles of diameter 312, split along a diagonal, slide apart
                // horizontally by 20 pixels per step.
                g.fillArc(-68-transitionFrame,-52,312,312,45,180);
                g.fillArc(-68 + transitionFrame,-52,312,312,225,180);
            } 
            else
            {
                // In the mirrored version, the halves start off screen at x = -258 and x = 120 and
                // slide in toward x = -68, the position where case 7's opening starts.
                g.fillArc(-258 + transitionFrame,-52,312,312,45,180);
                g.fillArc(120 - transitionFrame,-52,312,312,225,180);
            } 
            transitionFrame += 20;
            break;
            case 8:
            if(transitionFrame>8)
            {
                GameCanvas.pickTransition();
                return true;
            }
            g.setColor(0);
            if(type)
            {
                int i = 0;
                // Each 16x16 cell holds a square centred in it. Here the square's side shrinks
                // from 16 to 0 over eight frames, while its corner moves inward by one pixel a
                // frame.
                int l=(8-transitionFrame)<<1;
               for(; i<208; i+=16)
                {
                    for(int j=0; j<176; j+=16) 
                    g.fillRect(j+transitionFrame, i+transitionFrame, l, l);
                }
            } 
            else 
            {
                int i = 0;
                for(;i<208;i+=16)
                {
                    // The centred square grows by two pixels a frame and fills its cell at frame
                    // 8.
                    for(int j=0;j<176;j+=16)  g.fillRect(j+8-transitionFrame, i+8-transitionFrame,transitionFrame<<1,transitionFrame<<1);
                }
            }
            transitionFrame++;
            break;
            case 9:
            if(transitionFrame>208)
            {
                GameCanvas.pickTransition();
                return true;
            } 
            g.setColor(0);
            if(type)
            {
                // This works like case 7, but with two overlapping half circles per side, 90
                // degrees apart.
                g.fillArc(-68-transitionFrame,-52,312,312,45,180);
                g.fillArc(-68-transitionFrame,-52,312,312,135,180);
                g.fillArc(-68 + transitionFrame,-52,312,312,225,180);
                g.fillArc(-68 + transitionFrame,-52,312,312,315,180);
            } 
            else
            {
                g.fillArc(-258 + transitionFrame,-52,312,312,45,180);
                g.fillArc(-258 + transitionFrame,-52,312,312,135,180);
                g.fillArc(120 - transitionFrame,-52,312,312,225,180);
                g.fillArc(120 - transitionFrame,-52,312,312,315,180);
            } 
            transitionFrame += 20;
            break;
            }
            // Reached while the effect is still running, or when no case matches.
            return false;
           }
    
    // Draws a number of up to three digits centred in the given width, using a strip of 10x15 digit images
    public static final void drawNumber(Graphics g, Image img, int number, int dx, int dy, int width)
    {
        int tmpint;
        byte j=-1;
        byte[] ai=new byte[3];
        // Digits are stored least significant first in ai, and j ends as the index of the highest
        // digit. The number must be 0 to 999; a negative one leaves j at -1, so nothing is drawn.
        if(number!=0)
        {
            // The quotient fits the byte cast, being at most 99 for inputs up to 999.
            for(;number>0;number=(byte)(number/10))
             {
            j=(byte)(j+1);
            // number - number/10*10 is the remainder, the same as number % 10.
            if(number>=10)ai[j]=(byte)(number-number/10*10); 
            else ai[j]=(byte)number;
            }
        }
        else
        {
        j=0;
        ai[0]=0;
        }
        tmpint=j;
        for(;tmpint>=0;tmpint--)
        {
            // The digits are centred as a block. For 42 in a 40-wide area, j = 1, so the block
            // starts at dx + 10, drawing 4 there and 2 at dx + 20.
            int k=dx+(width-(j+1)*10)/2+(j-tmpint)*10;
            g.setClip(k,dy,10,15);
            // The strip holds digits 0-9 side by side, 10 pixels each, so shifting left by
            // digit*10 lines the wanted digit up with the clip.
            g.drawImage(img, k-ai[tmpint]*10, dy, 0);
        }
        img=null;
        // Restores a clip covering the full 176x208 screen for later drawing.
        g.setClip(0,0,176,208);
    }
    
    public static final int nextRandom(Random random,int range)
    {
        // Masking the sign bit makes the value non-negative, so the result lies in 0 to range-1; a
        // null Random gives -1.
        return random!=null?(random.nextInt()&0x7fffffff)%range:-1;
    }
    
    /**
     * Pixel width of one wide character in the game font, set in the constructor; splitText fits
     * width / charWidth characters on each line.
     */
    static int charWidth;
    
    public static final void splitText(Vector vector, String str, int width)
    {
      // The check compares references, so only the interned empty literal returns here; any other
      // empty string adds one empty line.
      if (str == "")
      {
          return;
      }
      int i1 = 0;
      int i = str.length();
      if (charWidth == 0)
      {
          charWidth = 1;
      }
      // Lines hold a fixed count of characters. Width 210 with charWidth 12 gives 17, so a
      // 40-character string yields pieces 0-17, 17-34 and 34-40. The width must be at least
      // charWidth so that each piece holds a character.
      int j = width / charWidth; String str1 = "";
      for (; j + i1 < i; i1 = j + i1) 
      {
        str1 = str.substring(i1, j + i1);
        vector.addElement(str1);
      }
      str1 = str.substring(i1, i);
      vector.addElement(str1);
    }
    
    // The text area is the 240-wide screen less 15 pixels on each side
    public static final void splitText(Vector vector, String str)
    {
        splitText(vector, str, GameConfig.screenWidth - 30);
    }
    
    public final void releaseResources()
    {
        try
        {
        // Failures while freeing menu and game images are ignored, so the current screen is still
        // unloaded.
        GameMenu.releaseImages();
        GameScreen.releaseImages();
        } catch(Exception e)
        {}
        currentScreen.unload();
        System.gc();
    }
    
    private final void closeImageStream()
    {
        try
        {
            imageStream.close();                    
        }
        catch(IOException e)
        {
        }
        // Dropping the reference lets the next openImage start a fresh stream and lets the gc call
        // reclaim the old one.
        imageStream=null;
        System.gc();
    }
    
    public final Image loadImage(Image image,boolean flag,boolean flag1,String filename)
    {
     try
     {
     // flag opens /img/<filename>.bin and flag1 closes it after reading. Several images packed in
     // one file are read by opening on the first call, passing both false for the middle ones and
     // closing on the last.
     if(flag)openImage(filename);
     image=readImage();
     if(flag1)closeImageStream();
     }
     catch(Exception e){}
     return image;
    }
    
    // Reads a 4-byte big-endian length followed by that many bytes of image data
    public final Image readImage()
    {
        Image image;
        try
        {
        // skip(0) moves nothing, so the read continues where the previous image ended.
        imageStream.skip(0L);
        // Length bytes 00 00 01 00 give 256, so the next 256 bytes are decoded as one image.
        int i=((imageStream.read()&0xff)<<24|(imageStream.read()&0xff)<<16)|(imageStream.read()&0xff)<<8|imageStream.read()&0xff;
        byte data[]=new byte[i];
        // readFully keeps reading until the whole image is in, whereas a single read might return
        // fewer bytes.
        new DataInputStream(imageStream).readFully(data);
        image=Image.createImage(data,0,data.length);
        } catch(IOException e)
        {
            image=null;
        }
        return image;
    }
    
    public static final void drawFrame(Graphics g,Image image,int x,int y,int width,int height,int framno)
    {
       // Frames are laid out left to right, then top to bottom, and i is the number of frames per
       // row. With a 64-wide sheet of 32-wide frames, frame 5 is at column 1, row 2.
       int i=image.getWidth()/width;
       g.setClip(x,y,width,height);
       g.drawImage(image,x-framno%i*width,y-framno/i*height,0);
       g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
    }
    
    public final void quitGame()
    {
        // Settings and slot timestamps are saved first. Then the loop is told to stop and
        // resources are freed before the MIDlet reports itself destroyed.
        SaveStore.syncSettings(true);
        pause();
        releaseResources();
        try
        {
        midlet.notifyDestroyed();
        } catch(Exception e)
        {}
    }
    
    protected final void updateScreen()
    {
        // State 17 asks to return to the title; the title screen is opened before the update, so
        // this frame updates it.
        if(GameConfig.state==17)openTitleScreen();
        currentScreen.update();
    }
    
    public String formatDate(long l)
    {
    // The value is in milliseconds since the epoch, as stored in SaveStore.timestamps, and is
    // shown in the device's default time zone.
    Date d=new Date(l);
    Calendar cld=Calendar.getInstance();
    cld.setTime(d);
    // The month is zero-based and shown from 1; the hour is of the day (0-23).
    return String.valueOf(cld.get(Calendar.MONTH)+1)+"月"+String.valueOf(cld.get(Calendar.DAY_OF_MONTH))+"日"+String.valueOf(cld.get(Calendar.HOUR_OF_DAY))+"时"+String.valueOf(cld.get(Calendar.MINUTE))+"分";
    }
    
    // Breaks text into lines that fit the width; "&" forces a line break
    public static final Vector wrapText(String line, int maxWidth, Font font)
    {
      // Compared by reference, so only the interned empty literal gives null.
      if (line == "")
      {
          return null;
      }
      Vector vector = new Vector();
      String wrapped = "";
      int length = line.length();
      String prevChar = "";
      for (int i = 0; i < length; i++) 
      {
        // A character is added only if the line stays within maxWidth; otherwise the current line
        // is closed and the loop revisits characters.
        if (font.stringWidth(wrapped) + font.stringWidth(line.substring(i, i + 1)) <= maxWidth) 
        {
          if (line.substring(i, i + 1).equals("&"))
          {
            // The '&' itself is dropped, and a line is emitted even when empty, so "&&" gives a
            // blank line.
            vector.addElement(wrapped);
            wrapped = "";
          }
          else
          {
            wrapped = wrapped + line.substring(i, i + 1);
            if (i == length - 1)
            {
              // The last pending line is added only here, once the final character fits.
              vector.addElement(wrapped);
            }
          }
        }
        else
        {
          // On overflow, a trailing "/:" or "/" moves to the next line. i -= 3, plus the loop's
          // i++, lands on the '/' of "/:", and i -= 2 lands on a lone '/'. Otherwise i-- retries
          // the character that did not fit on an empty line. The line must already hold two
          // characters here, so maxWidth must fit at least two.
          if (wrapped.substring(wrapped.length() - 2, wrapped.length()).equals("/:"))
          {
            vector.addElement(wrapped.substring(0, wrapped.length() - 2));
            i -= 3;
          }
          else if (wrapped.substring(wrapped.length() - 1, wrapped.length()).equals("/"))
          {
            vector.addElement(wrapped.substring(0, wrapped.length() - 1));
            i -= 2;
          }
          else
          {
            vector.addElement(wrapped);
            i--;
          }
          wrapped = "";
        }
      }
      return vector;
    }
    
    public final void openPlayScreen()
    {
       // The old screen is unloaded before the new screen's enter runs, so its resources are freed
       // first.
       if(currentScreen!=null)
       {
           currentScreen.unload();
       }
       if(GameConfig.state!=13)
       GameConfig.state=18;
       currentScreen=GameScreen.getInstance(this);
       currentScreen.enter();
       }
    
    private final void openStartScreen()
    {
       if(currentScreen!=null)
       {
           currentScreen.unload();
       }
       GameConfig.state=0;
       currentScreen=SplashScreen.getInstance(this);
       currentScreen.enter();
    }
    
    public final void openTitleScreen()
    {
        if(currentScreen!=null)
        {
            currentScreen.unload();
        }
        if(GameConfig.state!=15)
        GameConfig.state=1;
        currentScreen=GameMenu.getInstance(this);
        currentScreen.enter();
    }
    
    private static final void pickTransition()
    {
        // A range of 10 matches cases 0-9 of drawTransition, and resetting the frame starts the
        // new effect from its first step.
        transitionType=(byte)nextRandom(GameConfig.random,10);
        transitionFrame=0;
    }
    
    public final void loadMap(byte i)
    {
    // Reads 121 bytes, row by row, from /res/map/<i>.dat into floor i, which must be below code22;
    // a read past the end of the file stores -1.
    InputStream in = this.getClass().
              getResourceAsStream(new StringBuffer().append("/res/map/").append(i).append(".dat").toString());
     try
     {
         for (byte row = 0; row < 11; row++)
         {
             for (byte col = 0; col < 11; col++)
             {
                 MapData.floors[i][row][col] = (byte)in.read();
             }
         }
         in.close();
         return;
     }
     catch (IOException ioe)
     {
        // Only I/O errors are caught here; the floor keeps whatever bytes were read before the
        // failure.
        System.out.println("Loading map error" + ioe);
     }
    }
    
    protected final void paint(Graphics g)
    {
        // Every screen draws with GameConfig.font, set here.
        g.setFont(GameConfig.font);
        currentScreen.paint(g);
    }
      
    protected final void keyPressed(int keyCode)
    { 
        currentScreen.onKeyPressed(keyCode);
    }
    
    protected final void keyReleased(int keyCode) 
    {
        currentScreen.onKeyReleased(keyCode);
    }

    protected final void pointerPressed(int x, int y)
    {
        currentScreen.onPointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y)
    {
        currentScreen.onPointerReleased(x, y);
    }

    protected final void pointerDragged(int x, int y)
    {
        currentScreen.onPointerDragged(x, y);
    }
    
    private final void openImage(String filename)
    {
        imageStream=getClass().getResourceAsStream("/img/"+filename+".bin");
    }

    /**
     * Each frame is held to GameConfig.frameDelay milliseconds by spinning until the deadline.
     * Clearing running ends the thread after the current frame.
     */
    public final void run() 
    {
        long nextFrameTime=0;
        while(running)
        {
            // The deadline is taken before painting, so paint and update time count toward the
            // frame delay instead of adding to it.
            nextFrameTime=System.currentTimeMillis()+GameConfig.frameDelay;
            repaint();
            // serviceRepaints waits for the pending paint to finish, so the update runs only after
            // this frame is drawn.
            serviceRepaints();
            updateScreen();
            while(System.currentTimeMillis()<nextFrameTime)
            {
            }
        }
    }
    
    public final void resume()
    {
        running=true;
    }
    
    public final void pause()
    {
        // quitGame calls this before freeing resources.
        running=false;
    }

}
