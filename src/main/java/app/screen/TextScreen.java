package app.screen;

import javax.microedition.lcdui.Graphics;

import zm.GameMIDlet;

public final class TextScreen {
  public static int result = 0;
  public static BitmapFont font;
  
  public static char[] text = "".toCharArray();
  public static char[] header = "".toCharArray();
  public static int phase = 0;
  public static int type = 0;
  
  public int width = 0;
  public int x = 0;
  public int height = 0;
  public int y = 0;
  public static int textWidth = 0;
  public static int textX = 0;
  public static int textHeight = 0;
  public static int textY = 0;
  public int scrollbarWidth = 0;
  public int scrollbarX = 0;
  public int scrollbarHeight = 0;
  public int scrollbarY = 0;
  public static int labelHeight = 11;
  public static long lastFrameTime = 0L;
  public static int frameIndex = 0;
  public static int startY = 0;
  public int scrollOffset = 0;
  public int visibleLines = 0;
  public boolean scrolling = false;
  public short[][] lines;
  public GameState context;
  public static int flags;
  public static int tabIndex = 0;
  public static boolean running;
  
  private TextScreen(char[] text, char[] header, BitmapFont font, int type, int phase, GameState context, int flags) {
    TextScreen.flags = flags;
    TextScreen.text = text;
    TextScreen.header = header;
    TextScreen.font = font;
    TextScreen.type = type;
    TextScreen.phase = phase;
    this.context = context;
    this.scrollOffset = 0;
    this.width = 130;
    this.x = -1;
    switch(type) {
      case 0:
      case 2:
      case 5:
      case 6:
        this.height = 44 * 2;
        this.y = 22;
        textWidth = this.width - 10 - 4 - 8;
        textX = this.x + 5 + 2;
        textY = this.y + 2 + 2;
        break;
      case 3:
        lines = font.wrap(text, textWidth);
        this.y = 0;
        this.height = 128;
        textWidth = 128;
        textX = 0;
        textY = 0;
        break;
      default:
        this.height = 15 * 2;
        this.y = startY;
        textWidth = this.width - 7 - 2;
        textX = this.x + 2;
        textY = startY;
        break;
    }
    textHeight = this.height - 4 - 4;
    if (header != null) {
      switch (type) {
        case 2:
          textY += 8;
          textHeight -= 8;
          break;
      }
    }
    lines = font.wrap(text, textWidth);
    int linesHeight = lines.length * (font.height + font.lineSpacing) - font.lineSpacing;
    if (linesHeight > textHeight) {
      scrolling = true; 
      scrollbarWidth = 4;
      textWidth -= scrollbarWidth;
      lines = font.wrap(text, textWidth);
      scrollbarX = 128 - scrollbarWidth - 2;
      scrollbarHeight = textHeight;
      scrollbarY = textY + (height + 2 + 2 >> 1) - (scrollbarHeight >> 1);
    }
    if (phase == 0 && scrolling) {
      Engine.ready = false;
    }
    visibleLines = textHeight / (font.height + font.lineSpacing);
    if (scrolling) {
      textY = textY + (textHeight >> 1) - (visibleLines * (font.height + font.lineSpacing) >> 1) + font.lineSpacing;
    }
    if (phase == 4) {
      GameScreen.timerStart = System.currentTimeMillis();
    }
  }

  public final void paintText(Graphics g) {
    g.setClip(0, 0, 128, 128);
    GameScreen.paintBackground(g);    
    if (header != null) {
      GameScreen.font.drawBox(g, header, 0, 0, 128, 11, 3);
    }
    g.setClip(textX, textY, textWidth + 5, textHeight);
    if (scrolling) {
      font.drawLines(g, text, lines, textX, textY - (scrollOffset % (font.height + font.lineSpacing)), textWidth, 1, scrollOffset / (font.height + font.lineSpacing), visibleLines + 1);
    } else {
      font.drawBox(g, text, textX, textY, textWidth, textHeight, 3);
    }
    g.setClip(0, 0, 128, 128);
    if (scrolling) {
      int scrollbarHeight = this.scrollbarHeight - 2;
      g.setColor(0xFFFFFFFF);
      g.drawRect(scrollbarX - 1 - 1, scrollbarY, 5, scrollbarHeight - 1);
      g.setColor(0xFF000000);
      int height = ((scrollbarHeight - 4) * textHeight) / (lines.length * (font.height + font.lineSpacing));
      g.setColor(0xFFFFFFFF);
      g.fillRect(scrollbarX, ((scrollOffset * ((scrollbarHeight - 4) - height)) / ((lines.length - visibleLines) * (font.height + font.lineSpacing))) + scrollbarY + 1 + 2, 2, height);
    }
    GameScreen.paintActionIcons(g, flags);
  }
  
