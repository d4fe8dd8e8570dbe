/*
 * Plays one championship through the emulated phone. It covers picking a category and team, buying
 * and selling in the garage, a race with its results and standings, the save surviving a restart,
 * the end of a category with its unlocks, and starting again over a save. Each test picks up where
 * the previous one left the game, so the name-sorted order is required and no test runs alone.
 * Static fields such as GameScreen.money, raceIndex and Engine.points are set directly to reach a
 * case quickly.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import zm.GameMIDlet;

/** Issue 4: careers, categories, team wheel, garage, briefing, results, standings, ending and saving. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChampionshipTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("");
        // startApp asks the sound question when no son record exists, and this press answers it.
        Phone.press(Phone.FIRE); // sound off
    }

    @Test
    public void a_newChampionshipCategoriesAndWheel() throws Exception {
        Phone.press(Phone.FIRE); // Championship, no save yet
        assertEquals(12, GameMIDlet.menu.menuIndex);
        // After the locked choice, screenState stays 0 and menuIndex stays 12, so the refusal
        // keeps the player on the same menu.
        Phone.press(Phone.DOWN, Phone.FIRE); // Pro cup: not reached
        assertEquals(0, Engine.screenState);
        assertEquals(12, GameMIDlet.menu.menuIndex);
        Phone.press(Phone.UP, Phone.FIRE); // Rookie cup
        assertEquals(4, Engine.screenState);
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(5, GameMIDlet.menu.selectedIndex);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, Engine.screenState);
        assertEquals(12, GameMIDlet.menu.menuIndex);
        // Expects team 6 after a single RIGHT, one past the 5 left by the earlier visit to the
        // wheel.
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals(2, Engine.screenState);
        assertEquals(6, GameScreen.selectedTeam);
    }

    @Test
    public void b_garageLocksBuysAndSells() throws Exception {
        Phone.press(Phone.RIGHT, Phone.FIRE); // a locked car
        assertEquals(1, GameScreen.selectedSlot);
        // Text 92 is the message shown for the locked car. FIRE dismisses it and LEFT goes back to
        // slot 0.
        assertEquals(Phone.text(92), Phone.shown());
        Phone.press(Phone.FIRE, Phone.LEFT);
        assertEquals(0, GameScreen.selectedSlot);

        // Money is set so the second engine step is refused: after the first upgrade 1000 - 500
        // leaves 500, which is below the 800 it costs.
        GameScreen.money = 1000;
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT); // the engine: 500, then 800 is too dear
        assertEquals(1, GameScreen.slotCounts[0][0]);
        assertEquals(500, GameScreen.money);
        Phone.press(Phone.LEFT, Phone.LEFT);
        // Two LEFT presses bring the count back to 0 and the money back to 1000, so a sale refunds
        // the full price.
        assertEquals(0, GameScreen.slotCounts[0][0]);
        assertEquals(1000, GameScreen.money);

        GameScreen.flags[5] = true; // car 6: acceleration at level 8 takes two upgrades, not three
        GameScreen.money = 5000;
        Phone.press(Phone.UP);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(6, GameScreen.selectedSlot);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        // Three RIGHT presses, but the count stops at 2. The 3900 left shows that the third press
        // was not charged.
        assertEquals(2, GameScreen.slotCounts[6][2]);
        assertEquals(5000 - 400 - 700, GameScreen.money);
        // Walks back up and left to slot 0 and restores the flag and money, so the later steps see
        // car 0 as it was.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.UP, Phone.UP, Phone.UP);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.LEFT);
        }
        GameScreen.flags[5] = false;
        GameScreen.money = 1000;
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.UP); // one engine upgrade on car 0

        // Leaving the garage saves the game, which is why hasSavedGame is now true.
        Phone.press(Phone.FIRE);
        assertEquals(3, Engine.screenState);
        assertEquals(1, GameScreen.engineValue); // level 5 + 1
        assertTrue(GameMIDlet.hasSavedGame);
        // Going back from screen state 3 gives 2, and FIRE gives 3 again.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Engine.screenState);
        Phone.press(Phone.FIRE);
        assertEquals(3, Engine.screenState);
    }

    @Test
    public void c_raceResultsStandingsAndNextBriefing() throws Exception {
        Phone.press(Phone.FIRE);
        assertEquals(0, Engine.paintState);
        // finish drives the player over the line ahead of every rival, so the player takes
        // position 1.
        RaceTest.finish();
        assertEquals(1, Engine.screenState);
        assertEquals(1, GameMIDlet.player.position);
        Phone.press(Phone.FIRE);
        assertEquals(5, Engine.screenState);
        // The win puts 10 points in slot 0. The 1500 checked below is the 500 left after the
        // garage plus 1000 for the race.
        assertEquals(10, Engine.points[0]);
        assertEquals(0, GameScreen.rankOrder[0]);
        assertEquals(1, GameMIDlet.player.position);
        Phone.press(Phone.FIRE);
        assertEquals(3, Engine.screenState);
        assertEquals(1, GameScreen.raceIndex);
        assertEquals(500 + 1000, GameScreen.money);
    }

    @Test
    public void d_continueAfterRestart() throws Exception {
        // Clearing the running flag ends the game loop as if the player had left, and settle waits
        // for that.
        GameState.running = false; // the player leaves
        Phone.settle();
        // The saved fields are zeroed in memory, so the values seen after the restart can only
        // come from the sav record.
        GameScreen.money = 0;
        GameScreen.raceIndex = 0;
        GameScreen.slotCounts[0][0] = 0;
        Engine.points[0] = 0;
        GameMIDlet.hasSavedGame = false;
        Phone.start("");
        assertEquals(1500, GameScreen.money);
        assertEquals(1, GameScreen.raceIndex);
        assertEquals(1, GameScreen.slotCounts[0][0]);
        assertEquals(10, Engine.points[0]);
        Phone.press(Phone.FIRE); // Championship
        // With a save present, Championship opens menu 3, which offers Continue, in place of menu
        // 12.
        assertEquals(3, GameMIDlet.menu.menuIndex);
        Phone.press(Phone.FIRE); // Continue
        assertEquals(3, Engine.screenState);
        assertEquals(1, Engine.paintState);
    }

    @Test
    public void e_categoryEndUnlocksAndEnds() throws Exception {
        Phone.press(Phone.FIRE);
        RaceTest.finish();
        Phone.press(Phone.FIRE);
        // Moving raceIndex to 3 before leaving the standings turns this into the end of the
        // category. The category moves on to 1 and a chain of messages follows.
        GameScreen.raceIndex = 3; // the category's last race
        Phone.press(Phone.FIRE);
        assertEquals(16, Engine.paintState);
        assertEquals(1, GameScreen.category);
        Phone.press(Phone.FIRE);
        assertEquals(Phone.text(84), Phone.shown());
        Phone.press(Phone.FIRE);
        // The won cup sets flag 1, and updateUnlocks adds flag 0 from it. Flag 2 stays false.
        assertTrue(GameScreen.flags[1] && GameScreen.flags[0]);
        assertFalse(GameScreen.flags[2]);
        // Text 82 is followed by the current money and a dollar sign.
        assertEquals(Phone.text(82) + GameScreen.money + "$", Phone.shown());
        Phone.press(Phone.FIRE);
        assertEquals(Phone.text(83), Phone.shown());
        Phone.press(Phone.FIRE);
        assertNull(Phone.shown());
        assertEquals(GameMIDlet.menu.menuIndex, GameScreen.pageIndex);
        // Once the messages are done, the game is back on the start page and slot 0's points are
        // reset to 0.
        assertEquals(0, Engine.points[0]);
    }

    @Test
    public void f_newChampionshipOverASave() throws Exception {
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE); // New championship
        // Over a save, New championship first asks the question in text 16, and SOFT_RIGHT
        // declines it.
        assertEquals(Phone.text(16), Phone.shown());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, GameMIDlet.menu.menuIndex);
        for (int i = 0; i < 4; i++) { // declined again and again, the way back stays one step
            Phone.press(Phone.DOWN, Phone.FIRE, Phone.SOFT_RIGHT);
        }
        Phone.press(Phone.SOFT_RIGHT);
        // One more SOFT_RIGHT reaches the start page, so the repeated declines did not stack extra
        // back steps.
        assertEquals(GameScreen.pageIndex, GameMIDlet.menu.menuIndex);
        // Accepting wipes the career: money and category go back to 0, and category menu 12 opens.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertEquals(12, GameMIDlet.menu.menuIndex);
        assertEquals(0, GameScreen.money);
        assertEquals(0, GameScreen.category);
    }
}
