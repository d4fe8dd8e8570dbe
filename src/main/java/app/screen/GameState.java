package app.screen;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import zm.GameMIDlet;

/**
 * The game's canvas. Key events are only queued here; the game loop, in its
 * own thread, hands them on, runs the race and repaints.
 */
public final class GameState extends Canvas implements Runnable {

    public static final int LAPS = 3;

    /** A car in the race; position is its place, 1..8. */
    public static final class Car {
        public int position = 1;
        public int distance, speed, gear = 1, pace, time;
        public Model model;
    }

    /** A row of an online ranking. */
    public static final class Entry {
        public int rank;
        public long time;
        public String label, detail;
    }

    public TextScreen screen;
    public boolean finished;
    public String firstName = "", secondName = "";
    public boolean pendingFirst, pendingSecond;

    public static boolean running;
    public static boolean busy;
    public static int totalPoints;
    public static int listOffset;
    public static Entry[][] records = {new Entry[0], new Entry[0]};
    public static int[] selected = new int[2];
    public static Model[] carModels = new Model[4];
    public static Texture[][] carSkins = new Texture[8][];
    public static Model playerCar;
    public static int playerPoints, wins, podiums, races;
    public static long raceTime;
    public static Car[] cars; // the race's cars, car 0 the player's

    private final MIDlet midlet;
    private Image ending;
    private long clock, pausedAt;
    private int boost, nitroLeft;
    private String playerName;
    private int firstTime, secondTime;
    private String reply;

    public GameState(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    // ---- Keys: queued here, handled by the loop ----

    protected void keyPressed(int code) {
        char key = toKey(code);
        if (key != 0xFFFF && !GameMIDlet.textInput.type(key)) {
            Engine.input.queue(key, true);
        }
    }

    protected void keyReleased(int code) {
        char key = toKey(code);
        if (key != 0xFFFF) {
            Engine.input.queue(key, false);
        }
    }

    private char toKey(int code) {
        if (code >= '0') {
            return (char) code;
        }
        if (code == -6) {
            return '\0';
        }
        if (code == -7) {
            return '\u0001';
        }
        switch (getGameAction(code)) {
        case FIRE: return '\u0002';
        case LEFT: return '\u0003';
        case RIGHT: return '\u0004';
        case UP: return '\u0005';
        case DOWN: return '\u0006';
        }
        return 0xFFFF;
    }

    // ---- The loop ----

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            for (char key = Engine.input.read(); Engine.input.pending != -100; key = Engine.input.read()) {
                boolean pressed = Engine.input.pending == 0;
                Engine.input.pending = -100;
                Engine.process(pressed, key);
                if (pressed) {
                    onKey(key);
                }
            }
            step();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
        midlet.notifyDestroyed();
    }

    private void onKey(char key) {
        switch (Engine.paintState) {
        case 0:
            if (Engine.inMenu) {
                GameMIDlet.menu.onKey(key);
            } else if (key == '\u0001') {
                pausedAt = System.currentTimeMillis();
                Engine.pauseTime = 0L;
                Engine.savedState = Engine.screenState;
                Engine.screenState = 0;
                Engine.popupShown = true;
                GameMIDlet.menu.pushAction(8, 3);
            } else if ((key == '\u0002' || key == '5') && boost == 0 && nitroLeft > 0) {
                boost = nitroLeft < 20 ? nitroLeft : 20;
                nitroLeft -= boost;
            } else if ((key == '\u0003' || key == '4') && !Engine.autoGear && cars[0].gear > 1) {
                cars[0].gear--;
            } else if ((key == '\u0004' || key == '6') && !Engine.autoGear && cars[0].gear < 5) {
                cars[0].gear++;
            }
            break;

        case 5: // online ranking
            int max = records[TextScreen.tabIndex].length * 19 - 65;
            Engine.tick = -1;
            if (key == '\u0001') {
                GameMIDlet.menu.resetMenu();
            } else if (key == '\u0003' || key == '4' || key == '\u0004' || key == '6') {
                TextScreen.tabIndex = 1 - TextScreen.tabIndex;
                listOffset = 0;
            } else if (key == '\u0005' || key == '2') {
                listOffset = listOffset > 19 ? listOffset - 19 : 0;
            } else if (key == '\u0006' || key == '8') {
                listOffset = listOffset + 19 < max ? listOffset + 19 : (max > 0 ? max : 0);
            }
            break;

        case 16: // the ending picture
            if (key == '\0' || key == '\u0002' || key == '5') {
                GameMIDlet.menu.endChampionship(GameMIDlet.menu.isWin);
            }
            break;

        default:
            GameMIDlet.menu.onKey(key);
        }
    }

