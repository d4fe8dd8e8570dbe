/*
 * Boots the game once and holds its shared static state. The jad properties choose the start page,
 * the text resources are split into lines, and the save and stats records are read into
 * GameScreen, GameState and Engine fields before the canvas and menu are built and the loop is
 * started. Each record lives in its own record store as a single record written through
 * saveRecord. loadGame reads fields in exactly the order saveGame and saveStats write them, so a
 * format change must be made in both places. The stored sound choice decides whether the game
 * opens on the sound question or on the menu.
 */
package zm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.screen.Engine;
import app.screen.GameScreen;
import app.screen.GameState;
import app.screen.Input;
import app.screen.Resources;
import app.screen.Sound;

/** The MIDlet: loads the texts, the save and the menus, and starts the game loop. */
public class GameMIDlet extends MIDlet {

    public static GameState canvas;
    public static GameScreen menu;
    public static char[][] texts;
    public static char[][] dialogTexts;
    public static String version;
    public static String rankingUrl;
    public static String moreGamesUrl;
    public static boolean hasSavedGame, soundOn, vibrationOn, onlineEnabled, unlockAll;
    public static int state = 0; // 3: leave
    public static GameState.Car player = new GameState.Car();
    public static byte[] menuMusic;
    public static Input textInput = Engine.input;

    /**
     * startApp runs again when the app resumes from a pause, and the canvas check stops a second
     * game from being built.
     */
    protected void startApp() {
        if (canvas != null) {
            return;
        }
        version = getAppProperty("MIDlet-Version");
        rankingUrl = getAppProperty("Ranking-URL");
        moreGamesUrl = getAppProperty("More-Games-URL");
        onlineEnabled = rankingUrl != null && rankingUrl.length() > 0;
        boolean moreGames = moreGamesUrl != null && moreGamesUrl.length() > 0;
        // The two URLs pick one of four start pages: both set gives 0, ranking only gives 15, more
        // games only gives 10, and neither gives 9. OnlineTest sets only Ranking-URL and expects
        // 15, and RaceTest sets neither and expects 9.
        GameScreen.pageIndex = onlineEnabled ? (moreGames ? 0 : 15) : (moreGames ? 10 : 9);
        texts = loadTexts("texts.txt");
        dialogTexts = loadTexts("dialogs.txt");
        menuMusic = Resources.get().load("menu.mid");
        // Runs before GameState and GameScreen are constructed, so the saved static fields are
        // already filled when they are built.
        loadGame();
        canvas = new GameState(this);
        canvas.loadMenuData();
        menu = new GameScreen(this);
        Display.getDisplay(this).setCurrent(canvas);
        // The son record holds one byte, '1' or '0', written by closeSoundMenu. When the record is
        // absent, the sound question is pushed and paint state 1 is set in place of the normal
        // menu.
        byte[] sound = loadRecord("son");
        if (sound == null) {
            menu.pushAction(2, 2); // the sound question comes first
            Engine.paintState = 1;
        } else {
            soundOn = sound[0] == '1';
            menu.resetMenu();
            if (soundOn) {
                // Plays the menu music once, because loop is false.
                Sound.get().play(menuMusic, false);
            }
        }
        canvas.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Clears the running flag that the game loop runs on and closes any playing sound.
        GameState.running = false;
        Sound.get().stop();
    }

    /**
     * Splits the resource into one char array per newline-terminated line, so text after the last
     * newline is dropped. For example, "a\nbc\n" counts two newlines and yields "a" and "bc".
     */
    private static char[][] loadTexts(String name) {
        String all = new String(Resources.get().load(name));
        int count = 0;
        for (int i = all.indexOf('\n'); i >= 0; i = all.indexOf('\n', i + 1)) {
            count++;
        }
        char[][] lines = new char[count][];
        for (int i = 0, start = 0; i < count; i++) {
            int end = all.indexOf('\n', start);
            lines[i] = all.substring(start, end).toCharArray();
            start = end + 1;
        }
        return lines;
    }

    // ---- Saving ----

