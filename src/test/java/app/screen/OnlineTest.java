/*
 * Runs the online menus against a local ranking server. The server's URL goes into the jad as
 * Ranking-URL, so online features are on and the start page is 15. The tests share the server, the
 * stored player name and the rankings, and they rely on name order: d puts a ghost time on the
 * server that e ranks against, and f runs last because it stops the server.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import server.RankServer;
import zm.GameMIDlet;

/** Issue 5: the online ranking and ghosts, against the server stand-in on a free local port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

    static HttpServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and the port actually used is read back from
        // the server's address.
        server = RankServer.start(0);
        Phone.start("Ranking-URL: http://localhost:" + server.getAddress().getPort() + "/rank\n");
        Phone.press(Phone.FIRE); // sound off
        assertEquals(15, GameMIDlet.menu.menuIndex);
    }

    static void submitPoints() throws Exception {
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE); // Online ranking, points
    }

    @Test
    public void a_emptyNameSubmitsNothing() throws Exception {
        // With no name entered, the submission ends on text 73 and the points ranking stays empty.
        submitPoints();
        assertEquals(Phone.text(73), Phone.shown());
        Phone.press(Phone.FIRE);
        assertNull(Phone.shown());
        assertEquals(15, GameMIDlet.menu.menuIndex);
        assertEquals(0, GameState.records[0].length);
    }

    @Test
    public void b_submitShowsTheRankingAndKeepsTheName() throws Exception {
        Engine.points[0] = 150;
        submitPoints();
        Phone.press('5', '6', '6', Phone.FIRE); // J, then M again: N
        assertEquals(5, Engine.paintState);
        assertEquals(150, GameState.totalPoints);
        assertEquals(1, GameState.records[0].length);
        assertEquals("JN", GameState.records[0][0].label);
        assertEquals(1, GameState.selected[0]);
        // The name is kept in the nom record, so later submissions reuse it without asking.
        assertEquals("JN", new String(GameMIDlet.loadRecord("nom")));
        Phone.press(Phone.RIGHT);
        assertEquals(1, TextScreen.tabIndex);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, Engine.paintState);
        assertEquals(15, GameMIDlet.menu.menuIndex);
    }

    @Test
    public void c_fourHundredPointsUnlockCarSevenOnce() throws Exception {
        // Adding 250 to the earlier 150 makes 400 in total, which sets flag 6 after showing text
        // 84. A second submission shows no message, so the unlock happens only once.
        Engine.points[0] = 250;
        submitPoints();
        assertEquals(Phone.text(84), Phone.shown());
        Phone.press(Phone.FIRE);
        assertEquals(400, GameState.totalPoints);
        assertTrue(GameScreen.flags[6]);
        Phone.press(Phone.SOFT_RIGHT);
        submitPoints();
        assertNull(Phone.shown());
        assertEquals(5, Engine.paintState);
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void e_submitTheBestTime() throws Exception {
        // Sets the best time to 31000 and adds one to the third counter before the best-time
        // submission. With ANN's 20000 from test d ahead of it, the player's entry ranks second.
        Records.update(31000L, 0, 0, 1);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE); // best time
        assertEquals(5, Engine.paintState);
        assertEquals(1, TextScreen.tabIndex);
        assertEquals("JN", GameState.records[1][1].label); // behind the ghost's 20 s
        assertEquals(31000L, GameState.records[1][1].time);
        assertEquals(2, GameState.selected[1]);
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void d_ghostsFetchedStoredAndRaced() throws Exception {
        // Sends an entry for ANN with value 20000 straight to the server, so there is a ghost to
        // fetch.
        new URL("http://localhost:" + server.getAddress().getPort() + "/rank?n=ANN&k=2&v=20000").openStream().close();
        Phone.press(Phone.DOWN, Phone.FIRE); // Time trial
        assertEquals(Phone.text(89), Phone.shown());
        Phone.press(Phone.FIRE);
        assertEquals(13, GameMIDlet.menu.menuIndex);
        // Only the first ghost is waiting. Choosing the second one shows text 90.
        assertEquals("ANN", GameMIDlet.canvas.firstName);
        assertTrue(GameMIDlet.canvas.pendingFirst);
        assertFalse(GameMIDlet.canvas.pendingSecond);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE); // Ghost 2: none
        assertEquals(Phone.text(90), Phone.shown());
        Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE); // Ghost 1
        assertEquals(Phone.text(91), Phone.shown());
        Phone.press(Phone.FIRE);
        // The chosen ghost is stored in the gb record as name;value, and the race gains a second
        // car whose pace is the negated value.
        assertEquals("ANN;20000", new String(GameMIDlet.loadRecord("gb")));
        assertEquals(2, GameState.cars.length);
        assertEquals(-20000, GameState.cars[1].pace);
        // After a second, the ghost car has covered some distance on its own.
        Thread.sleep(1000);
        assertTrue(GameState.cars[1].distance > 0);
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Quit
    }

    @Test
    public void f_refusedConnectionShowsAMessage() throws Exception {
        // Once the server is stopped, the next submission fails to connect and shows text 75. FIRE
        // then returns to page 15.
        server.stop(0);
        submitPoints();
        assertEquals(Phone.text(75), Phone.shown());
        Phone.press(Phone.FIRE);
        assertEquals(1, Engine.paintState);
        assertEquals(15, GameMIDlet.menu.menuIndex);
    }
}
