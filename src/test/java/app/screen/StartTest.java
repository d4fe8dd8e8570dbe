/*
 * Runs one session through the start screens: methods run in name order (a_ to f_) and share the
 * static state of GameMIDlet, so each test starts where the last one left the menu and its
 * selection. Keys go in through Phone.press, and the checks read screen fields and the text
 * Phone.shown reports.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import zm.GameMIDlet;

/** Issue 2: the start, the main menu, options, help, about, more games and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /**
     * Property line handed to Phone.start on both starts in this class.
     */
    static final String MORE_GAMES = "More-Games-URL: http://localhost:1/games\n";

    @Test
    public void a_soundQuestionFirstThenMainMenu() throws Exception {
        Phone.start(MORE_GAMES);
        GameScreen menu = GameMIDlet.menu;
        // Before any key is pressed the sound question (menu 2) is up, not the main menu.
        assertEquals(2, menu.menuIndex);
        Phone.press(Phone.DOWN, Phone.FIRE); // On
        assertTrue(GameMIDlet.soundOn);
        assertEquals(10, GameScreen.pageIndex);
        assertEquals(10, menu.menuIndex);
        assertEquals(122, menu.headerIndex);
        // Two presses move the selection from 0 to 2, and there the list can scroll both ways.
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(2, menu.selectedIndex);
        assertTrue(menu.canScrollUp && menu.canScrollDown);
    }

    @Test
    public void b_optionsSoundAndGears() throws Exception {
        GameScreen menu = GameMIDlet.menu;
        // Selection 2 from a_ is Options.
        Phone.press(Phone.FIRE); // Options
        assertEquals(4, menu.menuIndex);
        Phone.press(Phone.FIRE, Phone.FIRE); // Sound, Off
        assertFalse(GameMIDlet.soundOn);
        assertEquals(4, menu.menuIndex);
        // Records the current setting so the check holds whichever way it starts.
        boolean gears = Engine.autoGear;
        Phone.press(Phone.DOWN, Phone.FIRE); // Automatic gears
        assertEquals(!gears, Engine.autoGear);
        // The label follows the new value: starting true, the toggle turns it off and item 1 must
        // be 109, while starting false gives 108.
        assertEquals(gears ? 109 : 108, menu.menuItems[1]);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(10, menu.menuIndex);
    }

    @Test
    public void c_helpTextsScrollAndClose() throws Exception {
        GameScreen menu = GameMIDlet.menu;
        // The main menu comes back at selection 0, so four presses reach Help at 4.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Help
        assertEquals(7, menu.menuIndex);
        Phone.press(Phone.FIRE); // How to play
        assertEquals(Phone.text(10), Phone.shown());
        assertTrue(GameMIDlet.canvas.screen.scrolling);
        Phone.press(Phone.DOWN);
        assertTrue(GameMIDlet.canvas.screen.scrollOffset > 0);
        // Closing the text goes back to the help menu, where one press reaches Controls.
        Phone.press(Phone.SOFT_RIGHT);
        assertNull(Phone.shown());
        Phone.press(Phone.DOWN, Phone.FIRE); // Controls
        assertEquals(Phone.text(25), Phone.shown());
        Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertEquals(10, menu.menuIndex);
    }

    @Test
    public void d_about() throws Exception {
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // About
        assertEquals(Phone.text(11) + " 1.0.0" + Phone.text(12), Phone.shown());
        Phone.press(Phone.SOFT_RIGHT);
        assertNull(Phone.shown());
    }

    @Test
    public void e_moreGamesAskedThenLeaves() throws Exception {
        GameScreen menu = GameMIDlet.menu;
        // Closing About keeps selection 5, so two presses up land on 3.
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE); // More games, two above About
        assertEquals(String.valueOf(GameMIDlet.dialogTexts[16]), Phone.shown());
        Phone.press(Phone.SOFT_RIGHT); // No
        assertEquals(10, menu.menuIndex);
        assertEquals(0, menu.selectedIndex);
        // After No the selection is 0 again: three presses reach 3, the first FIRE asks and the
        // second answers Yes.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE); // Yes
        assertEquals(3, GameMIDlet.state);
        assertFalse(GameState.running);
    }

    @Test
    public void f_nextStartSkipsTheQuestionAndExitEnds() throws Exception {
        // The second start skips the question and keeps the sound off that b_ chose.
        Phone.start(MORE_GAMES);
        assertEquals(10, GameMIDlet.menu.menuIndex);
        assertFalse(GameMIDlet.soundOn);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Exit
        assertEquals(3, GameMIDlet.state);
        assertFalse(GameState.running);
    }
}

