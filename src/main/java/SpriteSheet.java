/*
 * Loads a binary sprite resource into lookup tables and uses them to draw and animate sprites kept
 * as plain short arrays on a MIDP Graphics. loadResource fills image paths, text rows, the nested
 * rangeStart/rangeEnd table (groups to animations to frames to element indices), per-frame
 * durations and flags, and the element records. newSprite and initSprite build a sprite state
 * array. drawSprite and its variants draw the current frame's elements through drawElement, which
 * dispatches on each element's type to the image, text, fill, line and gradient helpers or to the
 * GameScreen, and advanceFrame then steps the frame by its duration. A separate path rewrites a
 * palette entry in a PNG byte buffer and recomputes its chunk CRC, which needs initCrcTable and
 * loadPngBytes to have run first.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteSheet {
  /**
   * flipped and mirrored steer how drawElement places image regions: either one set turns off the
   * mirrorImages reflection, and mirrored selects placement from mirrorWidth and mirrorOrigin;
   * drawSpriteAt also drops the sprite's own x when mirrored is set.
   */
  boolean flipped;
  boolean mirrored;
  public static final boolean ENABLED = true;
  public static final boolean DISABLED = false;
  
  public static final String PNG_PREFIX = "/png/";
  
  /**
   * Static, so shared by every sheet: while true, advanceFrame returns false at once and leaves
   * every counter of every sprite untouched.
   */
  public static boolean frozen = false;
  
  public static final int FLAG_NONE = 0, FLAG_FLIP_X = 1, FLAG_FLIP_Y = 2, FLAG_ROTATE = 4;
  public static final int NO_VALUE = -1;
  public static final int OFFSET_NEG_TWO = -2, OFFSET_NEG_FOUR = -4;
  public static final int KEEP_MODE = 0xFFFF;
  
  public static final byte OP_END = (byte) 0, OP_IMAGE = (byte) 1, OP_SPRITE = (byte) 2, OP_FRAME = (byte) 3, OP_RECT = (byte) 4, OP_TEXT = (byte) 5, OP_LINE = (byte) 6, OP_GRADIENT = (byte) 7, OP_PALETTE = (byte) 8, OP_JUMP = (byte) 9, OP_SCALE = (byte) 10, OP_CLIP = (byte) 11, OP_SHAPE = (byte) 12, OP_LOOP = (byte) 13, OP_HALT = (byte) 14;
  public static final int OP_MASK = 15;
  
  GameScreen screen;
  String[] imagePaths;
  String[][] textLines;
  /**
   * One table for all levels: entries 0 to rangeStart[0] - 1 are groups, and the children of any
   * entry i are indices rangeStart[i] to rangeEnd[i] inclusive, so a group leads to animations, an
   * animation to frames and a frame to indices into elements.
   */
  short[] rangeStart;
  short[] rangeEnd;
  byte[] frameDurations;
  byte[] frameFlags;
  short[][] elements;
  Image[] images;
  /**
   * The first frame index of the first animation; frameDurations and frameFlags hold one byte per
   * frame and are indexed by frame index minus this value.
   */
  int baseIndex;
  static int[] crcTable = new int[256];
  /**
   * Static buffer shared by all sheets: loadPngBytes fills it, and recolorPng edits it in place
   * before reloadImage and setImageColor decode it.
   */
  static byte[] pngBytes;
  /**
   * loadPngBytes reads exactly sizes[0] bytes, so it must hold the file length before that call.
   */
  int[] sizes;
  
  public boolean dirty = false;
  public boolean visible = false;
  
  int pending;
  
  /**
   * drawElement and drawTiledImage reset the Graphics clip to this rectangle before drawing,
   * because the helpers narrow the clip with clipRect and that narrowing would otherwise carry
   * over to the next element or tile.
   */
  int clipX = 0;
  int clipY = 0;
  int clipWidth = game.ui.GameLoopCanvas.SCREEN_WIDTH;
  int clipHeight = game.ui.GameLoopCanvas.SCREEN_HEIGHT;
  
  boolean mirrorImages;
  int mirrorAxisX;
  int padding;
  int mirrorWidth;
  int mirrorOrigin;
  /**
   * cacheKeys[i] holds srcX, srcY, width, height and image id for the mirrored region in
   * cachedImages[i]; cacheCount is the last slot written.
   */
  Image[] cachedImages = new Image[90];
  int[][] cacheKeys = new int[90][5];
  int cacheCount = 0;
  
  public SpriteSheet(GameScreen screen) {
    this.screen = screen;
  }
  
  /**
   * Reads a short section count, then that many sections, each a byte id and its payload. An id
   * outside 1 to 6 is counted but reads no payload, so the next byte is taken as the next id. Any
   * read error, a missing resource included, returns false and keeps the tables read so far.
   */
  public boolean loadResource(String path) {
    boolean success = false;
    InputStream raw = this.getClass().getResourceAsStream(path);
    
    try {
      DataInputStream in = new DataInputStream(raw);
      short sections = in.readShort();
      
      while (sections > 0) {
        byte sectionId = in.readByte();
        int index;
        short count;
        
        // Each path is a short length then that many single bytes, each widened to one char, so
        // only one-byte characters come through intact.
        if (sectionId == 1) {
          short imageCount = in.readShort();
          imagePaths = new String[imageCount];
          images = new Image[imageCount];
          
          for (index = 0; index < imageCount; ++index) {
            imagePaths[index] = "";
            
            for (short length = in.readShort(); length > 0; --length) {
              imagePaths[index] = imagePaths[index] + (char) in.readByte();
            }
            
            imagePaths[index] = "/png/" + imagePaths[index];
          }
        }
        
        // Rows of strings, each row a short count of readUTF strings; drawElement type 4 picks a
        // row by its element[1].
        if (sectionId == 2) {
          short rows = in.readShort();
          textLines = new String[rows][];
          
          for (index = 0; index < rows; ++index) {
            count = in.readShort();
            textLines[index] = new String[count];
            
            for (int col = 0; col < count; ++col) {
              textLines[index][col] = in.readUTF();
            }
          }
        }
        
        // The two arrays carry separate counts, but every index used with rangeStart is also used
        // with rangeEnd, so they must be the same length.
        if (sectionId == 3) {
          count = in.readShort();
          rangeStart = new short[count];
          
          for (index = 0; index < count; ++index) {
            rangeStart[index] = in.readShort();
          }
          
          count = in.readShort();
          rangeEnd = new short[count];
          
          for (index = 0; index < count; ++index) {
            rangeEnd[index] = in.readShort();
          }
          
          // rangeStart[0] is the first index past the groups, the first animation, and its
          // rangeStart is that animation's first frame. Example: three groups give rangeStart[0] =
          // 3; if rangeStart[3] = 20, frame 20 reads frameDurations[0].
          baseIndex = rangeStart[rangeStart[0]];
        }
        
        if (sectionId == 4) {
          frameDurations = new byte[in.readShort()];
          in.readFully(frameDurations);
        }
        
        if (sectionId == 5) {
          frameFlags = new byte[in.readShort()];
          in.readFully(frameFlags);
        }
        
        if (sectionId == 6) {
          count = in.readShort();
          elements = new short[count][];
          
          for (index = 0; index < count; ++index) {
            // A zero or negative length leaves the slot null; drawElement skips null records and
            // resolveValue reads them as 0.
            short arrLen = in.readShort();
            
            if (arrLen > 0) {
              elements[index] = new short[arrLen];
              
              for (int j = 0; j < arrLen; ++j) {
                elements[index][j] = in.readShort();
              }
            }
          }
        }
        
        --sections;
      }
      
      success = true;
    } catch (Exception ex) {} finally {
      try {
        raw.close();
      } catch (Exception ex) {}
    }
    
    return success;
  }
  
  /**
   * After this loadImage returns false for any index; cachedImages and pngBytes are kept.
   */
  public void releaseData() {
    imagePaths = null;
    textLines = null;
    rangeStart = null;
    rangeEnd = null;
    frameDurations = null;
    frameFlags = null;
    elements = null;
    images = null;
  }
  
  /**
   * Loads lazily and keeps the result, so each image is decoded once; false when the tables are
   * released, the index is out of range or decoding fails.
   */
  public boolean loadImage(int index) {
    if (images == null || index < 0 || index >= images.length || imagePaths == null || index >= imagePaths.length) return false;
    if (images[index] != null) return true;
    
    try {
      // A failed decode leaves the slot null, so the next call tries again.
      images[index] = Image.createImage(imagePaths[index]);
    } catch (Exception ex) {}
    
    return images[index] != null;
  }
  
  public void loadAllImages() {
    for (int index = 0; index < imagePaths.length; ++index) {
      loadImage(index);
    }
  }
  
  public void releaseImage(int index) {
    if (images == null) return;
    if (images[index] == null) return;
    images[index] = null;
  }
  
  /**
   * Also clears the mirrored-region cache, but returns before that when images is null. Cache keys
   * stay, so a later hit on a cleared slot rebuilds its region.
   */
  public void releaseAllImages() {
    if(images==null)return;
    
    for (int index = 0; index < images.length; ++index) {
      images[index] = null;
    }
    
    for (int index = 0; index < cachedImages.length; ++index) {
      cachedImages[index] = null;
    }
  }
  
  public void clearImageCache() {
    for (int index = 0; index < cachedImages.length; ++index) {
      cachedImages[index] = null;
    }
  }
  
  /**
   * Sprite slots: 0 and 1 position, 2 group, 3 animation, 4 starting frame offset, 5 animation's
   * range index, 6 frame last drawn (-1 before any draw), 7 current frame, 8 and 9 first and last
   * frame index, 10 ticks on the current frame, 11 play mode, 12 total ticks, 13 loop progress (-1
   * once stopped), 14 loop target.
   */
  public short[] newSprite(int posX, int posY, int group, int animation, int mode, int minFrame, int maxFrame, int loopCount) {
    short[] sprite = new short[15];
    sprite[0] = (short) posX;
    sprite[1] = (short) posY;
    sprite[2] = (short) group;
    sprite[6] = -1;
    
    if (group < 0 || group >= rangeEnd.length) return null;
    if (!initSprite(sprite, animation, mode, minFrame, maxFrame,loopCount)) return null;
    
    return sprite;
  }
  
  /**
   * Like newSprite with extraLength spare shorts, but without the group check, so a group outside
   * rangeEnd throws in initSprite instead of returning null.
   */
  public short[] newSpriteWithSize(int x, int y, int group, int animation, int mode, int firstFrame, int lastFrame, int loopCount, int extraLength) {
    short[] sprite = new short[15 + extraLength];
    sprite[0] = (short) x;
    sprite[1] = (short) y;
    sprite[2] = (short) group;
    sprite[6] = -1;
    
    // initSprite reads the group from index 2, which here holds group. Shorts past index 14
    // stay zero.
    if (!initSprite(sprite, animation, mode,firstFrame, lastFrame, loopCount)) return null;
    
    return sprite;
  }
  
  /**
   * Restarts the sprite on an animation of its current group, so it also switches animations on a
   * live sprite. On a bad frame range it returns false after slots 3, 5, 10 to 12 and 14 have
   * already changed.
   */
  public boolean initSprite(short[] sprite, int animation, int mode, int firstFrame, int lastFrame, int loopCount) {
    short group = sprite[2];
    
    if (animation < 0 || animation > rangeEnd[group] - rangeStart[group]) return false;
    sprite[3] = (short) animation;
    sprite[5] = (short) (rangeStart[group] + animation);
    // KEEP_MODE leaves the current mode, 0 on a fresh array; mode 0 makes advanceFrame stop the
    // sprite on its first frame change and isFinished report true.
    if (mode != KEEP_MODE) sprite[11] = (short) mode;
    sprite[10] = 0;
    sprite[12] = 0;
    sprite[14] = (short) loopCount;
    // A negative first or last frame means the animation's last frame offset, so (-1, -1) plays
    // only the final frame. Example: frames 40 to 45 give offset 5; firstFrame 2 and lastFrame -1
    // set slot 8 to 42 and slot 9 to 45.
    if (firstFrame < 0) firstFrame = rangeEnd[sprite[5]] - rangeStart[sprite[5]];
    
    if (firstFrame > rangeEnd[sprite[5]] - rangeStart[sprite[5]]) return false;
    if (lastFrame < 0) lastFrame = rangeEnd[sprite[5]] - rangeStart[sprite[5]];
    if (lastFrame < firstFrame || lastFrame > rangeEnd[sprite[5]] - rangeStart[sprite[5]]) return false;
    
    // A negative mode plays backwards and so starts on the last frame: in the example above it
    // starts at 45 instead of 42.
    if (sprite[11] >= 0) {
      sprite[4] = (short) firstFrame;
    } else {
      sprite[4] = (short) lastFrame;
    }
    
    sprite[8] = (short) (firstFrame + rangeStart[sprite[5]]);
    sprite[9] = (short) (lastFrame + rangeStart[sprite[5]]);
    sprite[7] = (short) (rangeStart[sprite[5]] + sprite[4]);
    sprite[13] = 0;
    
    return true;
  }
  
  public void setClip(int x, int y, int width, int height) {
    clipX = x;
    clipY = y;
    clipWidth = width;
    clipHeight = height;
  }
  
  public void drawCachedImage(Graphics graphics, int x, int y, int imageId, int srcX, int srcY, int width, int height) {
    // The image loads before graphics is checked, so a pass with null graphics still loads each
    // image it meets.
    if (!loadImage(imageId)) return;
    if (graphics == null) return;
    
    boolean found = false;
    int index;
    
    // Cached regions are built with TRANS_MIRROR, so cached draws come out horizontally mirrored.
    // They are keyed by source rectangle and image id. Inserts pre-increment cacheCount, so insert
    // never fills slot 0 and 89 distinct regions fit in the 90 slots; once they are full, inserts
    // start again at slot 1.
    if (mirrorImages) {
      for (index = 0; index <= cacheCount; ++index) {
        if (cacheKeys[index][0] == srcX && cacheKeys[index][1] == srcY && cacheKeys[index][2] == width && cacheKeys[index][3] == height && cacheKeys[index][4] == imageId) {
          found = true;
          
          // A key can outlive its image after releaseAllImages or clearImageCache; the region is
          // then rebuilt in the same slot.
          if (cachedImages[index] == null) {
            cachedImages[index] = Image.createImage(images[imageId], srcX, srcY, width, height, Sprite.TRANS_MIRROR);
          }
          
          break;
        }
      }
      
      if (found) {
        graphics.drawImage(cachedImages[index], x, y, Graphics.TOP | Graphics.LEFT);
      } else {
        if (cacheCount == cacheKeys.length - 1) cacheCount = 0;
        cacheKeys[++cacheCount][0] = srcX;
        cacheKeys[cacheCount][1] = srcY;
        cacheKeys[cacheCount][2] = width;
        cacheKeys[cacheCount][3] = height;
        cacheKeys[cacheCount][4] = imageId;
        cachedImages[cacheCount] = Image.createImage(images[imageId], srcX, srcY, width, height, Sprite.TRANS_MIRROR);
        graphics.drawImage(cachedImages[cacheCount], x, y, Graphics.TOP | Graphics.LEFT);
      }
    } else {
      // clipRect only narrows the clip drawElement just reset, so the whole image drawn at x -
      // srcX shows only the region. Example: srcX 32 and x 100 put the image's left edge at 68, so
      // source column 32 lands at 100.
      graphics.clipRect(x, y, width, height);
      graphics.drawImage(images[imageId], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  /**
   * Repeats one region in a grid of columns by rows cells. Example: width 16 and 3 columns draw at
   * x, x + 16 and x + 32.
   */
  public void drawTiledImage(Graphics graphics, int x, int y, int imageId, int srcX, int srcY, int width, int height, int columns, int rows) {
    if (!loadImage(imageId)) return;
    if (graphics == null) return;
    
    int startX = x;
    
    for (int row = 0; row < rows; ++row) {
      int tileX = startX;
      
      for (int col = 0; col < columns; ++col) {
        // Restored per tile because the following clipRect would otherwise intersect with the
        // previous tile's clip and hide every later tile.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.clipRect(tileX, y, width, height);
        graphics.drawImage(images[imageId], tileX - srcX, y - srcY,Graphics.TOP | Graphics.LEFT);
        tileX += width;
      }
      
      y += height;
    }
  }
  
  /**
   * Draws copies of text in outlineColor, then the text in textColor on top. The low three bits of
   * flags pick a direction from offsets, bit 8 doubles the step and bits 16 to 128 pick the style;
   * radius is the number of copies, and zero or less draws only the text.
   */
  public void drawOutlinedString(Graphics graphics, String text, int x, int y, int flags, int radius, int textColor, int outlineColor, int anchor) {
    if (graphics == null) return;
    
    int[][] offsets = new int[][] {
        { 1, 1 },
        { 0, 1 },
        { -1, 1 },
        { -1, 0 },
        { -1, -1 },
        { 0, -1 },
        { 1, -1 },
        { 1, 0 }
    };
    // Example: direction 0 steps (1, 1), down and right; 3 steps (-1, 0).
    int dx = offsets[flags & 7][0];
    int dy = offsets[flags & 7][1];
    int stepX = dx;
    
    // stepX keeps the undoubled x step for style 16's second copy.
    if ((flags & 8) != 0) {
      dx <<= 1;
      dy <<= 1;
    }
    
    int startX = radius * dx;
    int startY = radius * dy;
    int remaining = radius;
    
    graphics.setColor(outlineColor);
    
    while (remaining > 0) {
      // Style 0 is a trail from radius steps away back to one step. Example: flags 0, radius 2
      // draw at (x + 2, y + 2) and (x + 1, y + 1).
      if ((flags & 240) == 0) {
        graphics.drawString(text, x + startX, y + startY, anchor);
      } else if ((flags & 240) == 16) {
        graphics.drawString(text, x + startX, y + startY, anchor);
        graphics.drawString(text, x + startX + stepX, y + startY, anchor);
      } else if ((flags & 240) == 32) {
        graphics.drawString(text, x - startX, y, anchor);
        graphics.drawString(text, x, y - startY, anchor);
        graphics.drawString(text, x + startX, y, anchor);
        graphics.drawString(text, x, y + startY, anchor);
      }
      
      --remaining;
      startX -= dx;
      startY -= dy;
    }
    
    graphics.setColor(textColor);
    graphics.drawString(text, x, y, anchor);
  }
  
  public void drawStringLines(Graphics graphics, String[] lines, int x, int y, int startLine, int lineCount, int flags, int radius, int textColor, int outlineColor, int anchor) {
    if (graphics == null) return;
    if (lines == null) return;
    
    if (lineCount <= 0) {
      lineCount = lines.length;
    }
    
    int endLine = startLine + lineCount;
    
    for (int i = startLine; i < endLine && i < lines.length; ++i) {
      drawOutlinedString(graphics, lines[i], x, y, flags, radius, textColor, outlineColor, anchor);
      y += graphics.getFont().getHeight();
    }
  }
  
  public void fillColorRect(Graphics graphics, int x, int y, int width, int height, int color) {
    if (graphics == null) return;
    graphics.setColor(color);
    graphics.fillRect(x, y, width, height);
  }
  
  public void fillVerticalGradient(Graphics graphics, int x, int y, int width, int height, int redStart, int greenStart, int blueStart, int redStep, int greenStep, int blueStep, int bandHeight) {
    if (graphics == null) return;
    graphics.clipRect(x, y, width, height);
    int endY = y + height;
    
    for (; y < endY; y += bandHeight) {
      // Out-of-range channels keep the previous colour for that band. Bands are bandHeight pixels
      // tall, so bandHeight must be positive for the loop to end; the clip trims the last band.
      if (redStart >= 0 && greenStart >= 0 && blueStart >= 0 && redStart <= 255 && greenStart <= 255 && blueStart <= 255) {
        graphics.setColor(redStart, greenStart, blueStart);
      }
      
      graphics.fillRect(x, y, width, bandHeight);
      // Example: redStart 200, redStep -16, bandHeight 4 give red 200 for the first band and 184
      // for the next, four pixels lower.
      redStart += redStep;
      greenStart += greenStep;
      blueStart += blueStep;
    }
  }
  
  /**
   * The channels are not range-checked here, and Graphics.setColor(int, int, int) throws
   * IllegalArgumentException outside 0 to 255, so start plus steps must stay in range for every
   * band; bandWidth must be positive for the loop to end.
   */
  public void fillHorizontalGradient(Graphics graphics, int x, int y, int width, int height, int redStart, int greenStart, int blueStart, int redStep, int greenStep, int blueStep, int bandWidth) {
    if (graphics == null) return;
    graphics.clipRect(x, y, width, height);
    int endX = x + width;
    
    for (; x < endX; x += bandWidth) {
      graphics.setColor(redStart, greenStart, blueStart);
      graphics.fillRect(x, y, bandWidth, height);
      redStart += redStep;
      greenStart += greenStep;
      blueStart += blueStep;
    }
  }
  
  /**
   * Lines at 45 degrees every two pixels; starting at x - height makes the first line end at the
   * lower-left corner, so the left triangle is covered and the clip trims the rest.
   */
  public void drawHatchedRect(Graphics graphics, int x, int y, int width, int height, int color) {
    if (graphics == null) return;
    graphics.setColor(color);
    graphics.clipRect(x, y, width, height);
    int endX = x + width + height;
    
    for (int startX = x - height; startX < endX; startX += 2) {
      graphics.drawLine(startX, y, startX + height, y + height);
    }
  }
  
  /**
   * spacing must be positive for the loop to end; the same holds for the other line helpers below.
   */
  public void drawStripedRect(Graphics graphics, int x, int y, int width, int height, int color, int spacing) {
    if (graphics == null) return;
    graphics.clipRect(x, y, width, height);
    int endY = height + y;
    int endX = width + x;
    
    graphics.setColor(color);
    
    for (int startY = y; startY < endY; startY += spacing) {
      graphics.drawLine(x, startY, endX, startY);
    }
  }
  
  /**
   * Colour advances per line; like fillHorizontalGradient, every line's channels must stay within
   * 0 to 255.
   */
  public void drawHorizontalGradientLines(Graphics graphics, int x, int y, int width, int height, int redStart, int greenStart, int blueStart, int redStep, int greenStep, int blueStep, int spacing) {
    if (graphics == null) return;
    graphics.clipRect(x, y, width, height);
    int endY = height + y;
    int endX = width + x;
    
    for (; y < endY; y += spacing) {
      graphics.setColor(redStart, greenStart, blueStart);
      graphics.drawLine(x, y, endX, y);
      redStart += redStep;
      greenStart += greenStep;
      blueStart += blueStep;
    }
  }
  
  public void drawVerticalLines(Graphics graphics, int x, int y, int width, int height, int color, int spacing) {
    if (graphics == null) return;
    graphics.clipRect(x, y, width, height);
    int endY = height + y;
    int endX = width + x;
    
    graphics.setColor(color);
    
    for (int startX = x; startX < endX; startX += spacing) {
      graphics.drawLine(startX, y, startX, endY);
    }
  }
  
  public void drawVerticalGradientLines(Graphics graphics, int x, int y, int width, int height, int redStart, int greenStart, int blueStart, int redStep, int greenStep, int blueStep, int spacing) {
    if (graphics == null) return;
    graphics.clipRect(x, y, width, height);
    int endY = height + y;
    int endX = width + x;
    
    for (; x < endX; x += spacing) {
      graphics.setColor(redStart, greenStart, blueStart);
      graphics.drawLine(x, y, x, endY);
      redStart += redStep;
      greenStart += greenStep;
      blueStart += blueStep;
    }
  }
  
  /**
   * The header data[0] holds the type in its low 10 bits and a split index in its top 6; fields
   * from the split index on are read at the same index from the record named by data[splitIndex].
   * A header of exactly 1024 makes the whole record a reference to elements[data[1]].
   */
  public short resolveValue(short[] data, int index) {
    if (data == null) return 0;
    if (data[0] == 1024) return resolveValue(elements[data[1]], index);
    if (index == 0) return (short) (data[0] & 1023);
    // Example: header 3073 is type 1 with split 3, so index 2 reads data[2] and index 4 reads
    // field 4 of elements[data[3]].
    int splitIndex = (data[0] & 64512) >> 10;
    if (splitIndex != 0 && index >= splitIndex) return resolveValue(elements[data[splitIndex]], index);
    // An index past the end of a non-empty record reads as 0.
    return data.length <= index && 0 < data.length ? 0 : data[index];
  }
  
  /**
   * Follows reference records recursively. Unlike resolveValue it compares element[0] whole, so a
   * header carrying split bits matches no type and draws nothing.
   */
  public void drawElement(Graphics graphics, short[] sprite, int offsetX, int offsetY, short[] element) {
    if (element == null) return;
    if (element[0] == 1024) {
      drawElement(graphics, sprite, offsetX, offsetY, elements[element[1]]);
    } else {
      if(graphics!=null)graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      
      // Type 1 fields: image id, x, y, then source x, y, width and height.
      if (element[0] == 1) {
        short imageId = element[1];
        int drawX = element[2];
        short drawY = element[3];
        short srcX = element[4];
        short srcY = element[5];
        short srcW = element[6];
        short srcH = element[7];
        
        // With mirrorImages set the region is mirrored, so its x is reflected about mirrorAxisX:
        // drawX becomes 2 * mirrorAxisX - drawX. Example: mirrorAxisX = -10, drawX = 5 gives -25.
        if (mirrorImages && !flipped && !mirrored) {
          if (drawX < mirrorAxisX) {
            drawX = mirrorAxisX + (mirrorAxisX - drawX);
          } else if (drawX > mirrorAxisX) {
            drawX = mirrorAxisX - (drawX - mirrorAxisX);
          }
          
          drawCachedImage(graphics, offsetX + drawX, offsetY + drawY, imageId, srcX, srcY, srcW, srcH);
        } else if (mirrored) {
          drawCachedImage(graphics, offsetX + mirrorWidth - srcW - (drawX - mirrorOrigin), offsetY + drawY, imageId, srcX, srcY, srcW, srcH);
        } else {
          drawCachedImage(graphics, offsetX + drawX, offsetY + drawY, imageId, srcX, srcY, srcW, srcH);
        }
      } else if (element[0] == 2) {
        short imageId = element[1];
        drawTiledImage(graphics, offsetX + element[2], offsetY + element[3], imageId, element[4], element[5], element[6], element[7], element[8], element[9]);
      } else if (element[0] == 4) {
        short imageId = element[1];
        short posX = element[2];
        short posY = element[3];
        short firstLine = element[4];
        short lineCount = element[5];
        short outlineFlags = element[6];
        short radius = element[7];
        short textColorHigh = element[8];
        short outlineColorHigh = element[9];
        short colorLowBytes = element[10];
        // The text colour takes its upper 16 bits from element[8] and its low byte from the low
        // byte of element[10]. The outline colour uses element[9] and the high byte of element[10].
        // Example: text 0xFF8040 is element[8] = 0xFF80 with 0x40 in the low byte of element[10].
        int textColor = (textColorHigh << 8) + (colorLowBytes & 255);
        int outlineColor = (outlineColorHigh << 8) + ((colorLowBytes & '\uff00') >> 8);
        
        // A missing text table or row leaves the element undrawn.
        if (textLines == null || imageId >= textLines.length) return;
        
        drawStringLines(graphics, textLines[imageId], offsetX + posX, offsetY + posY, firstLine, lineCount, outlineFlags, radius, textColor, outlineColor, Graphics.TOP | Graphics.LEFT);
      } else if (element[0] == 5) {
        short fillR = element[1];
        short fillG = element[2];
        short fillB = element[3];
        short strokeR = element[4];
        short strokeG = element[5];
        short strokeB = element[6];
        short shapeType = element[7];
        short fillColorHigh = element[8];
        short strokeColorHigh = element[9];
        short colorBytes = element[10];
        int fillColor = (fillColorHigh << 8) + (colorBytes & 255);
        int strokeColor = (strokeColorHigh << 8) + ((colorBytes & '\uff00') >> 8);
        short idx16 = element[11];
        
        screen.drawSpriteFullUnused(graphics, fillR, sprite, offsetX, offsetY, fillG, fillB, strokeR, strokeG, strokeB, shapeType, fillColor, strokeColor, idx16);
      } else if (element[0] == 16) {
        short idx1_2 = element[1];
        short idx3 = element[2];
        // The low and high bytes of element[3] are passed as two separate values.
        int lowByte = element[3] & 255;
        int highByte = (element[3] >> 8) & 255;
        
        screen.drawSpriteUnused(graphics, sprite, offsetX, offsetY, idx1_2, idx3, lowByte, highByte);
      } else if (element[0] == 17) {
        short idx1 = element[1];
        short idx2 = element[2];
        short idx3 = element[3];
        short idx4 = element[4];
        int lowByte = element[5] & 255;
        int highByte = (element[5] >> 8) & 255;
        screen.drawSpriteExtUnused(graphics, sprite, offsetX, offsetY, idx1, idx2, idx3, idx4, lowByte, highByte);
      } else if (element[0] == 18) {
        short index2 = element[1];
        int lowByte = element[2] & 255;
        int highByte = (element[2] >> 8) & 255;
        screen.drawSpriteFrameUnused(graphics, sprite, offsetX, offsetY, index2, lowByte, highByte);
      } else if (element[0] == 19) {
        short index2 = element[1];
        int lowByte = element[2] & 255;
        int highByte = (element[2] >> 8) & 255;
        screen.drawSpriteSimpleUnused(graphics, sprite, offsetX, offsetY, index2, lowByte, highByte);
      } else if(graphics!=null){
        if (element[0] == 6) {
          // The colour is split across two shorts: element[5] holds the upper 16 bits and
          // element[6] the low byte. Example: 0x123456 is element[5] = 0x1234, element[6] = 0x56.
          fillColorRect(graphics, offsetX + element[1], offsetY + element[2], element[3], element[4], (element[5] << 8) + element[6]);
        } else if (element[0] == 7) {
          // Each colour short holds the channel start in its low byte and its per-band step, as a
          // signed byte, in the high byte. Example: element[5] = 0xF0C8 starts red at 200 with
          // step -16.
          fillVerticalGradient(graphics, offsetX + element[1], offsetY + element[2], element[3], element[4], (element[5]&0xFF), (element[6]&0xFF), (element[7]&0xFF),
                               (byte) ((element[5] >> 8) & 255),
                               (byte) ((element[6] >> 8) & 255),
                               (byte) ((element[7] >> 8) & 255), element[8]);
        } else if (element[0] == 8) {
          // Parameters are decoded but nothing is drawn for this element type
          short imgId = element[1];
          short srcX = element[2];
          short srcY = element[3];
          short dstX = element[4];
          int red = element[5] & 255;
          int green = element[6] & 255;
          int blue = element[7] & 255;
          byte redStep = (byte) ((element[5] >> 8) & 255);
          byte greenStep = (byte) ((element[6] >> 8) & 255);
          byte blueStep = (byte) ((element[7] >> 8) & 255);
          short scale = element[8];
        } else if (element[0] == 9) {
          drawHatchedRect(graphics, offsetX + element[1], offsetY + element[2], element[3], element[4], (element[5] << 8) + element[6]);
        } else if (element[0] == 10) {
          drawStripedRect(graphics, offsetX + element[1], offsetY + element[2], element[3], element[4], (element[5] << 8) + element[6], element[7]);
        } else if (element[0] == 11) {
          drawHorizontalGradientLines(graphics, offsetX + element[1], offsetY + element[2], element[3], element[4], (element[5]&0xFF), (element[6]&0xFF), (element[7]&0xFF),
                              (byte) ((element[5] >> 8) & 255),
                              (byte) ((element[6] >> 8) & 255),
                              (byte) ((element[7] >> 8) & 255), element[8]);
        } else if (element[0] == 12) {
          drawVerticalLines(graphics, offsetX + element[1], offsetY + element[2], element[3], element[4], (element[5] << 8) + element[6], element[7]);
        } else if (element[0] == 13) {
          drawVerticalGradientLines(graphics, offsetX + element[1], offsetY + element[2], element[3], element[4], (element[5]&0xFF), (element[6]&0xFF), (element[7]&0xFF),
                               (byte) ((element[5] >> 8) & 255),
                               (byte) ((element[6] >> 8) & 255),
                               (byte) ((element[7] >> 8) & 255), element[8]);
        }
      }
    }
  }
  
  /**
   * Elements are drawn in index order, so later ones paint over earlier ones.
   */
  public void drawFrameRange(Graphics graphics, short[] sprite, int offsetX, int offsetY, int frame) {
    for (int i = rangeStart[frame]; i <= rangeEnd[frame]; ++i) {
      drawElement(graphics, sprite, offsetX, offsetY, elements[i]);
    }
  }
  
  /**
   * Recording slot 6 before advancing lets getFrameFlag report the frame just drawn.
   */
  public void drawSprite(Graphics g, short[] sprite) {
    drawFrameRange(g, sprite, (int) sprite[0], (int) sprite[1], sprite[7]);
    sprite[6] = sprite[7];
    advanceFrame(sprite);
  }
  
  /**
   * Setting mirrorAxisX to the negated sprite x puts a mirrored image that far on the other side
   * of x. Example: sprite x 10, x 100, element x 5 with mirrorImages on draw at 100 + 10 - 25 =
   * 85, that is 100 - 10 - 5.
   */
  public void drawSpriteAt(Graphics g, short[] sprite, int x, int y) {
    mirrorAxisX = (int) sprite[0];
    mirrorAxisX = 0-mirrorAxisX;
    
    if (!mirrored) {
      drawFrameRange(g, sprite, sprite[0] + x, (int) sprite[1] + y, sprite[7]);
    } else {
      drawFrameRange(g, sprite, x, (int) sprite[1] + y, sprite[7]);
    }
    
    sprite[6] = sprite[7];
    advanceFrame(sprite);
  }
  
  /**
   * draw false steps without drawing and leaves slot 6 as it was; noAdvance true draws a still
   * frame.
   */
  public void drawAndAdvance(Graphics g, short[] sprite, boolean draw, boolean noAdvance) {
    if (draw) {
      drawFrameRange(g, sprite, (int) sprite[0], (int) sprite[1], sprite[7]);
      sprite[6] = sprite[7];
    }
    
    if (!noAdvance) {
      advanceFrame(sprite);
    }
  }
  
  /**
   * Called once per tick; false when frozen, when the sprite has stopped, and on the tick it
   * stops; true otherwise.
   */
  public boolean advanceFrame(short[] sprite) {
    if (frozen) return false;
    // Counts every unfrozen call, even after the sprite stops, and holds at Short.MAX_VALUE.
    if (sprite[12] < Short.MAX_VALUE) ++sprite[12];
    if (sprite[13] < 0) return false;
    ++sprite[10];
    
    // Example: a duration of 3 changes frame on every third call; 0 or 1 changes it on every call.
    if (frameDurations[sprite[7] - baseIndex] <= sprite[10]) {
      sprite[10] = 0;
      
      // At the end of a forward run, bit 1 of the mode holds the last frame and stops, bit 2 wraps
      // to the first and adds 2 to slot 13, and otherwise the mode is negated to play back from
      // the second-last frame, adding 1.
      if (sprite[11] > 0) {
        ++sprite[7];
        
        if (sprite[7] > sprite[9]) {
          if ((sprite[11] & 1) != 0) {
            sprite[7] = sprite[9];
            sprite[13] = -1;
            return false;
          }
          
          if ((sprite[11] & 2) != 0) {
            sprite[7] = sprite[8];
            if (sprite[13] < 32767) sprite[13] += 2;
          } else {
            // Example: frames 40 to 43 in ping-pong step 40, 41, 42, 43, 42, 41, 40, 41; each turn
            // adds 1, so a round trip adds 2, like one wrap.
            sprite[11] = (short) (-sprite[11]);
            sprite[7] = (short) (sprite[9] - 1);
            if (sprite[7] < sprite[8]) sprite[7] = sprite[8];
            if (sprite[13] < 32767) ++sprite[13];
          }
        }
      } else {
        // Mode 0 reaches here and stops; negative modes run backward with the end rules mirrored.
        if (sprite[11] >= 0) {
          sprite[13] = -1;
          return false;
        }
        
        --sprite[7];
        
        if (sprite[7] < sprite[8]) {
          if ((sprite[11] & 1) != 0) {
            sprite[7] = sprite[8];
            sprite[13] = -1;
            return false;
          }
          
          if ((sprite[11] & 2) != 0) {
            sprite[7] = sprite[9];
            if (sprite[13] < 32767) sprite[13] += 2;
          } else {
            sprite[11] = (short) (-sprite[11]);
            sprite[7] = (short) (sprite[8] + 1);
            if (sprite[7] > sprite[9]) sprite[7] = sprite[9];
            if (sprite[13] < 32767) ++sprite[13];
          }
        }
      }
    }
    
    return true;
  }
  
  /**
   * frame is an offset within the animation; the sprite's state is not touched.
   */
  public void drawAnimationFrame(Graphics g, short[] sprite, int x, int y, int group, int animation, int frame) {
    drawFrameRange(g, sprite, x, y, rangeStart[rangeStart[group] + animation] + frame);
  }
  
  public void drawIndexedElement(Graphics g, short[] sprite, int x, int y, int group, int animation, int frame, int elementOffset) {
    int idx = rangeStart[rangeStart[rangeStart[group] + animation] + frame] + elementOffset;
    drawElement(g, sprite, x, y, elements[idx]);
  }
  
  /**
   * getCurrentFrameFlag reads slot 7, the frame to be drawn next, while this reads the one last
   * drawn.
   */
  public int getFrameFlag(short[] sprite) {
    return frameFlags[sprite[6] - baseIndex];
  }
  
  public int getCurrentFrameFlag(short[] sprite) {
    return frameFlags[sprite[7] - baseIndex];
  }
  
  public int getFrameDuration(short[] sprite) {
    return frameDurations[sprite[7] - baseIndex];
  }
  
  public int getLastGroupIndex() {
    return rangeStart[0] - 1;
  }
  
  /**
   * End minus start, the child count minus one. Example: children 40 to 45 give 5.
   */
  public int getRangeLength(int index) {
    return rangeEnd[index] - rangeStart[index];
  }
  
  public int getLastFrameOffset(int group, int animation) {
    int idx = rangeStart[group] + animation;
    return rangeEnd[idx] - rangeStart[idx];
  }
  
  /**
   * Adds 1 because the range is inclusive: elements 12 to 14 count 3.
   */
  public int getElementCount(int group, int animation, int frame) {
    int frameIndex = rangeStart[rangeStart[group] + animation] + frame;
    return rangeEnd[frameIndex] - rangeStart[frameIndex] + 1;
  }
  
  /**
   * Example: frame index 42 in an animation whose frames start at 40 gives 2.
   */
  public int getFrameOffset(short[] sprite, int frameIndex) {
    return frameIndex - rangeStart[sprite[5]];
  }
  
  /**
   * Follows at most one reference, so a reference to another reference comes back unresolved.
   */
  public short[] getElement(int group, int animation, int frame, int offset) {
    int idx = rangeStart[rangeStart[rangeStart[group] + animation] + frame] + offset;
    short[] element = elements[idx];
    
    if (element[0] == 1024) element = elements[element[1]];
    
    return element;
  }
  
  /**
   * True for mode 0, for a stop-at-end mode once stopped, and for a looping mode once slot 13
   * halved reaches the target; with a target of zero or less a looping sprite is never finished.
   * Example: wrap mode with target 3 finishes after three wraps, slot 13 = 6.
   */
  public static boolean isFinished(short[] sprite) {
    if (sprite[11] == 0) return true;
    
    if ((sprite[11] & 1) != 0) return sprite[13] < 0;
    
    if (sprite[14] > 0) {
      return sprite[13] >> 1 >= sprite[14];
    }
    
    return false;
  }
  
  /**
   * A running sprite reports completed loops, a stopped one (-1) reports 1 and a fresh one 0.
   */
  public static int getPlayCount(short[] sprite) {
    return sprite[13] > 0 ? sprite[13] >> 1 : -sprite[13];
  }
  
  /**
   * Null when the resource is missing or shorter than length.
   */
  public byte[] readResourceBytes(String path, int length) {
    byte[] buffer = new byte[length];
    InputStream raw = this.getClass().getResourceAsStream(path);
    DataInputStream in = new DataInputStream(raw);
    
    try {
      in.readFully(buffer);
    } catch (Exception exception) {
      return null;
    } finally {
      try {
        raw.close();
      } catch (Exception exception) {}
    }
    
    return buffer;
  }
  
  /**
   * Rewrites the first palette entry equal to the old RGB, then recomputes that chunk's CRC.
   * Returns null on a signature mismatch, when the file has no palette or when no entry matches.
   * crcTable must be filled by initCrcTable first.
   */
  private byte[] recolorPng(byte[] data, int oldR, int oldG, int oldB, int newR, int newG, int newB) {
    int length = 0;
    String[] idatSig = new String[] { "49", "44", "41", "54" };
    String[] plteSig = new String[] { "50", "4c", "54", "45" };
    int matchIndex = 0;
    
    // Signature bytes 1 to 7 are compared; byte 0 is not.
    if (data[1] != 80 || data[2] != 78 || data[3] != 71 || data[4] != 13 || data[5] != 10 || data[6] != 26 || data[7] != 10) {
      System.out.println("INCORRECT");
      return null;
    }
    
    int index;
    
    // One counter tracks consecutive bytes matching either chunk type; a data chunk found before
    // any palette ends with null.
    for (index = 0; index < data.length; ++index) {
      if (Integer.toHexString(data[index]).equals(plteSig[matchIndex])) {
        ++matchIndex;
        
        if (matchIndex >= 4) {
          // Chunk length is stored big-endian in the four bytes before the chunk type
          for (int shift = 4; shift > 0; --shift) {
            System.out.println(new StringBuffer("image[").append(index).append(" - ").append(shift).append(" - 3]").append(data[index - shift - 3]));
            
            // With the fourth type byte at index, the length sits at index - 7 to index - 4, shift
            // 4 reading the most significant byte. Example: length bytes 0, 0, 0, 12 give 12, four
            // palette entries.
            if (data[index - shift - 3] != 0) {
              switch (shift) {
              case 1:
                length += (data[index - shift - 3] < 0 ? data[index - shift - 3] + 256 : (int) data[index - shift - 3]) * 1;
                break;
              case 2:
                length += (data[index - shift - 3] < 0 ? data[index - shift - 3] + 256 : (int) data[index - shift - 3]) * 256;
                break;
              case 3:
                length += (data[index - shift - 3] < 0 ? data[index - shift - 3] + 256 : (int) data[index - shift - 3]) * 65536;
                break;
              case 4:
                length += (data[index - shift - 3] < 0 ? data[index - shift - 3] + 256 : (int) data[index - shift - 3]) * 16777216;
                break;
              default:
                break;
              }
            }
          }
          
          System.out.println("lengthlengthlength==" + length);
          
          // Palette data starts right after the type, at index + 1.
          if (replaceColor(data, length, index + 1, oldR, oldG, oldB, newR, newG, newB)) {
            break;
          }
          
          return null;
        }
      } else if (Integer.toHexString(data[index]).equals(idatSig[matchIndex])) {
        ++matchIndex;
        
        if (matchIndex >= 4) {
          System.out.println("This file do NOT contain PLTE!!!You should recreate your PNG file.");
          return null;
        }
      } else if (matchIndex != 0) {
        matchIndex = 0;
      }
    }
    
    // The loop ran to the end without finding a palette.
    if (index == data.length) return null;
    
    // Rewrite the chunk CRC after the palette data
    int crc = computeCrc(data, index - 3, length + 4);
    // The CRC covers type and data from index - 3. Example: type ending at 40 and length 6 put
    // data at 41 to 46 and the CRC at 47 to 50, most significant byte first.
    data[index + length + 4] = (byte) (crc >>> 0);
    data[index + length + 3] = (byte) (crc >>> 8);
    data[index + length + 2] = (byte) (crc >>> 16);
    data[index + length + 1] = (byte) (crc >>> 24);
    System.out.println("CRC==" + Integer.toHexString(crc));
    return data;
  }
  
  /**
   * Maps a channel to the signed byte stored in the array: 200 becomes -56, and -128 to -1 stay
   * unchanged, so channels read back from a byte array compare alike.
   */
  private byte toByte(int value) {
    return value <= -1 ? (byte) (value + 256) : (byte) value;
  }
  
  /**
   * Changes only the first matching three-byte entry within length bytes; false when none matches.
   */
  private boolean replaceColor(byte[] data, int length, int start, int oldR, int oldG, int oldB, int newR, int newG, int newB) {
    for (int initStart = start; start - initStart < length; start += 3) {
      if (data[start] == toByte(oldR) && data[start + 1] == toByte(oldG) && data[start + 2] == toByte(oldB)) {
        data[start] = toByte(newR);
        data[start + 1] = toByte(newG);
        data[start + 2] = toByte(newB);
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Table-driven CRC-32 as used by PNG: starts at all ones and inverts the result; masking with
   * 255 after the xor drops the sign extension of negative bytes.
   */
  private int computeCrc(byte[] data, int start, int length) {
    int crc = -1;
    
    for (int i = 0; i < length; ++i) {
      crc = crcTable[(crc ^ data[start + i]) & 255] ^ crc >>> 8;
    }
    
    return ~crc;
  }
  
  /**
   * Recolors the buffer in place for each three-byte step up to the count at pngBytes[36], then
   * decodes it into images[index] and clears dirty. Needs loadPngBytes and initCrcTable first; a
   * decode failure leaves the slot null.
   */
  public void reloadImage(int index) {
    byte count = pngBytes[36];
    
    for (int i = 0; i < count; i += 3) {
      byte newR = pngBytes[44 + i];
      byte newG = pngBytes[44 + i];
      byte newB = pngBytes[44 + i];
      byte oldR = pngBytes[44 + i];
      byte oldG = pngBytes[44 + i + 1];
      byte oldB = pngBytes[44 + i + 2];
      recolorPng(pngBytes, oldR, oldG, oldB, newR, newG, newB);
    }
    
    try {
      images[index] = null;
      images[index] = Image.createImage(pngBytes, 0, pngBytes.length);
    } catch (Throwable ex) {}
    
    dirty = false;
  }
  
  /**
   * Colours are 0xRRGGBB: oldColor 0xFF8040 splits into 255, 128 and 64. The image is rebuilt only
   * when recolorPng changed an entry.
   */
  public void setImageColor(int oldColor, int newColor, int index) {
    // The palette is rewritten in place; on null (no palette, or no such colour) the buffer stays.
    if (recolorPng(pngBytes, (oldColor & 0xff0000) >> 16, (oldColor & 0xff00) >> 8, oldColor & 0xff, (newColor & 0xff0000) >> 16, (newColor & 0xff00) >> 8, newColor & 0xff) != null) {
      try {
        images[index] = null;
        images[index] = Image.createImage(pngBytes, 0, pngBytes.length);
      } catch (Throwable ex) {}
    }
  }
  
  /**
   * Builds the standard CRC-32 table with the reflected polynomial 0xEDB88320; it is static, so
   * one call serves every sheet.
   */
  public void initCrcTable() {
    for (int n = 0; n < 256; ++n) {
      int c = n;
      
      for (int k = 0; k < 8; ++k) {
        if ((c & 1) == 1) {
          c = 0xEDB88320 ^ (c >>> 1);
        } else {
          c = c >>> 1;
        }
        
        // Written on every inner pass, but only the value after the eighth shift remains.
        crcTable[n] = c;
      }
    }
  }
  
  /**
   * A missing resource leaves the previous buffer; a file shorter than sizes[0] leaves the new
   * buffer partly filled.
   */
  private void loadPngBytes(int index) {
    InputStream raw = null;
    
    try {
      raw = this.getClass().getResourceAsStream(imagePaths[index]);
      
      if (raw != null) {
        DataInputStream in = new DataInputStream(raw);
        pngBytes = new byte[sizes[0]];
        in.readFully(pngBytes);
      }
    } catch (Exception ex) {} finally {
      if (raw != null) {
        try {
          raw.close();
        } catch (Exception ex) {}
      }
    }
  }
  
}
