package app.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zm.GameMIDlet;

public final class GameScreen {

    // ---- Configuration ----
    public static final int[] colX = {40, 53, 97};
    public static int menuStartY = 52;
    public static int diff = 6;
    public static final int edge = (colX[0] >> 1) - 19;

    // ---- Menu system ----
    public static int pageIndex = 0;
    public static byte slotTable[][] = {
        {0, 1, 2, 3, 4, 5, 6, 7}, {0, 1, 2, 5, 6, 7},
        {0, 1, 2, 4, 5, 6, 7}, {0, 1, 2, 3, 5, 6, 7}, {0, 1, 2, 3, 5, 6, 7}
    };
    public static short menuTable[][] = {
        {27, 28, 1, 2, 4, 3, 5, 6}, {0, 1, 2, 3, 4}, {7, 8},
        {14, 15}, {17, 108}, {7, 8}, {0, 1, 2, 3, 4},
        {19, 13}, {20, 76, 108, 21, 23}, {27, 28, 1, 3, 5, 6},
        {27, 28, 1, 4, 3, 5, 6}, {0, 1, 2, 3, 4}, {78, 79, 80},
        {86, 87, 88}, {101, 100}, {27, 28, 1, 2, 3, 5, 6}, {0, 1, 2, 3, 4},
        {7, 8}, {14, 15}
    };
    public int scrollTop = 0;
    public int selectedIndex = 0;
    public short[] menuItems;
    public static BitmapFont font;
    public static BitmapFont altFont;
    public int itemHeight;
    public int cursorY, cursorStart, markerOffset;
    public int upArrowY = 0;
    public int downArrowY = 0;

    // ---- Shop data ----
    public static byte[][] slotCounts = new byte[8][4];
    public static byte[] slotLevels;
    public static short[] slotCosts;
    public static byte[] slotBonus;

    // ---- Database / game state ----
    public static byte recordCount = 0;
    public static byte[] rankOrder = new byte[8];
    public static boolean[] visited = new boolean[8];
    public static boolean[] flags = new boolean[7];
    public static boolean showHeader = false;

    // ---- Images and animation ----
    public static Image sprites;
    public static Image titleBackground;
    public static Image waveImage;
    public static Image lockIcon;
    public static Image teamsImage;
    public static Image carsImage;
    public static Image panelImage;
    public static Image dimIcon;
    public static Image borderImage;
    public static Image arrowIcon;
    public static Image checkIcon;
    public static Texture[] carItem = new Texture[3];
    public static Model[] menuModels = new Model[8];

    public int mode = 0;
    public int menuIndex = 0;

    // ---- Game progression ----
    public static int selectedSlot;
    public static int selectedTeam;
    public static int trackIndex;
    public static int raceIndex;
    public static int difficulty;
    public static int unlocked;
    public static int category;
    public static int careerPoints;
    public static int careerRaces;
    public static int money = 0;       // Money, in dollars
    public static int levelIndex = 0;
    public static int stars = 2;

    // ---- Menu history ----
    public static byte[] actionCodes = new byte[4];
    public byte[] actionParams = new byte[4];
    public byte[] actionArgs = new byte[4];
    public boolean[] actionFlags = new boolean[4];
    public int returnIndex = 0;
    public int actionStackTop = -1;
    public int headerIndex = 0;

    public Camera camera;
    public boolean isWin;
    public int listHeight;
    public boolean canScrollUp = true, canScrollDown = true;
    public static long timerStart = 0L;
    public boolean ghostRace = false;
    public static int highlightTimer = 0;
    public static long timerLast = 0L;
    public static int speed = 100;
    public int rotation = 0;
    public int angle = 0;

    // ---- Text / list renderer ----
    public short[][] wrappedLines;
    public boolean isScrolling = false;
    public int wrapWidth = 128, textPadding = 6;
    public int scrollbarX = 0, scrollbarHeight = 0, scrollbarY = 0;
    public char[] textChars;
    public int visibleLines, scrollOffset;

    // ---- Car tuning derived from the shop levels ----
    public static int engineValue = 0;
    public static int gripValue = 0;
    public static float scaleFactor;
    public static int brakeValue;
    public static int nitroValue;

    public int waveOffset = 0;
    public int waveAngle = 0;

    public static final byte categoryCircuits[][] = {
        {0, 1, 2, 3}, {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4, 5, 6, 7}
    };

    private void computeMetrics() {
        itemHeight = 4 + font.lineSpacing + font.height;
        cursorY = 7 - (font.height + 3 >> 1);
        cursorStart = cursorY;
        markerOffset = 4;
    }

    public GameScreen() {
    }

    public GameScreen(GameMIDlet midlet) {
        computeMetrics();
    }

    public final void updateMetrics() {
        itemHeight = 4 + font.lineSpacing + font.height;
        cursorY    = 7 - (font.height + 3 >> 1);
        cursorStart = cursorY;
        markerOffset = 4;
    }

    public final void endChampionship(boolean isWin) {
        Engine.paintState = -1;
        GameMIDlet.canvas.stopGame();
        GameMIDlet.canvas.freeGameData();
        GameMIDlet.canvas.freeImages();

        GameMIDlet.canvas.finished = true;

        GameMIDlet.canvas.loadTrackData();
        GameMIDlet.canvas.loadMenuData();

        Texture[] textures = {new Texture(Resources.get().load(Engine.texturePath("mi0g")), true)};
        menuModels[0] = new Model(Resources.get().load(Engine.modelPath("mi0")), null, textures);

        if ( isWin ) {
            if ( levelIndex == 0 ) {
                if ( difficulty == 0 ) {
                    flags[1] = true;
                    TextScreen.runScreen(GameMIDlet.texts[84], null, font, 0, 0, GameMIDlet.canvas, 2);
                }
                else if ( difficulty == 1 ) {
                    flags[2] = true;
                    TextScreen.runScreen(GameMIDlet.texts[84], null, font, 0, 0, GameMIDlet.canvas, 2);
                }
                else if ( difficulty == 2 ) {
                    flags[4] = true;
                    TextScreen.runScreen(GameMIDlet.texts[84], null, font, 0, 0, GameMIDlet.canvas, 2);
                }
            }

            GameMIDlet.hasSavedGame = true;
            GameMIDlet.updateUnlocks();
            GameMIDlet.saveGame();
        }

        if ( levelIndex < slotBonus.length ) {
            money += slotBonus[levelIndex] * 100;
        }

        GameMIDlet.hasSavedGame = true;
        GameMIDlet.saveGame();

        Engine.paintState = -1;
        TextScreen.runScreen(
            (String.valueOf(GameMIDlet.texts[82]) + String.valueOf(money) + "$").toCharArray(), null,
            font, 0, 0, GameMIDlet.canvas, 2);

        if ( isWin && levelIndex == 1 ) {
            TextScreen.runScreen(GameMIDlet.texts[83], null, font, 0, 0, GameMIDlet.canvas, 2);
        }
        else if ( isWin && levelIndex <= 3 ) {
            TextScreen.runScreen(GameMIDlet.texts[83], null, font, 0, 0, GameMIDlet.canvas, 2);
        }
        else {
            if ( !isWin ) {
                Engine.paintState = 1;
                mode = 2;
                startRace();
                return;
            }

            TextScreen.runScreen(GameMIDlet.texts[83], null, font, 0, 0, GameMIDlet.canvas, 2);
        }

        if ( GameMIDlet.onlineEnabled ) {
            Engine.paintState = 5;
            if ( 1 == TextScreen.runScreen(GameMIDlet.dialogTexts[0], null, font, 0, 1, GameMIDlet.canvas, 3) && GameMIDlet.canvas.canSubmit() ) {
                GameState.busy = true;

                if ( GameMIDlet.canvas.submit((byte) 1) ) {
                    GameState.busy = false;
                    flags[1] = true;

                    GameMIDlet.hasSavedGame = true;

                    if ( GameState.totalPoints >= 400 ) {
                        if ( !flags[6] ) {
                            GameState.showMessage(GameMIDlet.texts[84]);
                        }
                        flags[6] = true;
                    }

                    GameMIDlet.saveGame();

                    mode = 4;
                    GameState.listOffset = (GameState.records[TextScreen.tabIndex].length + 1) * 19;

                    Engine.paintState = 5;
                    Engine.tick = 0;
                    Engine.inMenu = false;
                    return;
                }
                else {
                    GameState.busy = false;
                }
            }
        }

        Engine.paintState = 1;
        Engine.screenState = 0;
        resetMenu();
    }