    private void step() {
        if (Engine.paintState == 0 && cars != null) {
            long now = System.currentTimeMillis();
            if (Engine.inMenu) {
                Engine.pauseTime = now - pausedAt;
                return;
            }
            while (cars != null && clock + 50 <= now - Engine.startTime) {
                clock += 50;
                race();
            }
        } else if (Engine.paintState == 5 && Engine.tick >= 0) {
            // after a submission the list scrolls in up to the player's row
            int target = (selected[TextScreen.tabIndex] - 2) * 19;
            listOffset = listOffset - 6 > target ? listOffset - 6 : (target > 0 ? target : 0);
            Engine.tick++;
        }
    }

    // ---- The race ----

    public void startGame() {
        if (Engine.gameMode == 1) {
            if (Engine.track == null) {
                loadTrackData();
                createTrack();
            }
            Engine.track.load(Resources.get().load("circ0.ci"));
            prepareTrack();
        }
        String ghost = null;
        if (Engine.gameMode == 1 && GameMIDlet.menu.ghostRace) {
            byte[] data = GameMIDlet.loadRecord(GameMIDlet.menu.selectedIndex == 1 ? "gb" : "gf");
            ghost = data == null ? null : new String(data);
        }
        cars = new Car[Engine.gameMode == 3 ? 8 : ghost != null ? 2 : 1];
        for (int i = 0; i < cars.length; i++) {
            cars[i] = new Car();
            cars[i].model = i == 0 ? playerCar : carModels[i % 4];
            cars[i].pace = 300 + GameScreen.difficulty * 30 + i * 8;
        }
        if (ghost != null) {
            cars[1].pace = -Integer.parseInt(ghost.substring(ghost.indexOf(';') + 1));
        }
        nitroLeft = 60 + GameScreen.nitroValue / 5;
        boost = 0;
        clock = 0L;
        Engine.pauseTime = 0L;
        Engine.startTime = System.currentTimeMillis();
    }

    /** One 50 ms step of the race. */
    private void race() {
        int total = LAPS * Engine.track.lapLength();
        Car me = cars[0];
        int top = 400 + GameScreen.engineValue * 20 + (boost > 0 ? 100 : 0);
        if (boost > 0) {
            boost--;
        }
        if (Engine.autoGear) {
            me.gear = 1 + me.speed * 4 / top;
        }
        int gearTop = top * (Engine.autoGear ? 5 : me.gear) / 5;
        if ((Engine.keyMask & 1) != 0 && me.speed < gearTop) {
            me.speed += (int) (8 + 3 * GameScreen.scaleFactor);
        } else if ((Engine.keyMask & 4) != 0) {
            me.speed -= 30 + GameScreen.brakeValue * 10;
        } else {
            me.speed -= me.speed > gearTop ? 10 : 3;
        }
        if (Engine.track.isCorner(me.distance) && me.speed > 300 + GameScreen.gripValue) {
            me.speed -= 20; // sliding through the corner
        }
        me.speed = me.speed < 0 ? 0 : me.speed;
        for (int i = 0; i < cars.length; i++) {
            Car c = cars[i];
            if (c.pace < 0) { // a ghost: its recorded time, at an even pace
                c.distance = (int) ((long) total * clock / -c.pace);
            } else if (i > 0) { // a rival: up to its pace, and no faster than 300 through corners
                int target = Engine.track.isCorner(c.distance) && c.pace > 300 ? 300 : c.pace;
                c.speed = c.speed + 8 < target ? c.speed + 8 : target;
            }
            c.distance += c.pace < 0 ? 0 : c.speed / 10;
            if (c.time == 0 && c.distance >= total) {
                c.time = (int) clock;
            }
        }
        for (int i = 0; i < cars.length; i++) {
            cars[i].position = 1;
            for (int j = 0; j < cars.length; j++) {
                if (cars[j].distance > cars[i].distance || cars[j].distance == cars[i].distance && j < i) {
                    cars[i].position++;
                }
            }
        }
        if (me.time != 0) {
            endRace(total);
        }
    }