    public static byte[] loadRecord(String name) {
        // When Engine.hasRecord does not report the store, this returns null without opening
        // anything. An exception while reading also gives null, just like a missing record.
        if (!Engine.hasRecord(name)) {
            return null;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // Reads record ID 1, which is the only record saveRecord keeps in a store.
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // The first save adds the record, which gets ID 1 in a new RMS store, and later saves
            // overwrite record 1. A failed save is only printed, and the caller is not told.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeSoundMenu() {
        saveRecord("son", (soundOn ? "1" : "0").getBytes());
    }

    public static void setLoading(boolean on) {
        Engine.busy = on;
    }

    public static void saveGame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Eleven ints in a fixed order that loadGame reads back one by one, so any new field
            // needs the same position in both methods.
            int[] values = {GameScreen.money, GameScreen.raceIndex, GameScreen.category, GameScreen.levelIndex,
                GameScreen.selectedSlot, GameScreen.selectedTeam, GameScreen.trackIndex, GameScreen.difficulty,
                GameScreen.unlocked, GameScreen.careerPoints, GameScreen.careerRaces};
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            // For each of the 8 slots, writes the whole slotCounts byte array and then that slot's
            // points. loadGame uses readFully, so every array must have the same length at load as
            // it had at save.
            for (int i = 0; i < 8; i++) {
                out.write(GameScreen.slotCounts[i]);
                out.writeInt(Engine.points[i]);
            }
            for (int i = 0; i < GameScreen.flags.length; i++) {
                out.writeBoolean(GameScreen.flags[i]);
            }
            out.writeBoolean(hasSavedGame);
            saveRecord("sav", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the sav or sta record is absent, those fields keep their current values. A record shorter
     * than expected throws EOFException partway through, which leaves the fields read so far set
     * and skips the rest, updateUnlocks included.
     */
    private static void loadGame() {
        try {
            byte[] data = loadRecord("sav");
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                GameScreen.money = in.readInt();
                GameScreen.raceIndex = in.readInt();
                GameScreen.category = in.readInt();
                GameScreen.levelIndex = in.readInt();
                GameScreen.selectedSlot = in.readInt();
                GameScreen.selectedTeam = in.readInt();
                GameScreen.trackIndex = in.readInt();
                GameScreen.difficulty = in.readInt();
                GameScreen.unlocked = in.readInt();
                GameScreen.careerPoints = in.readInt();
                GameScreen.careerRaces = in.readInt();
                for (int i = 0; i < 8; i++) {
                    in.readFully(GameScreen.slotCounts[i]);
                    Engine.points[i] = in.readInt();
                }
                for (int i = 0; i < GameScreen.flags.length; i++) {
                    GameScreen.flags[i] = in.readBoolean();
                }
                hasSavedGame = in.readBoolean();
            }
            // Stats come from the separate sta record that saveStats writes, in the order points,
            // wins, podiums, races.
            data = loadRecord("sta");
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                GameState.playerPoints = in.readInt();
                GameState.wins = in.readInt();
                GameState.podiums = in.readInt();
                GameState.races = in.readInt();
            }
            // Runs after both records are read, so the car flags that follow from won cups are set
            // again.
            updateUnlocks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps the player's totals: points, wins, podiums and races. */
    public static void saveStats(int points, int wins, int podiums, int races) {
        // Points and races are also kept in GameScreen, so the next saveGame stores them in the
        // sav record as well. Wins and podiums live only in sta.
        GameScreen.careerPoints = points;
        GameScreen.careerRaces = races;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(points);
            out.writeInt(wins);
            out.writeInt(podiums);
            out.writeInt(races);
            saveRecord("sta", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Each cup won opens two cars: the one it names and the one before it. */
    public static void updateUnlocks() {
        // Works in pairs: flag 1 sets flag 0, flag 2 sets flag 3, and flag 4 sets flag 5. The OR
        // can only set a flag, never clear one. ChampionshipTest expects flags 1 and 0 both true
        // after the first category.
        GameScreen.flags[0] |= GameScreen.flags[1];
        GameScreen.flags[3] |= GameScreen.flags[2];
        GameScreen.flags[5] |= GameScreen.flags[4];
    }
}