    public final void onKey(char key) {
        switch (Engine.screenState) {
        case 1: // race results, waiting for confirmation
            switch (key) {
            case '\0':
            case '\u0002':
            case '5': // fire
                awardPoints();
                Engine.screenState = 5;
                break;
            }
            break;

        case 2: // upgrade shop
        case 6:
            switch (key) {
            case '\0':
            case '\u0002':
            case '5': // fire
                if ( selectedSlot != 0 && !flags[selectedSlot - 1] && !GameMIDlet.unlockAll ) {
                    Engine.paintState = 3;
                    TextScreen.runScreen(GameMIDlet.texts[92 + selectedSlot - 1], GameMIDlet.texts[3],
                        font, 0, 0, GameMIDlet.canvas, 2);
                    Engine.input.reset();
                    Engine.paintState = 1;
                    break;
                }
                engineValue = 10 * (slotLevels[selectedSlot * 4] + slotCounts[selectedSlot][0] - 5) / 10;
                gripValue = 225 * (slotLevels[selectedSlot * 4 + 1] + slotCounts[selectedSlot][1] - 5) / 10;
                scaleFactor = 3.0F * (slotLevels[selectedSlot * 4 + 2] + slotCounts[selectedSlot][2] - 6) / 10F;
                brakeValue = 4 * (slotLevels[selectedSlot * 4 + 3] + slotCounts[selectedSlot][3] - 4) / 10;
                nitroValue = 300 * (slotLevels[selectedSlot * 4 + 3] + slotCounts[selectedSlot][3] - 4) / 10;
                mode = 6;
                startRace();
                GameMIDlet.hasSavedGame = true;
                GameMIDlet.saveGame();
                break;

            case '\u0001': // back
                if ( Engine.screenState != 6 ) {
                    Engine.screenState = 4;
                }
                break;

            case '\u0003':
            case '4': // left
                switch (selectedIndex) {
                case 0:
                    if ( Engine.screenState != 6 ) {
                        selectedSlot = (selectedSlot - 1 > 0) ? (selectedSlot - 1) : 0;
                    }
                    break;

                default:
                    if ( slotCounts[selectedSlot][selectedIndex - 1] - 1 >= 0 ) {
                        slotCounts[selectedSlot][selectedIndex - 1]--;
                        money += slotCosts[(selectedIndex - 1) * 3 + slotCounts[selectedSlot][selectedIndex - 1]];
                    }
                    break;
                }
                break;

            case '\u0004':
            case '6': // right
                switch (selectedIndex) {
                case 0:
                    if ( Engine.screenState != 6 ) {
                        selectedSlot = (selectedSlot + 1 < 8) ? (selectedSlot + 1) : 7;
                    }
                    break;

                default:
                    try {
                        if ( slotCounts[selectedSlot][selectedIndex - 1] + 1 + slotLevels[selectedSlot * 4 + selectedIndex - 1]
                                <= 10 ) {

                            if ( slotCosts[(selectedIndex - 1) * 3 + slotCounts[selectedSlot][selectedIndex - 1]] <= money ) {

                                if ( slotCounts[selectedSlot][selectedIndex - 1] < 3 ) {
                                    money -= slotCosts[(selectedIndex - 1) * 3 + slotCounts[selectedSlot][selectedIndex - 1]];
                                    slotCounts[selectedSlot][selectedIndex - 1]++;
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        System.out.println("Error:");
                    }
                    break;
                }
                break;

            case '\u0005':
            case '2': // up
                if ( selectedSlot == 0 || flags[selectedSlot - 1] ) {
                    selectedIndex = selectedIndex - 1 > 0 ? (selectedIndex - 1) : 0;
                }
                break;

            case '\u0006':
            case '8': // down
                if ( selectedSlot == 0 || flags[selectedSlot - 1] ) {
                    selectedIndex = selectedIndex + 1 <= 4 ? (selectedIndex + 1) : 4;
                }
                break;
            }
            break;

        case 3: // race briefing
            switch (key) {
            case '\0':
            case '\u0002':
            case '5': // fire
            {   // load the chosen car and start the race
                returnIndex = selectedIndex;
                int idx;
                if ( selectedSlot != 3 ) {
                    idx = selectedSlot < 4 ? selectedSlot : 3;
                }
                else {
                    idx = 2;
                }

                GameState.carModels[idx] = new Model(
                    Resources.get()
                    .load(Engine.modelPath("coche0" + String.valueOf(idx + 1))),
                    null,
                    GameState.carSkins[selectedSlot]);

                GameState.playerCar = GameState.carModels[idx];
                GameMIDlet.hasSavedGame = true;
                GameMIDlet.saveGame();
                Engine.gameMode = 3;
                Engine.paintState = -1;
                GameMIDlet.canvas.freeImages();
                Engine.screenState = 0;
                GameMIDlet.canvas.startGame();
                Engine.inMenu = false;
                Engine.paintState = 0;
                Sound.get().stop();
                break;
            }

            case '\u0001': // back
                if ( ( mode & 1 ) == 1 ) {
                    GameMIDlet.canvas.loadMenuData();
                    resetMenu();
                }
                else if ( ( mode & 4 ) == 4 ) {
                    Engine.inMenu = true;
                    GameState.resetRace();
                    selectedTeam = selectedIndex;
                    selectedIndex = 0;
                    Engine.screenState = 2;
                }
                break;

            case '\u0003':
            case '\u0004':
            case '4':
            case '6':
                break;

            case '\u0006':
            case '8': // down
                if ( isScrolling ) {
                    scrollOffset += 5;

                    if ( scrollOffset >= ( wrappedLines.length - visibleLines )
                            * ( font.height + font.lineSpacing ) ) {
                        scrollOffset = ( wrappedLines.length - visibleLines )
                                * ( font.height + font.lineSpacing );
                        break;
                    }
                }
                break;

            case '\u0005':
            case '2': // up
                if ( isScrolling ) {
                    scrollOffset -= 5;

                    if ( scrollOffset < 0 ) {
                        scrollOffset = 0;
                        break;
                    }
                }
                break;
            }
            break;

        case 4: // team selection
            switch (key) {
            case '\u0003':
            case '4': // left
                selectedIndex = selectedIndex + 1 < 8 ? (selectedIndex + 1) : 7;
                break;

            case '\u0004':
            case '6': // right
                selectedIndex = selectedIndex - 1 > 0 ? (selectedIndex - 1) : 0;
                break;

            case '\0':
            case '\u0002':
            case '5': // fire
                selectedTeam = selectedIndex;
                selectedIndex = 0;
                Engine.screenState = 2;
                break;

            case '\u0001': // back
                GameState.resetRace();
                popAction();
                Engine.screenState = 0;
                break;

            default:
                break;
            }
            break;

        case 5: // standings after a race
            switch (key) {
            case '\0':
            case '\u0002':
            case '5': // fire
            {
                int winCode = advanceRound();
                isWin = winCode == 0 || winCode == 1;
                GameMIDlet.saveStats(GameState.playerPoints, GameState.wins, GameState.podiums, GameState.races);
                Records.update(0L, 1, 0, 0);

                if ( levelIndex < slotBonus.length ) {
                    money += slotBonus[levelIndex] * 100;
                }

                GameMIDlet.hasSavedGame = true;
                GameMIDlet.saveGame();

                if ( isWin ) {
                    clearPoints();
                    GameMIDlet.hasSavedGame = true;
                    GameMIDlet.saveGame();

                    Engine.paintState = -1;
                    GameMIDlet.canvas.freeImages();
                    GameMIDlet.canvas.freeGameData();
                    GameMIDlet.canvas.loadEnding();
                    Engine.paintState = 16;
                    Engine.screenState = 0;
                    break;
                }
                mode = 2;
                Engine.paintState = 1;
                startRace();
                break;
            }
            }
            break;

        default:
            switch (key) {
            case '\0':
            case '\u0002':
            case '5': // fire
                onMenuSelect(menuItems[selectedIndex]);
                break;

            case '\u0001': // back
                if ( menuIndex == 8 ) {
                    onMenuSelect(20);
                    return;
                }
                else if ( Engine.paintState == 4 ) {
                    Engine.paintState = 0;
                    return;
                }
                else if ( actionStackTop >= 0 ) {
                    popAction();
                }
                break;

            case '\u0005':
            case '2': // up
                selectedIndex = selectedIndex - 1 >= 0 ? (selectedIndex - 1) : 0;

                if ( selectedIndex == scrollTop ) {
                    scrollTop = scrollTop - 1 >= 0 ? (scrollTop - 1) : 0;
                }

                highlightTimer = 5;
                canScrollDown = selectedIndex < menuItems.length - 1;

                if ( selectedIndex > 0 ) {
                    canScrollUp = true;
                    break;
                }
                canScrollUp = false;
                break;

            case '\u0006':
            case '8': // down
                selectedIndex = selectedIndex + 1 < menuItems.length
                        ? ( selectedIndex + 1 ) :
                        menuItems.length - 1;

                if ( selectedIndex == scrollTop + 3 - 1 ) {
                    scrollTop = scrollTop + 1 <= menuItems.length - 3
                            ? ( scrollTop + 1 ) :
                            menuItems.length - 3;
                }

                highlightTimer = 5;
                canScrollDown = selectedIndex < menuItems.length - 1;

                if ( selectedIndex > 0 ) {
                    canScrollUp = true;
                    break;
                }
                canScrollUp = false;
                break;
            }
            break;
        }
    }

    private void popAction() {
        showHeader = actionFlags[actionStackTop];
        headerIndex = actionArgs[actionStackTop];
        loadMenu(actionCodes[actionStackTop], actionParams[actionStackTop]);
        actionStackTop--;
    }

    private void loadMenu(int menuIdx, int m) {
        menuIndex = menuIdx;
        mode = m;
        menuItems = menuTable[menuIdx];
        layoutMenu();
        selectedIndex = 0;
        scrollTop = 0;
        Engine.inMenu = true;
        canScrollUp = false;
        canScrollDown = menuItems.length >= 3;
    }

    public final void resetMenu() {
        Engine.paintState = 1;
        Engine.screenState = 0;
        actionStackTop = -1;
        pushActionWithTag(pageIndex, 2, 122);
    }

    public final void pushAction(int menuIdx, int m) {
        Engine.menuChanged = true;
        scrollTop = 0;
        if ((m & 4) == 4) {
            actionStackTop++;
            actionCodes[actionStackTop] = (byte) menuIndex;
            actionParams[actionStackTop] = (byte) mode;
            actionFlags[actionStackTop] = showHeader;
            actionArgs[actionStackTop] = (byte) headerIndex;
        }
        showHeader = false;
        menuIndex = menuIdx;
        mode = m;
        menuItems = menuTable[menuIdx];
        layoutMenu();
        selectedIndex = 0;
        Engine.inMenu = true;
        canScrollUp = false;
        canScrollDown = menuItems.length >= 3;
    }

    private void startRace() {
        Engine.paintState = -1;

        camera = new Camera(10, 30000, 512, 4096);
        camera.setup(10, 30000, 256, 4096);

        if (Engine.track == null) {
            GameMIDlet.canvas.loadTrackData();
            GameMIDlet.canvas.createTrack();
        }

        Engine.track.load(Resources.get()
                .load("circ" + String.valueOf(categoryCircuits[category][raceIndex]) + ".ci"));

        GameMIDlet.canvas.prepareTrack();

        GameMIDlet.menu.camera.transform.lookAt(
            -((Engine.track.width - 1) * Track.SIZE >> 1), 10000,
            -((Engine.track.depth - 1) * Track.SIZE >> 1),
            -((Engine.track.width - 1) * Track.SIZE >> 1), 0,
            -((Engine.track.depth - 1) * Track.SIZE >> 1), 0, 0, 4096);

        Render3D.setCamera(GameMIDlet.menu.camera);
        Engine.paintState = 1;
        selectedIndex = 0;
        Engine.screenState = 3;
        angle = 0;
        Engine.inMenu = false;
        wrapText(GameMIDlet.texts[54 + raceIndex]);
    }

    private void layoutMenu() {
        int totalH;
        if (menuItems.length < 3) {
            listHeight = menuItems.length * (font.height + font.lineSpacing + 4) - font.lineSpacing - 4 + 3;
            totalH = 128 - listHeight - 5 - 5 - 6 - 5 - 11;
        } else {
            listHeight = 3 * (font.height + font.lineSpacing + 4) - font.lineSpacing - 4 + 3;
            totalH = 66;
        }
        menuStartY = totalH;
        if (menuIndex == 2) {
            menuStartY = 63;
        }
        upArrowY = menuStartY - 3 - 5;
        downArrowY = menuStartY + 3 + listHeight;
    }

    private void pushActionWithTag(int menuIdx, int m, int tag) {
        pushAction(menuIdx, m);
        headerIndex = tag;
        showHeader = true;
    }

    private void paintScrollArrows(Graphics g) {
        if (canScrollUp) {
            g.setClip(61, upArrowY, 7, 5);
            g.drawImage(sprites, 61, upArrowY - 7, 0);
        }
        if (canScrollDown) {
            g.setClip(61, downArrowY, 7, 5);
            g.drawImage(sprites, 61, downArrowY - 12, 0);
        }
    }

    public static void paintActionIcons(Graphics g, int flags) {
        if (font == null || GameMIDlet.texts == null) {
            return;
        }
        if ((flags & 0x2) == 0x2) {
            font.drawBox(g, GameMIDlet.texts[29], 1, 116, 127, 11, 6);
        }
        if ((flags & 0x1) == 0x1) {
            font.drawBox(g, GameMIDlet.texts[31], 1, 116, 127, 11, 10);
        }
        if ((flags & 0x4) == 0x4) {
            font.drawBox(g, GameMIDlet.texts[30], 1, 116, 127, 11, 10);
        }
    }

    private static void startTimeTrial() {
        Engine.paintState = -1;
        Engine.gameMode = 1;
        GameMIDlet.canvas.freeImages();
        Engine.screenState = 1;
        GameMIDlet.canvas.startGame();
        Engine.inMenu = false;
        Engine.paintState = 0;
    }

    public final void onMenuSelect(int actionId) {
        switch (actionId) {
        case 0:
            pushActionWithTag(3, 6, 0);
            Engine.paintState = 1;
            break;

        case 1:
            returnIndex = selectedIndex;
            pushActionWithTag(4, 6, 1);
            break;

        case 2:
            returnIndex = 3;
            GameMIDlet.menu.pushAction(14, 6);
            Engine.paintState = 1;
            menuIndex = 14;
            break;

        case 3:
            returnIndex = selectedIndex;
            pushActionWithTag(7, 6, 3);
            break;

        case 4:
        {
            returnIndex = selectedIndex;
            int result = TextScreen.runScreen(GameMIDlet.dialogTexts[16], null, font, 0, 1, GameMIDlet.canvas, 3);
            if (result == 1) {
                Engine.paintState = 1;
                try {
                    GameState.launch();
                } catch (Exception e) {
                    e.printStackTrace();
                    GameMIDlet.menu.resetMenu();
                    Engine.paintState = 1;
                    break;
                }
                GameState.running = false;
                GameMIDlet.state = 3;
            } else {
                GameMIDlet.menu.resetMenu();
                Engine.paintState = 1;
            }
            break;
        }

        case 5:
            returnIndex = selectedIndex;
            TextScreen.runScreen(new StringBuffer().append(String.valueOf(GameMIDlet.texts[11])).append(" ")
                            .append(GameMIDlet.version).append(String.valueOf(GameMIDlet.texts[12])).toString()
                            .toCharArray(),
                            GameMIDlet.texts[5], font, 0, 0, GameMIDlet.canvas, 4);
            Engine.paintState = 1;
            break;

        case 6:
            GameState.running = false;
            GameMIDlet.state = 3;
            break;

        case 7:
            if (menuIndex == 5) {
                popAction();
            } else {
                GameMIDlet.menu.resetMenu();
            }
            GameMIDlet.soundOn = false;
            GameMIDlet.closeSoundMenu();
            Sound.get().stop();
            break;

        case 8:
            if (menuIndex == 5) {
                popAction();
            } else {
                pushActionWithTag(pageIndex, 2, 122);
            }
            if (Engine.paintState == 1) {
                Sound.get().play(GameMIDlet.menuMusic, false);
            }
            GameMIDlet.soundOn = true;
            GameMIDlet.closeSoundMenu();
            break;

        case 13:
            TextScreen.runScreen(GameMIDlet.texts[25],
                            GameMIDlet.texts[13], font, 0, 0, GameMIDlet.canvas, 4);
            Engine.paintState = 1;
            break;

        case 14:
            Engine.popupShown = false;
            GameMIDlet.setLoading(false);
            if (raceIndex != 0) {
                unlocked = trackIndex;
                difficulty = trackIndex;
                int idx;
                if (selectedSlot != 3) {
                    idx = selectedSlot < 4 ? selectedSlot : 3;
                } else {
                    idx = 2;
                }
                GameState.carModels[idx] = new Model(Resources.get().load(Engine.modelPath("coche0"
                                + String.valueOf(idx + 1))), null, GameState.carSkins[selectedSlot]);
                GameState.playerCar = GameState.carModels[idx];
                mode = 2;
                startRace();
            } else {
                pushActionWithTag(12, 6, 0);
                Engine.paintState = 1;
            }
            break;

        case 15:
        {
            Engine.popupShown = false;
            int result = TextScreen.runScreen(GameMIDlet.texts[16], GameMIDlet.texts[3], font, 0, 1, GameMIDlet.canvas, 3);
            if (result == 1) {
                money = 0;
                raceIndex = 0;
                careerRaces = 0;
                careerPoints = 0;
                levelIndex = 0;
                selectedSlot = 0;
                category = 0;
                Records.update(0L, 0, 1, 0);
                for (int i = 0; i < Engine.points.length; i++) {
                    Engine.points[i] = 0;
                }
                GameMIDlet.hasSavedGame = true;
                GameMIDlet.saveGame();
                pushActionWithTag(12, 6, 0);
                Engine.paintState = 1;
            } else {
                loadMenu(3, 6);
                Engine.paintState = 1;
            }
            break;
        }

        case 17:
            pushActionWithTag(5, 6, 17);
            break;

        case 19:
            TextScreen.runScreen(GameMIDlet.texts[10],
                            GameMIDlet.texts[19], font, 0, 0, GameMIDlet.canvas, 4);
            Engine.paintState = 1;
            break;

        case 20:
            Engine.paintState = 0;
            Engine.inMenu = false;
            Engine.popupShown = false;
            Engine.screenState = Engine.savedState;
            Engine.startTime += Engine.pauseTime;
            break;

        case 21:
            if (GameMIDlet.soundOn) {
                GameMIDlet.soundOn = false;
                GameMIDlet.saveRecord("son", (GameMIDlet.soundOn ? "1" : "0").getBytes());
                Sound.get().stop();
            } else {
                GameMIDlet.soundOn = true;
                GameMIDlet.saveRecord("son", (GameMIDlet.soundOn ? "1" : "0").getBytes());
            }
            break;

        case 22:
            GameMIDlet.hasSavedGame = true;
            GameMIDlet.saveGame();
            break;

        case 23:
            Engine.paintState = -1;
            GameMIDlet.canvas.freeGameData();
            GameMIDlet.canvas.loadMenuData();
            Engine.paintState = 1;
            GameMIDlet.menu.resetMenu();
            break;

        case 27:
            Engine.gameMode = 3;
            returnIndex = selectedIndex;
            if (GameMIDlet.hasSavedGame) {
                pushActionWithTag(3, 6, 27);
            } else {
                Records.update(0L, 0, 1, 0);
                pushActionWithTag(12, 6, 0);
            }
            break;

        case 28:
            if (GameMIDlet.onlineEnabled) {
                int result = TextScreen.runScreen(GameMIDlet.texts[89], GameMIDlet.texts[3], font, 0, 1, GameMIDlet.canvas, 3);
                if (result == 1) {
                    GameMIDlet.canvas.flushAll();
                    pushAction(13, 6);
                    returnIndex = 1;
                    GameState.resetRace();
                    Engine.paintState = 1;
                    Engine.screenState = 0;
                    break;
                }
                GameMIDlet.canvas.pendingFirst = false;
                GameMIDlet.canvas.pendingSecond = false;
                Engine.paintState = 1;
                pushAction(13, 6);
                Engine.screenState = 0;
                returnIndex = 1;
                GameState.resetRace();
            } else {
                ghostRace = false;
                startTimeTrial();
            }
            break;

        case 76:
            if (Engine.cameraMode == 1) {
                Engine.camera.view = (Engine.camera.view + 1) % 3;
            }
            break;

        case 78:
        case 79:
        case 80:
            trackIndex = actionId - 78;
            unlocked = trackIndex;
            difficulty = trackIndex;
            if (category < trackIndex && !GameMIDlet.unlockAll) {
                break;
            }
            Engine.screenState = 4;
            actionStackTop++;
            actionCodes[actionStackTop] = (byte) menuIndex;
            actionParams[actionStackTop] = (byte) mode;
            actionFlags[actionStackTop] = showHeader;
            actionArgs[actionStackTop] = (byte) headerIndex;
            selectedIndex = 7;
            break;

        case 86:
            ghostRace = false;
            startTimeTrial();
            break;

        case 87:
            ghostRace = true;
            if (GameMIDlet.canvas.pendingFirst) {
                TextScreen.runScreen(GameMIDlet.texts[91], null, font, 0, 0, GameMIDlet.canvas, 2);
                GameMIDlet.canvas.flushPending((byte) 0);
            }
            if (GameMIDlet.canvas.firstName.compareTo("") == 0 && !Engine.hasRecord("gb")) {
                Engine.paintState = 3;
                TextScreen.runScreen(GameMIDlet.texts[90], null, font, 0, 0, GameMIDlet.canvas, 2);
                Engine.paintState = 1;
            } else {
                startTimeTrial();
            }
            break;

        case 88:
            ghostRace = true;
            if (GameMIDlet.canvas.pendingSecond) {
                TextScreen.runScreen(GameMIDlet.texts[91], null, font, 0, 0, GameMIDlet.canvas, 2);
                GameMIDlet.canvas.flushPending((byte) 1);
            }
            if (GameMIDlet.canvas.secondName.compareTo("") == 0 && !Engine.hasRecord("gf")) {
                TextScreen.runScreen(GameMIDlet.texts[90], null, font, 0, 0, GameMIDlet.canvas, 2);
                Engine.paintState = 1;
            } else {
                startTimeTrial();
            }
            break;

        case 100:
            Engine.paintState = -1;
            if (GameMIDlet.canvas.canSubmit() && GameMIDlet.canvas.submit((byte) 2)) {
                if (GameState.totalPoints >= 400) {
                    if (!flags[6]) {
                        GameState.showMessage(GameMIDlet.texts[84]);
                    }
                    flags[6] = true;
                    GameMIDlet.hasSavedGame = true;
                    GameMIDlet.saveGame();
                }
                mode = 4;
                GameState.listOffset = (GameState.records[TextScreen.tabIndex].length + 1) * 19;
                Engine.paintState = 5;
                Engine.tick = 0;
                Engine.inMenu = false;
            } else {
                GameMIDlet.menu.resetMenu();
                Engine.paintState = 1;
            }
            break;

        case 101:
            Engine.paintState = -1;
            if (GameMIDlet.canvas.canSubmit() && GameMIDlet.canvas.submit((byte) 1)) {
                if (GameState.totalPoints >= 400) {
                    if (!flags[6]) {
                        GameState.showMessage(GameMIDlet.texts[84]);
                    }
                    flags[6] = true;
                    GameMIDlet.hasSavedGame = true;
                    GameMIDlet.saveGame();
                }
                mode = 4;
                GameState.listOffset = (GameState.records[TextScreen.tabIndex].length + 1) * 19;
                Engine.paintState = 5;
                Engine.tick = 0;
                Engine.inMenu = false;
            } else {
                GameMIDlet.hasSavedGame = true;
                GameMIDlet.saveGame();
                GameMIDlet.menu.resetMenu();
                Engine.paintState = 1;
            }
            break;

        case 108:
        case 109:
            if (Engine.autoGear) {
                menuTable[4][1] = 109;
                menuTable[8][2] = 109;
                Engine.autoGear = false;
            } else {
                menuTable[4][1] = 108;
                menuTable[8][2] = 108;
                Engine.autoGear = true;
            }
            break;

        case 110:
        case 111:
            if (GameMIDlet.vibrationOn) {
                menuTable[4][2] = 110;
                menuTable[8][4] = 110;
                GameMIDlet.vibrationOn = false;
            } else {
                menuTable[4][2] = 111;
                menuTable[8][4] = 111;
                GameMIDlet.vibrationOn = true;
            }
            break;
        }
    }

    private void paintScrollList(Graphics g) {
        int y = 63;
        int end = scrollTop + 3 < menuItems.length ? scrollTop + 3 : menuItems.length;

        font.drawBox(g, GameMIDlet.texts[9], 0, upArrowY - font.lineSpacing - (font.height << 1), 128, 85, 1);

        for (int idx = scrollTop; idx < end; idx++) {
            if (idx == selectedIndex) {
                fillGradientRows(g, 0, y - cursorY, 128, 13, 0xFFDF2D2D, 0xFF770000);
            }

            g.setClip(0, 0, 128, 128);
            font.drawBox(g, GameMIDlet.texts[menuItems[idx]], 0, y, 128, 85, 1);
            y += itemHeight;
        }

        paintActionIcons(g, mode);
        g.setClip(61, upArrowY, 7, 5);
        g.drawImage(sprites, 61, upArrowY - 7, 0);
        g.setClip(61, downArrowY, 7, 5);
        g.drawImage(sprites, 61, downArrowY - 12, 0);
    }

    public final void paintMenu(Graphics g) {
        g.setColor(0xFF000000);
        g.setClip(0, 38, 128, 52);

        paintCheckerBackground(g);
        g.setClip(0, 0, 128, 128);
        g.drawLine(0, 37, 128, 37);
        g.drawLine(0, 91, 128, 91);
        g.setColor(0xFFFFFFFF);
        g.drawLine(0, 38, 128, 38);
        g.drawLine(0, 90, 128, 90);

        int y = 38 + diff;
        int end = scrollTop + 3 < menuItems.length ? scrollTop + 3 : menuItems.length;

        for (int idx = scrollTop; idx < end; idx++) {
            if (idx == selectedIndex) {
                paintSelectionBar(g, y - cursorStart, 128);
            }

            if (idx == 3) {
                if (GameMIDlet.soundOn) {
                    font.draw(g, (String.valueOf(GameMIDlet.texts[21]) + " "
                            + String.valueOf(GameMIDlet.texts[8])).toCharArray(),
                            17, y, 20);
                } else {
                    font.draw(g, (String.valueOf(GameMIDlet.texts[21]) + " "
                            + String.valueOf(GameMIDlet.texts[7])).toCharArray(),
                            17, y, 20);
                }
            } else {
                font.draw(g, GameMIDlet.texts[menuItems[idx]], 17, y, 20);
            }

            y += itemHeight;
        }
    }

    public static void paintBackground(Graphics g) {
        try {
            g.setClip(0, 0, 128, 128);
            g.setColor(0xFF000000);
            g.fillRect(0, 0, 128, 128);

            if (titleBackground != null) {
                g.drawImage(titleBackground, 0, 32, 20);
                g.drawImage(borderImage, 0, 0, 0);
                g.drawImage(borderImage, 0, 117, 0);
                g.setColor(0xFFFFFFFF);
                g.setClip(0, 0, 128, 128);
                g.fillRect(0, 12, 128, 1);
                g.fillRect(0, 115, 128, 1);
            }
        } catch (Exception e) {
        }
    }

    private static void paintCheckerBackground(Graphics g) {
        int x = 0;
        int y = 0;
        boolean toggle = false;
        for (int tx = 0; tx <= 4; tx++) {
            for (int ty = 0; ty <= 4; ty++) {
                if (toggle) {
                    g.setColor(0xFF000000);
                } else {
                    g.setColor(0xFF222222);
                }
                toggle = !toggle;
                g.fillRect(x, y, 32, 32);
                y += 32;
            }
            y = 0;
            x += 32;
        }
    }

    public final void paintWheel(Graphics g) {
        paintBackground(g);
        int angle = 90;
        g.setColor(0xFFFFFFFF);
        int textY = 0;
        for (int i = 0; i < 8; i++) {
            int cx = (int) (128L + (Engine.cos(angle << 10) * 103L >> 10));
            int cy = (int) (128L - (Engine.sin(angle << 10) * 103L >> 10));
            angle += 11;

            if (selectedIndex == i) {
                g.setClip(cx - 11 - 23, cy + 1 - 8, 5, 7);
                g.drawImage(sprites, cx - 11 - 23, cy + 1 - 8, 0);
                g.setClip(cx + 18 - 23, cy + 1 - 8, 5, 7);
                g.drawImage(sprites, cx + 18 - 5 - 23, cy + 1 - 8, 0);
                g.setClip(cx - 4 - 23, cy - 4 - 8, 8, 7);
                g.drawImage(sprites, cx - 4 - 34 - 23, cy - 4 - 10 - 8, 0);
                g.setClip(cx + 8 - 23, cy - 4 - 8, 8, 7);
                g.drawImage(sprites, cx + 8 - 27 - 23, cy - 4 - 10 - 8, 0);
                g.setClip(cx + 8 - 23, cy + 6 - 8, 8, 7);
                g.drawImage(sprites, cx + 8 - 27 - 23, cy + 6 - 4 - 8, 0);
                g.setClip(cx - 4 - 23, cy + 6 - 8, 8, 7);
                g.drawImage(sprites, cx - 4 - 34 - 23, cy + 6 - 4 - 8, 0);
            }

            g.setClip(cx - 23, cy - 8, 12, 9);
            g.drawImage(teamsImage, cx - 23, cy - textY - 8, 0);
            textY += 9;
        }

        g.setClip(47, 57, 69, 44);
        g.drawImage(panelImage, 47, 57, 0);
        font.draw(g, GameMIDlet.texts[63 + selectedIndex], 6, 22, 0);
        font.drawBox(g, GameMIDlet.texts[71], 0, 0, 128, 11, 3);
        paintActionIcons(g, 3);
    }

    private void wrapText(char[] text) {
        wrappedLines = font.wrap(text, wrapWidth);
        int h = wrappedLines.length * (font.height + font.lineSpacing) - font.lineSpacing;
        textChars = text;
        scrollOffset = 0;

        if (h > 30) {
            isScrolling = true;
            textPadding = 4;
            wrapWidth = 128 - textPadding - 10;
            wrappedLines = font.wrap(text, wrapWidth);
            scrollbarX = 122;
            scrollbarHeight = 26;
            scrollbarY = 97 - (scrollbarHeight >> 1) + 1;
        } else {
            isScrolling = false;
        }

        visibleLines = 30 / (font.height + font.lineSpacing);
        if (visibleLines == wrappedLines.length) {
            isScrolling = false;
        }
    }

    public final void paintRace(Graphics g) {
        paintBackground(g);
        angle += 45;
        camera.transform.identity();
        camera.transform.rotate(4096, 0, 0, 600);
        camera.transform.rotate(0, 0, 4096, -angle);
        camera.transform.translate(0, -800, -8000);
        Render3D.bind(g);
        Render3D.light.setColor(32, 32, 32);
        Render3D.setPerspective(true);
        Render3D.setNear(2000);
        Render3D.setFar(10000);
        try {
            Engine.track.render();
            Render3D.flush(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
        g.drawImage(borderImage, 0, 0, 0);
        g.setClip(0, 67, 128, 67);
        g.setColor(0xFF000000);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(titleBackground, 0, 32, 20);
        g.drawImage(borderImage, 0, 0, 0);
        g.drawImage(borderImage, 0, 117, 0);
        g.setColor(0xFFFFFFFF);
        g.setClip(0, 0, 128, 128);
        g.fillRect(0, 12, 128, 1);
        g.fillRect(0, 115, 128, 1);
        g.setColor(0xFF000000);
        g.fillRect(0, 11, 128, 1);
        g.setClip(0, 0, 128, 128);
        fillGradientRows(g, 0, 67, 128, 13, 0xFFDF2D2D, 0xFF770000);
        g.setClip(0, 82, wrapWidth + 5, 30);
        if (isScrolling) {
            font.drawLines(g, textChars, wrappedLines, 0,
                    82 - scrollOffset % (font.height + font.lineSpacing),
                    wrapWidth, 1,
                    scrollOffset / (font.height + font.lineSpacing),
                    visibleLines + 1);
            g.setClip(0, 0, 128, 128);
            int sbH = scrollbarHeight - 2;
            g.setColor(0xFFFFFFFF);
            g.drawRect(scrollbarX - 1 - 1, scrollbarY, 5, sbH - 1);
            g.setColor(0xFF000000);
            int handleH = (sbH - 4) * 30 / (wrappedLines.length * (font.height + font.lineSpacing));
            g.setColor(0xFFFFFFFF);
            g.fillRect(scrollbarX, scrollOffset * (sbH - 4 - handleH) / ((wrappedLines.length - visibleLines) * (font.height + font.lineSpacing)) + scrollbarY + 1 + 2, 2, handleH);
        } else {
            g.setClip(0, 0, 128, 128);
            font.drawBox(g, GameMIDlet.texts[54 + raceIndex], 0, 80, 128, 35, 3);
        }
        font.drawBox(g, GameMIDlet.texts[62], 0, 0, 128, 11, 3);
        font.drawBox(g, GameMIDlet.texts[46 + raceIndex], 0, 67, 128, 11, 3);
        paintActionIcons(g, mode);
    }

    public final void paintShop(Graphics g) {
        paintBackground(g);
        g.setClip(61, 117, 7, 5);
        g.drawImage(sprites, 61, 110, 0);
        g.setClip(61, 122, 7, 5);
        g.drawImage(sprites, 61, 110, 0);
        fillGradientRows(g, 0, 44, 128, 13, 0xFFDF2D2D, 0xFF770000);
        g.setColor(0xFFFFFFFF);
        int y = 61;
        g.setClip(0, 0, 128, 128);
        for (int i = 0; i <= 4; i++) {
            g.fillRect(0, y, 128, 1);
            y += 10;
        }
        font.drawBox(g, GameMIDlet.texts[32 + selectedSlot], 0, 44, 128, 11, 3);
        font.drawBox(g, GameMIDlet.texts[45], 0, 0, 128, 11, 3);
        int costY = 61;
        for (int slot = 0; slot < 4; slot++) {
            if (slotCounts[selectedSlot][slot] < 3) {
                font.drawBox(g,
                        (String.valueOf(slotCosts[slot * 3 + slotCounts[selectedSlot][slot]])).toCharArray(),
                        101, costY, 27, 10, 10);
            } else {
                font.drawBox(g, "-".toCharArray(), 101, costY, 27, 10, 10);
            }
            costY += 10;
        }
        font.drawBox(g,
                (String.valueOf(GameMIDlet.texts[44]) + String.valueOf(money)).toCharArray(),
                2, 103, 61, 10, 6);
        int starX = 99;
        stars = selectedSlot * 3 / 7;
        for (int i = 0; i < stars; i++) {
            g.setClip(starX, 103, 10, 9);
            g.drawImage(sprites, starX - 11, 103, 0);
            starX += 10;
        }
        for (int i = stars; i < 3; i++) {
            g.setClip(starX, 103, 10, 9);
            g.drawImage(sprites, starX - 9, 94, 0);
            starX += 10;
        }
        int labelY = 0;
        for (int i = 0; i < 4; i++) {
            g.setClip(0, 0, 128, 128);
            font.drawBox(g, GameMIDlet.texts[40 + i], 0, 61 + labelY, 40, 11, 6);
            labelY += 10;
        }
        int barY = 63;
        int barX = 45;
        for (int slot = 0; slot < 4; slot++) {
            for (int lvl = 0; lvl < slotLevels[selectedSlot * 4 + slot]; lvl++) {
                g.setClip(barX, barY, 6, 6);
                g.drawImage(sprites, barX - 23, barY - 13, 0);
                barX += 5;
            }
            for (int lvl = 0; lvl < slotCounts[selectedSlot][slot]; lvl++) {
                g.setClip(barX, barY, 6, 6);
                g.drawImage(sprites, barX - 18, barY - 13, 0);
                barX += 5;
            }
            int filled = (barX - 45) / 5;
            g.setColor(0xFFFFFFFF);
            g.setClip(0, 0, 128, 128);
            for (int lvl = filled; lvl < 10; lvl++) {
                g.drawRect(barX, barY, 5, 5);
                barX += 5;
            }
            barX = 45;
            barY += 10;
        }
        if (selectedIndex == 0) {
            g.setClip(30, 47, 5, 7);
            g.drawImage(sprites, 30, 47, 0);
            g.setClip(93, 47, 5, 7);
            g.drawImage(sprites, 88, 47, 0);
        } else {
            g.setClip(40, 63 + (selectedIndex - 1) * 10, 5, 7);
            g.drawImage(sprites, 40, 63 + (selectedIndex - 1) * 10, 0);
            g.setClip(96, 63 + (selectedIndex - 1) * 10, 5, 7);
            g.drawImage(sprites, 91, 63 + (selectedIndex - 1) * 10, 0);
        }
        g.setClip(0, 0, 128, 128);
        Render3D.bind(g);
        Render3D.setPerspective(true);
        Render3D.setNear(2000);
        Render3D.setFar(10000);
        rotation = (rotation - 3) % 360;
        int ang = (rotation * 1024 * 4096) / 368640;
        int idx;
        if (selectedSlot != 3) {
            idx = selectedSlot < 4 ? selectedSlot : 3;
        } else {
            idx = 2;
        }

        GameState.carModels[idx] = new Model(
            Resources.get()
            .load(Engine.modelPath("coche0" + String.valueOf(idx + 1))),
            null,
            GameState.carSkins[selectedSlot]);

        try {
            GameState.carModels[idx].transform.identity();
            GameState.carModels[idx].transform.translate(0, 1000, 2000);
            GameState.carModels[idx].transform.rotate(0, 4096, 0, ang);
            GameState.carModels[idx].render();
            Render3D.flush(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectedSlot != 0 && !flags[selectedSlot - 1]) {
            g.drawImage(lockIcon, 49, 14, 0);
        }
        paintActionIcons(g, 6);
    }

    private static void clearPoints() {
        for (int i = 0; i < Engine.points.length; i++) {
            Engine.points[i] = 0;
        }
    }

    private void awardPoints() {
        for (int i = 0; i < Engine.points.length; i++) {
            Engine.points[rankOrder[i]] += slotBonus[i];
        }
        sortStandings();
        GameState.playerPoints = Engine.points[0];
        GameMIDlet.saveStats(GameState.playerPoints, GameState.wins, GameState.podiums, GameState.races);
        Records.update(GameState.raceTime, 0, 0, 0);
        GameState.raceTime = 0L;
    }

    // Sorts the competitors by points into rankOrder and records the player's position.
    private static void sortStandings() {
        int best = 0;
        for (int i = 0; i < visited.length; i++) {
            visited[i] = false;
        }
        for (int rank = 0; rank < 8; rank++) {
            for (int i = 0; i < 8; i++) {
                if (!visited[i]) {
                    best = i;
                }
            }
            for (int i = 0; i < 8; i++) {
                if (Engine.points[i] > Engine.points[best] && !visited[i]) {
                    best = i;
                }
            }
            visited[best] = true;
            rankOrder[rank] = (byte) best;
            if (best == 0) {
                GameMIDlet.player.position = rank + 1;
            }
        }
    }

    public final void paintRanking(Graphics g) {
        g.setColor(0xFF000000);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0xFFFFFFFF);
        int y = 0;

        for (int i = 0; i < 8; i++) {
            int slotIdx = rankOrder[i];
            if (i == GameMIDlet.player.position - 1) {
                g.setColor(0xFFFF0000);
                g.fillRect(0, y, 128, 16);
                g.setColor(0xFFFFFFFF);
                slotIdx = selectedSlot;
            }
            g.fillRect(0, y, 128, 1);
            g.setClip(edge, 3 + y, 38, 9);
            g.drawImage(carsImage, edge, 3 + y - slotIdx * 9, 0);

            if (i != 8) {
                switch (Engine.teams[i]) {
                case 0:
                    g.setColor(0xFF0000FF);
                    break;
                case 1:
                    g.setColor(0xFFFF0000);
                    break;
                case 2:
                    g.setColor(0xFF00FF00);
                    break;
                }
                g.fillRect(colX[0], y + 1, colX[1] - colX[0], 14);
                g.setColor(0xFFFFFFFF);

                if (Engine.screenState == 1) {
                    int mins = Engine.raceTimes[rankOrder[i]] / 1000 / 60;
                    int secs = Engine.raceTimes[rankOrder[i]] / 1000 % 60;
                    int ms1 = Engine.raceTimes[rankOrder[i]] / 10 % 100;
                    String s1 = Engine.pad(mins);
                    String s2 = Engine.pad(secs);
                    String s3 = Engine.pad(ms1);
                    g.setClip(0, 0, 128, 128);
                    font.drawBox(g,
                            (s1 + ":" + s2 + ":" + s3).toCharArray(),
                            colX[1], y, colX[2] - colX[1], 15, 3);
                    byte pts = i <= 7 ? slotBonus[i] : 0;
                    font.drawBox(g, (String.valueOf(pts)).toCharArray(), colX[2], y, 128 - colX[2], 15, 3);
                } else {
                    g.setClip(0, 0, 128, 128);
                    font.drawBox(g, "--:--:--".toCharArray(), colX[1], y, colX[2] - colX[1], 15, 3);
                    g.setClip(0, 0, 128, 128);
                    font.drawBox(g, (String.valueOf(Engine.points[rankOrder[i]])).toCharArray(), colX[2], y, 128 - colX[2], 15, 3);
                }

                g.setClip(0, 0, 128, 128);
                font.drawBox(g, (String.valueOf(i + 1)).toCharArray(), colX[0], y, colX[1] - colX[0], 15, 3);

                for (int col = 0; col < colX.length; col++) {
                    g.fillRect(colX[col], y, 1, 16);
                }
            }
            y += 16;
        }
        g.fillRect(0, y, 128, 1);
        paintActionIcons(g, 2);
    }

    public final void paintList(Graphics g) {
        g.setClip(0, 0, 128, 128);

        if (menuIndex == 2) {
            paintCheckerBackground(g);
            paintScrollList(g);
            return;
        }

        paintBackground(g);
        if (showHeader) {
            font.drawBox(g, GameMIDlet.texts[headerIndex], 0, 0, 128, 14, 3);
        }

        int y = menuStartY;
        int end = scrollTop + 3 < menuItems.length ? scrollTop + 3 : menuItems.length;

        fillGradientColumns(g, 0, y - 1, 128, 1, 0xFFCCCCCC, 0xFF000000, 15);

        for (int idx = scrollTop; idx < end; idx++) {
            fillGradientColumns(g, 0, y + 14, 128, 1, 0xFFCCCCCC, 0xFF000000, 15);

            if (idx == selectedIndex) {
                paintCursor(g, y - cursorY);
            }

            if (menuIndex == 13) {
                switch (idx) {
                case 1:
                    if (GameMIDlet.canvas.pendingFirst) {
                        g.setClip(0, 0, 128, 128);
                        g.drawImage(checkIcon, 116, y + 3, 0);
                    }
                    break;
                case 2:
                    if (GameMIDlet.canvas.pendingSecond) {
                        g.setClip(0, 0, 128, 128);
                        g.drawImage(checkIcon, 116, y + 3, 0);
                    }
                    break;
                }
            }

            font.draw(g, GameMIDlet.texts[menuItems[idx]], 17, y, 20);

            if (menuIndex == 12 && category < idx) {
                g.drawImage(dimIcon, 116, y, 0);
            }

            y += itemHeight;
        }

        paintActionIcons(g, mode);
        paintScrollArrows(g);

        int slotIdx = menuIndex == pageIndex
                ? slotTable[0][selectedIndex]
                : returnIndex;

        g.setClip(0, 0, 128, 128);
        Render3D.bind(g);
        Render3D.clear();
        Render3D.setPerspective(true);
        Render3D.setNear(2000);
        Render3D.setFar(10000);
        int ang = (rotation * 1024 * 4096) / 368640;
        try {
            menuModels[slotIdx].transform.identity();
            menuModels[slotIdx].transform.translate(0, 700, 1000);
            menuModels[slotIdx].transform.rotate(0, 4096, 0, ang);
            menuModels[slotIdx].render();
            Render3D.flush(g);
        } catch (Exception e) {
        }
        if ((menuIndex == 13) && (returnIndex == 0)) {
            returnIndex = 1;
        }
    }

    private void paintWave(Graphics g, int x, int baseY) {
        for (int col = 0; col < 10; col++) {
            int y = baseY + (Engine.sin((col + waveOffset) * 4096 * 9) >> 10);
            g.setClip(x + col, y, 1, 6);
            g.drawImage(waveImage, x, y, 20);
            waveAngle = (waveAngle + 1) % 360;
        }
        waveOffset++;
    }

    public static void fillGradientRows(Graphics g, int x, int y, int w, int h, int colorTop, int colorBottom) {
        int bTop = 0xFF & colorTop;
        int gTop = 0xFF & (colorTop >> 8);
        int rTop = 0xFF & (colorTop >> 16);
        int aTop = 0xFF & (colorTop >> 24);
        int bBot = 0xFF & colorBottom;
        int gBot = 0xFF & (colorBottom >> 8);
        int rBot = 0xFF & (colorBottom >> 16);
        int aBot = 0xFF & (colorBottom >> 24);

        g.setClip(x, y, w, h);
        for (int row = y; row < y + h; row++) {
            int t = ((row - y) << 10) / h;
            int color = (Engine.lerp(aTop, aBot, t) << 24)
                      | (Engine.lerp(rTop, rBot, t) << 16)
                      | (Engine.lerp(gTop, gBot, t) << 8)
                      |  Engine.lerp(bTop, bBot, t);
            g.setColor(color);
            g.fillRect(x, row, w, 1);
        }
    }

    public static void fillGradientColumns(Graphics g, int x, int y, int w, int h, int colorLeft, int colorRight, int step) {
        int bLeft = 0xFF & colorLeft;
        int gLeft = 0xFF & (colorLeft >> 8);
        int rLeft = 0xFF & (colorLeft >> 16);
        int aLeft = 0xFF & (colorLeft >> 24);
        int bRight = 0xFF & colorRight;
        int gRight = 0xFF & (colorRight >> 8);
        int rRight = 0xFF & (colorRight >> 16);
        int aRight = 0xFF & (colorRight >> 24);

        g.setClip(x, y, w, h);
        for (int col = x; col < x + w; col += step) {
            int t = ((col - x) << 10) / w;
            int color = (Engine.lerp(aLeft, aRight, t) << 24)
                      | (Engine.lerp(rLeft, rRight, t) << 16)
                      | (Engine.lerp(gLeft, gRight, t) << 8)
                      |  Engine.lerp(bLeft, bRight, t);
            g.setColor(color);
            g.fillRect(col, y, step, h);
        }
    }

    private static void paintSelectionBar(Graphics g, int y, int width) {
        fillGradientColumns(g, 0, y - 2, width, 1, 0xFF770000, 0xFFDF2D2D, 15 + highlightTimer);
        fillGradientColumns(g, 0, y, width, 14, 0xFF770000, 0xFFDF2D2D, 15 + highlightTimer);
        fillGradientColumns(g, 0, y + 14 + 1, width, 1, 0xFF770000, 0xFFDF2D2D, 15 + highlightTimer);
    }

    private void paintCursor(Graphics g, int y) {
        fillGradientColumns(g, 0, y - 2, 128, 1, 0xFF770000, 0xFFDF2D2D, 15 + highlightTimer);
        fillGradientColumns(g, 0, y, 128, 14, 0xFF770000, 0xFFDF2D2D, 15 + highlightTimer);
        fillGradientColumns(g, 0, y + 14 + 1, 128, 1, 0xFF770000, 0xFFDF2D2D, 15 + highlightTimer);
        paintWave(g, 4 - 1, y + markerOffset);
    }

    // Moves to the next race: -1 while races remain in the category, 0 when the
    // next category is opened, 1 when the championship is over.
    private static int advanceRound() {
        raceIndex++;
        if (raceIndex >= categoryCircuits[category].length) {
            raceIndex = 0;
            if (category + 1 < 3
                    && unlocked == category
                    && GameMIDlet.player.position <= 3) {
                category++;
                return 0;
            }
            return 1;
        }
        return -1;
    }

} // end of GameScreen