  public final void paintLabel(Graphics g) {
    g.setClip(0, 0, 128, 128);
    if (GameScreen.titleBackground != null) {
      g.drawImage(GameScreen.titleBackground, 0, 32, 20);
    }
    if (header != null) {
      GameScreen.altFont.drawBox(g, header, 0, 0, 128, 15, 3);
    }
    g.setClip(0, 0, 128, 128);
    g.setColor(0xFF000000);
    g.drawRect(x, y, width - 1, height);
    g.setColor(0xFFFFFFFF);
    g.drawRect(x + 2 + 2, y + (height >> 1) + (height >> 2) - (labelHeight >> 1), width - 5 - 4, labelHeight);
    font.drawBox(g, GameMIDlet.textInput.buffer.toString().toCharArray(), x + 2 + 2, y + (height >> 1) + (height >> 2) - (labelHeight >> 1), width - 5 - 4, labelHeight, 3);
    font.drawBox(g, text, x, y, width, height >> 1, 3);
    GameScreen.paintActionIcons(g, flags);
  }

  public static void paintRanking(Graphics g) {
    g.setClip(0, 0, 128, 128);
    GameScreen.paintBackground(g);
    int scroll = GameState.listOffset;
    g.setClip(0, 0, 128, 128);
    int start = GameState.listOffset / 19;
    int skip = (GameState.listOffset % 19);
    int end = start + GameState.records[tabIndex].length - 1;
    if (end < GameState.records[tabIndex].length) {
      end = start + GameState.records[tabIndex].length;
    } else {
      end = GameState.records[tabIndex].length;
    }
    end--;
    if (skip != 0) {
      end++;
      if (end >= GameState.records[tabIndex].length) {
        end = GameState.records[tabIndex].length - 1;
      }
    }
    int y = 0;
    g.setClip(-1, 37, 130, 65);
    g.setColor(0xFFFFFFFF);
    for (int i = 0; i <= end; i++) {
      if (GameState.selected[tabIndex] == GameState.records[tabIndex][i].rank) {
        g.setColor(0xFF9D0C07);
        g.fillRect(0, 37 + y - scroll + 2, 128, 17);
        g.setColor(0xFFFFFFFF);
      }
      g.drawLine(0, 37 + y - scroll, 128, 37 + y - scroll);
      y += 19;
    }
    g.setColor(0xFFFFFFFF);
    g.drawLine(22, 35, 22, 102);
    y = start * 19;
    for (int i = start; i <= end; i++) {
      g.setClip(-1, 37, 130, 65);
      int tmin = (int)((GameState.records[tabIndex][i].time / 1000) / 60);
      int tsec = (int)((GameState.records[tabIndex][i].time / 1000) % 60);
      String tmins = Engine.pad(tmin);
      String tsecs = Engine.pad(tsec);
      String timestamp = (tabIndex == 0) ? String.valueOf(GameState.records[tabIndex][i].time) : (tmins + ":" + tsecs);
      String player = GameState.records[tabIndex][i].label;
      String date = GameState.records[tabIndex][i].detail;
      String rank = String.valueOf(GameState.records[tabIndex][i].rank);
      GameScreen.font.drawBox(g, timestamp.toCharArray(), 21, 46 + y - scroll, 103, 9, 10); 
      GameScreen.font.drawBox(g, rank.toCharArray(), 0, 37 + y - scroll, 21, 9, 3); 
      GameScreen.font.drawBox(g, player.toCharArray(), 21, 37 + y - scroll, 103, 9, 10); 
      GameScreen.font.drawBox(g, date.toCharArray(), 0, 46 + y - scroll, 21, 9, 3);
      y += 19;
    }
    g.setColor(0xFFFFFFFF);
    g.setClip(0, 37, 128, 66);
    g.setClip(61, 29, 7, 5);
    g.drawImage(GameScreen.sprites, 61, 22, 0);
    g.setClip(61, 106, 7, 5);
    g.drawImage(GameScreen.sprites, 61, 94, 0);
    g.setClip(4, 2, 5, 7);
    g.drawImage(GameScreen.sprites, 4, 2, 0);
    g.setClip(119, 2, 5, 7);
    g.drawImage(GameScreen.sprites, 114, 2, 0);
    g.setClip(0, 0, 128, 128);
    GameScreen.font.drawBox(g, GameMIDlet.texts[102 + tabIndex], 0, 0, 128, 11, 3); 
    g.setColor(0xFFFFFFFF);
    g.drawRect(-1, 37, 130, 65);
  }
  