    private void endRace(int total) {
        for (int i = 0; i < 8; i++) {
            Car c = i < cars.length ? cars[i] : null;
            if (c != null && c.time == 0) {
                int pace = c.pace < 0 ? total * 500 / -c.pace : c.speed;
                c.time = (int) clock + (total - c.distance) * 500 / (pace > 0 ? pace : 1);
            }
            Engine.raceTimes[i] = c != null ? c.time : Integer.MAX_VALUE;
        }
        rankByTime();
        GameMIDlet.player.position = cars[0].position;
        raceTime = cars[0].time;
        cars = null;
        if (Engine.gameMode == 3) {
            races++;
            wins += GameMIDlet.player.position == 1 ? 1 : 0;
            podiums += GameMIDlet.player.position <= 3 ? 1 : 0;
            loadMenuData();
            Engine.paintState = 1;
            Engine.screenState = 1;
        } else {
            Records.update(raceTime, 0, 0, 1);
            Engine.paintState = 3;
            TextScreen.runScreen((String.valueOf(GameMIDlet.texts[72]) + Engine.pad((int) (raceTime / 60000)) + ":"
                    + Engine.pad((int) (raceTime / 1000 % 60)) + ":" + Engine.pad((int) (raceTime / 10 % 100))).toCharArray(),
                    null, GameScreen.font, 0, 0, this, 2);
            GameMIDlet.menu.onMenuSelect(23);
        }
    }

    /** The finishing order from Engine.raceTimes into rankOrder, and each car's place. */
    public static void rankByTime() {
        boolean[] taken = new boolean[8];
        for (int rank = 0; rank < 8; rank++) {
            int best = -1;
            for (int i = 0; i < 8; i++) {
                if (!taken[i] && (best < 0 || Engine.raceTimes[i] < Engine.raceTimes[best])) {
                    best = i;
                }
            }
            taken[best] = true;
            GameScreen.rankOrder[rank] = (byte) best;
            if (cars != null && best < cars.length) {
                cars[best].position = rank + 1;
            }
        }
    }

    public void stopGame() {
        cars = null;
    }

    public static void resetRace() {
        cars = null;
        raceTime = 0L;
        for (int i = 0; i < 8; i++) {
            Engine.raceTimes[i] = 0;
        }
    }

    public void freeGameData() {
        cars = null;
        Engine.track = null;
    }

    public void loadTrackData() {
        if (Engine.camera == null) {
            Engine.camera = new Camera(10, 30000, 512, 4096);
        }
    }

    public void createTrack() {
        Engine.track = new Track();
    }

    public void prepareTrack() {
        resetRace();
        Render3D.setCamera(Engine.camera);
    }

    // ---- Data ----

    public void freeImages() {
        GameScreen.sprites = GameScreen.titleBackground = GameScreen.waveImage = GameScreen.lockIcon = null;
        GameScreen.teamsImage = GameScreen.carsImage = GameScreen.panelImage = GameScreen.dimIcon = null;
        GameScreen.borderImage = GameScreen.arrowIcon = GameScreen.checkIcon = ending = null;
    }

