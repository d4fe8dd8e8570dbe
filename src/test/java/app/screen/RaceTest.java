/*
 * Drives races on the emulated phone with no ranking or more-games URL, so the start page is 9.
 * finish, which ChampionshipTest also uses, puts the player's car just short of the end of the
 * last lap and holds UP until GameState.cars is replaced. That replacement marks the end of the
 * race. The tests run in name order and carry state forward: the time trial sets the best time,
 * the championship race leaves the game on its results, and the tuning test starts from the next
 * briefing. d is the exception, since it only calls rankByTime on fixed times.
 */
package app.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import zm.GameMIDlet;

/** Issue 3: the time trial, a championship race, the pause menu, and the rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("");
        Phone.press(Phone.FIRE); // sound off
        assertEquals(9, GameMIDlet.menu.menuIndex);
    }

    /** Puts the player's car just short of the line, holds UP to cross it. */
    static void finish() throws Exception {
        final GameState.Car[] cars = GameState.cars;
        // LAPS full laps minus 50 leaves the car 50 short of the line, where Track.lapLength is
        // the number of moves times 500.
        cars[0].distance = GameState.LAPS * Engine.track.lapLength() - 50;
        Phone.hold(Phone.UP, 1500);
        // The race counts as over once GameState.cars no longer holds the same array, whether it
        // was replaced by a new array or by null.
        Phone.waitFor("the finish", new Phone.Check() {
            public boolean ok() {
                return GameState.cars != cars;
            }
        });
        Phone.settle();
    }

    @Test
    public void a_timeTrialKeepsTheBestTimeAndReturns() throws Exception {
        Phone.press(Phone.DOWN, Phone.FIRE); // Time trial
        assertEquals(0, Engine.paintState);
        assertEquals(1, GameState.cars.length);
        finish();
        assertTrue(Phone.shown().startsWith(Phone.text(72)));
        assertTrue(GameState.raceTime > 0);
        // The best time equals this race's time, so the time trial's result went through
        // Records.update.
        assertEquals(GameState.raceTime, Records.bestTime);
        Phone.press(Phone.FIRE);
        assertNull(Phone.shown());
        assertEquals(1, Engine.paintState);
        assertEquals(9, GameMIDlet.menu.menuIndex);
    }

    @Test
    public void b_pauseMenu() throws Exception {
        Phone.press(Phone.DOWN, Phone.FIRE); // Time trial
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Engine.inMenu);
        assertEquals(8, GameMIDlet.menu.menuIndex);
        // The clock and distance are read while paused. On resume, startTime has moved forward by
        // at least the 600 ms spent paused and the car has not moved, so paused time is not
        // counted.
        long clock = Engine.startTime;
        int distance = GameState.cars[0].distance;
        Thread.sleep(600);
        Phone.press(Phone.SOFT_RIGHT); // back resumes
        assertFalse(Engine.inMenu);
        assertEquals(0, Engine.paintState);
        assertTrue(Engine.startTime - clock >= 600);
        assertEquals(distance, GameState.cars[0].distance);

        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE); // Camera
        assertEquals(1, Engine.camera.view);
        boolean gears = Engine.autoGear;
        Phone.press(Phone.DOWN, Phone.FIRE); // Automatic gears
        assertEquals(!gears, Engine.autoGear);
        Phone.press(Phone.DOWN, Phone.FIRE); // Sound
        // Turning sound on writes '1' to the son record right away.
        assertTrue(GameMIDlet.soundOn);
        assertEquals('1', GameMIDlet.loadRecord("son")[0]);
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE); // Resume
        assertFalse(Engine.inMenu);
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Quit
        // Quit clears the cars and returns to page 9.
        assertNull(GameState.cars);
        assertEquals(1, Engine.paintState);
        assertEquals(9, GameMIDlet.menu.menuIndex);
    }

    @Test
    public void c_championshipRaceResults() throws Exception {
        Phone.press(Phone.UP, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE); // category, team, garage
        Phone.press(Phone.FIRE); // the briefing starts the race
        assertEquals(3, Engine.gameMode);
        assertEquals(8, GameState.cars.length);
        for (int i = 1; i < 8; i++) {
            // Rivals 1 to 7 are placed 200 + 60 × i short of the line, which is 260 to 620 and
            // behind the player's 50. Rival 5 is then moved to 5 short, so it alone finishes ahead
            // of the player.
            GameState.cars[i].distance = GameState.LAPS * Engine.track.lapLength() - 200 - 60 * i;
        }
        GameState.cars[5].distance = GameState.LAPS * Engine.track.lapLength() - 5; // the one rival ahead
        finish();
        assertEquals(1, Engine.paintState);
        assertEquals(1, Engine.screenState);
        assertEquals(2, GameMIDlet.player.position);
        assertEquals(5, GameScreen.rankOrder[0]);
        assertEquals(0, GameScreen.rankOrder[1]);
        // raceTimes holds each car's finish time by car index, and the player is index 0.
        assertEquals(Engine.raceTimes[0], GameState.raceTime);
        assertTrue(Engine.raceTimes[5] < Engine.raceTimes[0]);
        assertEquals(1, GameState.races);
        // Second place still counts as a podium, and it is the first race run.
        assertEquals(1, GameState.podiums);
    }

    @Test
    public void d_finishingOrderFromTheTimes() {
        // rankByTime orders car indices by ascending time. Cars 1 and 3 both have 3000 and come
        // out as 1 then 3, so equal times keep index order.
        Engine.raceTimes = new int[] {5000, 3000, 9000, 3000, 1000, 7000, 6000, 8000};
        GameState.rankByTime();
        assertArrayEquals(new byte[] {4, 1, 3, 0, 6, 5, 7, 2}, GameScreen.rankOrder);
    }

    @Test
    public void e_tuningSetsTheTopSpeed() throws Exception {
        Phone.press(Phone.FIRE); // the standings, then the next briefing
        Phone.press(Phone.FIRE);
        assertEquals(3, Engine.screenState);
        // With full grip and automatic gears, the engine alone limits speed: engineValue -5 keeps
        // the top speed between 250 and 300, and 5 keeps it between 450 and 500.
        GameScreen.gripValue = 10000; // no sliding in the corners
        Engine.autoGear = true;
        GameScreen.engineValue = -5;
        Phone.press(Phone.FIRE);
        Phone.hold(Phone.UP, 3000); // the speed drops a little from the release on
        assertTrue(GameState.cars[0].speed <= 300 && GameState.cars[0].speed > 250);
        GameScreen.engineValue = 5;
        Phone.hold(Phone.UP, 2000);
        assertTrue(GameState.cars[0].speed <= 500 && GameState.cars[0].speed > 450);
    }
}