  public static int runScreen(char[] text, char[] header, BitmapFont font, int type, int phase, GameState context, int flags) {
    context.screen = new TextScreen(text, header, font, type, phase, context, flags);
    Engine.mode = 3;
    GameMIDlet.textInput.finish();
    Engine.busy = true;
    context.screen.runLoop();
    context.screen = null;
    System.gc();
    Engine.ready = true;
    return result;
  }
  
  public static void runWithThread(char[] text, BitmapFont font, Thread thread, GameState context) throws Exception {
    context.screen = new TextScreen(text, null, font, 2, 0, context, 5);
    flags = 0;
    GameMIDlet.canvas.repaint();
    GameMIDlet.canvas.serviceRepaints();
    thread.join();
    context.screen = null;
    Engine.ready = true;
    System.gc();
  }
  
  private void handleKey() {
    char key = Engine.input.read();
    switch (Engine.input.pending) {
      case 0:
        Engine.process(true, key);
        handleAction(key);
        break;
      case 1:
        Engine.process(false, key);
        break;
      default:
        return;
    }
    Engine.input.pending = -100;
  }
  
  private void pollKeys() {
    if ((Engine.keyMask & 1) == 1)  {
      handleAction('\u0005');
    } else if ((Engine.keyMask & 8) == 8) {
      handleAction('\u0003');
    } else if ((Engine.keyMask & 4) == 4) {
      handleAction('\u0006');
    } else if ((Engine.keyMask & 2) == 2) {
      handleAction('\u0004');
    }
  }
  
  public static String runAndGetText(char[] text, BitmapFont font, GameState context, int flags) {
    context.screen = new TextScreen(text, null, font, 5, 3, context, flags);
    GameMIDlet.textInput.setActive(true);
    if (GameMIDlet.textInput.buffer.length() > 0) {
      GameMIDlet.textInput.buffer.delete(0, GameMIDlet.textInput.buffer.length());
    }
    context.screen.runLoop();
    GameMIDlet.textInput.setActive(false);
    context.screen = null;
    System.gc();
    return GameMIDlet.textInput.buffer.toString();
  }
  
  private void handleAction(char action) {
    switch (action) {
      case '\0':
      case '\u0002':
      case '5':
        switch (phase) {
          case 0:
            running = false;
            break;
          case 1:
            result = 1;
            running = false;
            GameMIDlet.textInput.finish();
            break;
          case 3:
            running = false;
            break;
        }
        break;
      case '\u0001':
        switch (phase) {
          case 0:
            if ((flags & 4) == 4) {
              running = false;
            }
            break;
          case 1:
            result = 2;
            running = false;
            break;
        }
        break;
      case '\u0006':
      case '8':
        if (scrolling) {
          scrollOffset += 5;
          if (scrollOffset >= (lines.length - visibleLines) * (font.height + font.lineSpacing)) {
            scrollOffset = (lines.length - visibleLines) * (font.height + font.lineSpacing);
          }
        }
        break;
      case '\u0005':
      case '2':
        if (scrolling) {
          scrollOffset -= 5;
          if (scrollOffset < 0) {
            scrollOffset = 0;
          }
        }
        break;
    }
  }
  
  private void runLoop() {
    running = true;
    long currentTime = System.currentTimeMillis();
    long currentTimeDiff = 0;
    long startTime = currentTime;
    long delay = 20L;
    long maxJump = 3000L;
    do {
      currentTime = System.currentTimeMillis() - currentTimeDiff;
      long diff = currentTime - startTime;
      // drop time beyond the allowed jump instead of catching up on it
      if (diff > maxJump) {
        currentTimeDiff += diff - maxJump;
        currentTime -= diff - maxJump;
      }
      while (startTime < currentTime && TextScreen.running) {
        startTime += delay;
        tick();
      }
      context.repaint();
      context.serviceRepaints();
      if (phase == 4) {
        if (System.currentTimeMillis() - GameScreen.timerStart > 4000) {
          running = false;
        }
      } 
      pollKeys();
      try {
        Thread.sleep(50L);
      } catch (InterruptedException ex1) {
      }
    } while (TextScreen.running);
  }
  
  private static void updateFrame() {
    if (System.currentTimeMillis() - lastFrameTime > 50L) {
      lastFrameTime = System.currentTimeMillis();
      frameIndex = (frameIndex + 3) % 128;
    }
  }
  
  private void tick() {
    updateFrame();
    handleKey();
    if (phase == 2) {
      running = false;
    }
  }
    
}