    public void loadMenuData() {
        try {
            if (GameScreen.font == null) {
                GameScreen.font = new BitmapFont(javax.microedition.lcdui.Font.STYLE_PLAIN);
                GameScreen.altFont = new BitmapFont(javax.microedition.lcdui.Font.STYLE_BOLD);
            }
            GameScreen.sprites = Image.createImage("/sprites.png");
            GameScreen.titleBackground = Image.createImage("/title.png");
            GameScreen.waveImage = Image.createImage("/wave.png");
            GameScreen.lockIcon = Image.createImage("/lock.png");
            GameScreen.teamsImage = Image.createImage("/teams.png");
            GameScreen.carsImage = Image.createImage("/cars.png");
            GameScreen.panelImage = Image.createImage("/panel.png");
            GameScreen.dimIcon = Image.createImage("/dim.png");
            GameScreen.borderImage = Image.createImage("/border.png");
            GameScreen.arrowIcon = Image.createImage("/arrow.png");
            GameScreen.checkIcon = Image.createImage("/check.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < 8; i++) {
            Texture[] skin = {new Texture(Resources.get().load(Engine.texturePath("mi" + i + "g")), true)};
            GameScreen.menuModels[i] = new Model(Resources.get().load(Engine.modelPath("mi" + i)), null, skin);
            carSkins[i] = new Texture[] {new Texture(Resources.get().load(Engine.texturePath("coche" + i)), true)};
        }
        for (int i = 0; i < 4; i++) {
            carModels[i] = new Model(Resources.get().load(Engine.modelPath("coche0" + (i + 1))), null, carSkins[i]);
        }
        // four levels a car (engine, grip, acceleration, brakes), the costs of
        // the three upgrades of each, and the points by finishing place
        GameScreen.slotLevels = new byte[] {5, 5, 6, 4, 5, 6, 6, 5, 6, 5, 6, 5, 6, 6, 7, 5,
            6, 7, 7, 6, 7, 6, 7, 6, 7, 7, 8, 6, 7, 7, 7, 7};
        GameScreen.slotCosts = new short[] {500, 800, 1200, 400, 700, 1000, 400, 700, 1000, 300, 600, 900};
        GameScreen.slotBonus = new byte[] {10, 8, 6, 5, 4, 3, 2, 1};
    }

    public void loadEnding() {
        try {
            ending = Image.createImage("/ending.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- Painting ----

    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        GameScreen menu = GameMIDlet.menu;
        try {
            switch (Engine.paintState) {
            case 0:
                paintRaceView(g);
                if (Engine.inMenu) {
                    menu.paintMenu(g);
                }
                break;
            case 1:
                switch (Engine.screenState) {
                case 0: menu.paintList(g); break;
                case 1: case 5: menu.paintRanking(g); break;
                case 2: case 6: menu.paintShop(g); break;
                case 3: menu.paintRace(g); break;
                case 4: menu.paintWheel(g); break;
                }
                break;
            case 5:
                TextScreen.paintRanking(g);
                break;
            case 16:
                if (ending != null) {
                    g.drawImage(ending, 0, 0, 20);
                }
                GameScreen.paintActionIcons(g, 2);
                break;
            }
            if (screen != null) {
                if (TextScreen.type == 5) {
                    screen.paintLabel(g);
                } else {
                    screen.paintText(g);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void paintRaceView(Graphics g) {
        Car[] race = cars;
        if (race == null) {
            return;
        }
        int x = race[0].distance / Track.CELL, h = 2000 + Engine.camera.view * 3000;
        Engine.camera.transform.lookAt(x * Track.SIZE, h, -h, x * Track.SIZE, 0, 0, 0, 4096, 0);
        Render3D.bind(g);
        Render3D.setCamera(Engine.camera);
        Render3D.clear();
        Engine.track.render();
        Render3D.flush(g);
        g.setClip(0, 0, 128, 128);
        long t = clock;
        int lap = race[0].distance / Engine.track.lapLength() + 1;
        GameScreen.font.drawBox(g, (lap + "/" + LAPS + "  " + race[0].position + "/" + race.length + "  "
                + Engine.pad((int) (t / 60000)) + ":" + Engine.pad((int) (t / 1000 % 60))).toCharArray(), 0, 0, 128, 12, 3);
    }

    // ---- Online ranking ----

    public static void launch() throws Exception {
        GameMIDlet.canvas.midlet.platformRequest(GameMIDlet.moreGamesUrl);
    }

    public static void showMessage(char[] text) {
        TextScreen.runScreen(text, null, GameScreen.font, 0, 0, GameMIDlet.canvas, 2);
    }

    /** Asks the player's name the first time; false when none is given. */
    public boolean canSubmit() {
        if (playerName == null) {
            byte[] name = GameMIDlet.loadRecord("nom");
            playerName = name == null ? "" : new String(name);
        }
        if (playerName.length() == 0) {
            playerName = TextScreen.runAndGetText(GameMIDlet.texts[73], GameScreen.font, this, 3).trim();
            if (playerName.length() == 0) {
                return false;
            }
            GameMIDlet.saveRecord("nom", playerName.getBytes());
        }
        return true;
    }

    /** Sends the championship points (kind 1) or the best time (kind 2); reads both rankings back. */
    public boolean submit(byte kind) {
        long value = kind == 1 ? Engine.points[0] : Records.bestTime;
        if (!fetch("?k=" + kind + "&v=" + value + "&n=" + encode(playerName))) {
            return false;
        }
        int start = reply.indexOf('\n');
        totalPoints = Integer.parseInt(reply.substring(0, start).trim());
        int end = reply.indexOf('\n', start + 1);
        String ranks = reply.substring(start + 1, end).trim();
        selected[0] = Integer.parseInt(ranks.substring(0, ranks.indexOf(' ')));
        selected[1] = Integer.parseInt(ranks.substring(ranks.indexOf(' ') + 1));
        Entry[][] lists = {new Entry[64], new Entry[64]};
        int[] counts = new int[2];
        for (start = end + 1; start < reply.length(); start = end + 1) {
            end = reply.indexOf('\n', start);
            end = end < 0 ? reply.length() : end;
            String[] f = split(reply.substring(start, end), 5);
            int tab = Integer.parseInt(f[0]);
            if (counts[tab] < 64) {
                Entry e = new Entry();
                e.rank = Integer.parseInt(f[1]);
                e.time = Long.parseLong(f[2]);
                e.label = f[3];
                e.detail = f[4];
                lists[tab][counts[tab]++] = e;
            }
        }
        for (int t = 0; t < 2; t++) {
            records[t] = new Entry[counts[t]];
            System.arraycopy(lists[t], 0, records[t], 0, counts[t]);
        }
        TextScreen.tabIndex = kind - 1;
        return true;
    }

    /** Fetches the two ghosts that the server offers: a name and a time each. */
    public void flushAll() {
        pendingFirst = pendingSecond = false;
        if (!fetch("?g=1")) {
            return;
        }
        int end = reply.indexOf('\n');
        String first = end < 0 ? reply : reply.substring(0, end);
        String second = end < 0 ? "" : reply.substring(end + 1);
        if (first.indexOf(';') > 0) {
            String[] f = split(first, 2);
            firstName = f[0];
            firstTime = Integer.parseInt(f[1].trim());
            pendingFirst = true;
        }
        if (second.indexOf(';') > 0) {
            String[] f = split(second, 2);
            secondName = f[0];
            secondTime = Integer.parseInt(f[1].trim());
            pendingSecond = true;
        }
    }

    /** Stores a fetched ghost (0 the first, 1 the second) for the time trial. */
    public void flushPending(byte which) {
        if (which == 0) {
            GameMIDlet.saveRecord("gb", (firstName + ";" + firstTime).getBytes());
            pendingFirst = false;
        } else {
            GameMIDlet.saveRecord("gf", (secondName + ";" + secondTime).getBytes());
            pendingSecond = false;
        }
    }

    /** Asks the ranking server while the waiting screen shows; the answer is left in reply. */
    private boolean fetch(final String query) {
        reply = null;
        Thread connection = new Thread() {
            public void run() {
                HttpConnection http = null;
                try {
                    http = (HttpConnection) Connector.open(GameMIDlet.rankingUrl + query);
                    if (http.getResponseCode() == HttpConnection.HTTP_OK) {
                        InputStream in = http.openInputStream();
                        StringBuffer text = new StringBuffer();
                        for (int c; (c = in.read()) >= 0; ) {
                            text.append((char) c);
                        }
                        in.close();
                        reply = text.toString();
                    }
                } catch (Exception e) {
                    reply = null;
                } finally {
                    try {
                        if (http != null) {
                            http.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        connection.start();
        try {
            TextScreen.runWithThread(GameMIDlet.texts[74], GameScreen.font, connection, this);
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            showMessage(GameMIDlet.texts[75]);
            return false;
        }
        return true;
    }

    private static String encode(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9') {
                out.append(c);
            } else {
                out.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
            }
        }
        return out.toString();
    }

    private static String[] split(String line, int n) {
        String[] fields = new String[n];
        for (int i = 0, start = 0; i < n; i++) {
            int end = i == n - 1 ? line.length() : line.indexOf(';', start);
            fields[i] = line.substring(start, end);
            start = end + 1;
        }
        return fields;
    }
}
