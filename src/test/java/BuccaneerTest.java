/*
 * Plays the game's jobs against a live Buccaneer MIDlet that MicroEmulator runs headless on a
 * daemon thread, and every test shares that one MIDlet through the static m. Tests run in name
 * order, so job01 meets the title screen, and job05's quit makes the next @Before start a fresh
 * host. Helpers send key taps through the display access or set game fields directly to stage a
 * scene. They then poll with waitFor until the game's own thread reaches the expected state, and
 * shows reads pixels from the emulated display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

//The jobs of shared/JOBS.md, played on the MIDlet in MicroEmulator's headless host
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuccaneerTest{
	/**
	 * Soft keys and fire are negative key codes passed straight to keyPressed, and the colours are
	 * compared as 24-bit RGB by shows.
	 */
	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, WHITE = 0xffffff, RED = 0xff0000;
	/**
	 * Replaced only when host finds that the current MIDlet is no longer this one.
	 */
	static Buccaneer m;

	//Start the host at the title, and again after a test has quit the MIDlet
	@Before
	public void host(){
		// Reuses the running host while m is still current, so screen and game state carry over
		// from the previous test.
		if(m != null && MIDletBridge.getCurrentMIDlet() == m){
			return;
		}
		// Kept so the wait below passes only once a new Buccaneer has replaced the one that quit.
		Object old = m;
		// With the record store in memory, a saved score lasts only while this JVM runs.
		Thread host = new Thread(() -> Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Buccaneer"}));
		host.setDaemon(true);
		host.start();
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Buccaneer && MIDletBridge.getCurrentMIDlet() != old);
		m = (Buccaneer)MIDletBridge.getCurrentMIDlet();
		// Screen 1 is the title, which job01 leaves with FIRE for screen 2, the menu.
		waitFor(() -> m.screen == 1);
	}

	static void waitFor(BooleanSupplier done){
		// Fails the test after 30 seconds instead of hanging, checking every 20 ms.
		long deadline = System.currentTimeMillis() + 30000;
		while(!done.getAsBoolean()){
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try{
				Thread.sleep(20);
			}catch(InterruptedException e){
				throw new RuntimeException(e);
			}
		}
	}

	static void press(int keyCode){
		// A press and release make one tap, while job07 calls keyPressed and keyReleased apart to
		// hold a key.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
	}

	static int key(int gameAction){
		// Asks the menu canvas for this device's code, so UP and DOWN follow the emulated keypad.
		return m.menuCanvas.getKeyCode(gameAction);
	}

	//Whether the colour shows in the 12 screen rows from y
	static boolean shows(int y, int colour){
		// Reads a band 176 pixels wide and 12 rows high, so shows(60, WHITE) scans rows 60 through
		// 71.
		int[] pixels = new int[176 * 12];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(pixels, 0, 176, 0, y, 176, 12);
		for(int i = 0; i < pixels.length; i++){
			// Alpha is masked off so only the RGB part is compared.
			if((pixels[i] & 0xffffff) == colour){
				return true;
			}
		}
		return false;
	}

	//Back to the main menu from wherever the last test stopped
	static void menu(){
		// Pause is cleared first so LEFT_SOFT leaves the game, since job12 shows that while paused
		// the key does not leave.
		if(m.display.getCurrent() == m.gameCanvas){
			m.paused = false;
			press(LEFT_SOFT);
		}else if(m.screen != 2){
			press(FIRE);
		}
		waitFor(() -> m.screen == 2 && m.display.getCurrent() == m.menuCanvas);
	}

	static void choose(int item){
		// Sets the selection directly without stepping the highlight, so iconY is left as it was.
		m.menuSelection = item;
		press(FIRE);
	}

	static void play(){
		choose(1);
		waitFor(() -> m.display.getCurrent() == m.gameCanvas);
	}

	//A new game, set up at the menu before it runs
	static void newGame(){
		menu();
		// Runs on the test thread at the menu, so play() enters with these fields and any the test
		// sets in between.
		m.newGame();
	}

	static void allFlags(int ships){
		for(int i = 0; i < 12; i++){
			// Marks all 12 flags hit and sets flagsDestroyed to match, leaving the ship count to
			// decide the level's end.
			m.targetHit[i] = 1;
		}
		m.flagsDestroyed = 12;
		m.shipsSunk = ships;
	}

	//The boat where a bullet flies onto the last flag, at 157, 103
	static void aimAtLastFlag(){
		m.boatX = 129;
		m.boatY = 122;
	}

	//Level 3 cleared with this score, which ends the game as won
	static void win(int score){
		newGame();
		m.level = 3;
		m.score = score;
		m.levelDone = 1;
		choose(1);
		waitFor(() -> m.display.getCurrent() == m.gameOverCanvas);
		assertEquals(1, m.gameWon);
	}

	static void clearScore(){
		try{
			// Any failure, such as there being no store yet, is ignored, because all that matters
			// is that no score stays saved.
			RecordStore.deleteRecordStore("Buccaneer");
		}catch(Exception none){
		}
	}

	@Test
	public void job01Launch(){
		press(FIRE);
		waitFor(() -> m.screen == 2);
	}

	@Test
	public void job02MenuWraps(){
		// UP from item 1 wraps to item 6 at iconY 150, DOWN wraps back to 1 at 47, and the next
		// DOWN reaches 2 at 67, a step of 20.
		menu();
		m.menuSelection = 1;
		m.iconY = 47;
		press(key(Canvas.UP));
		waitFor(() -> m.menuSelection == 6 && m.iconY == 150);
		press(key(Canvas.DOWN));
		waitFor(() -> m.menuSelection == 1 && m.iconY == 47);
		press(key(Canvas.DOWN));
		waitFor(() -> m.menuSelection == 2 && m.iconY == 67);
	}

	@Test
	public void job03InfoScreens(){
		// Pairs of a menu item and the screen it opens.
		int[][] itemScreens = {{2, 3}, {3, 4}, {5, 6}};
		for(int[] itemScreen : itemScreens){
			menu();
			choose(itemScreen[0]);
			waitFor(() -> m.screen == itemScreen[1]);
			press(FIRE);
			waitFor(() -> m.screen == 2);
		}
	}

	@Test
	public void job04HighScoreNone(){
		clearScore();
		menu();
		choose(4);
		// White near y 60 shows that the screen has drawn, and no white near y 100 means no score
		// is listed.
		waitFor(() -> m.screen == 5 && shows(60, WHITE));
		assertFalse(shows(100, WHITE));
	}

	@Test
	public void job05Quit(){
		menu();
		choose(6);
		// The bridge then holds another MIDlet, so the next @Before starts a new host.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != m);
	}

	@Test
	public void job06NewGame(){
		menu();
		play();
		assertEquals(1, m.level);
		assertEquals(0, m.score);
		assertEquals(0, m.flagsDestroyed);
	}

	@Test
	public void job07Sailing(){
		newGame();
		play();
		// Held as a raw press so the boat keeps moving until boatX falls to 110.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key(Canvas.UP));
		waitFor(() -> m.boatX <= 110);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key(Canvas.UP));
		waitFor(() -> m.moveDir == 0);
		int x = m.boatX, tick = m.spawnTimer;
		// The boat moved diagonally from 120, 155: boatX 110 must go with boatY 145.
		assertEquals(x - 120, m.boatY - 155);
		// After more than three spawnTimer ticks with no key held, the boat must not have drifted.
		waitFor(() -> m.spawnTimer > tick + 3);
		assertEquals(x, m.boatX);
	}

	@Test
	public void job08Firing(){
		newGame();
		aimAtLastFlag();
		play();
		press(FIRE);
		waitFor(() -> m.targetHit[11] == 1 && m.score == 10);
		//A ship sailing into the next bullet
		m.ship1X = m.boatX;
		m.ship1Y = m.boatY - 30;
		m.hitState = 0;
		m.cannonTimer = 0;
		m.lane = 1;
		m.spawnTimer = 50;
		press(FIRE);
		waitFor(() -> m.shipsSunk == 1 && m.score == 30);
	}

	@Test
	public void job09GameOver(){
		newGame();
		m.level = 2;
		m.score = 50;
		play();
		// A shell placed on the boat ends this level-2 game as a loss.
		m.shellX = m.boatX;
		m.shellY = m.boatY;
		m.shellDir = 1;
		m.cannonTimer = 11;
		waitFor(() -> m.display.getCurrent() == m.gameOverCanvas);
		assertEquals(0, m.gameWon);
		press(FIRE);
		waitFor(() -> m.screen == 2 && m.display.getCurrent() == m.menuCanvas);
		// After a loss the menu offers only a restart, so play() starts again at level 1 with
		// score 0.
		assertEquals(1, m.showRestart);
		assertEquals(0, m.canContinue);
		play();
		assertEquals(1, m.level);
		assertEquals(0, m.score);
		//A torpedo rams the boat at 86, 136; the next game's bullet there finds no torpedo
		newGame();
		m.level = 3;
		allFlags(0);
		m.boatX = 100;
		play();
		waitFor(() -> m.display.getCurrent() == m.gameOverCanvas);
		press(FIRE);
		waitFor(() -> m.display.getCurrent() == m.menuCanvas);
		play();
		// A bullet fired from here would meet a leftover torpedo, and torpPhase 0 shows that the
		// new game reset it.
		m.boatX = 75;
		m.boatY = 140;
		press(FIRE);
		waitFor(() -> m.bulletActive[1] == 0);
		assertEquals(0, m.torpPhase);
	}

	@Test
	public void job10LevelClear(){
		newGame();
		allFlags(6);
		// One flag is left with six ships sunk, so shooting that flag clears the level.
		m.targetHit[11] = 0;
		m.flagsDestroyed = 11;
		aimAtLastFlag();
		play();
		press(FIRE);
		waitFor(() -> m.levelDone == 1);
		// Key 0 moves on to the next level.
		press(Canvas.KEY_NUM0);
		waitFor(() -> m.level == 2 && m.levelDone == 0);
	}

	@Test
	public void job11Win(){
		clearScore();
		win(120);
		assertEquals(120, Buccaneer.loadScore());
		menu();
		choose(4);
		waitFor(() -> m.screen == 5 && shows(100, WHITE));
	}

	@Test
	public void job12Pause(){
		newGame();
		play();
		press(RIGHT_SOFT);
		// Red near y 117 is taken as the drawn pause display.
		waitFor(() -> m.paused && shows(117, RED));
		press(LEFT_SOFT);
		// While the game is paused, LEFT_SOFT must not leave it, and RIGHT_SOFT resumes it.
		press(RIGHT_SOFT);
		waitFor(() -> !m.paused);
		assertSame(m.gameCanvas, m.display.getCurrent());
		//Another screen takes the display
		waitFor(() -> m.frameCount == 2);
		m.display.setCurrent(new Form("call"));
		waitFor(() -> m.paused);
		m.display.setCurrent(m.gameCanvas);
		press(RIGHT_SOFT);
		waitFor(() -> !m.paused);
	}

	@Test
	public void job13BackAndContinue(){
		newGame();
		m.score = 70;
		play();
		press(LEFT_SOFT);
		waitFor(() -> m.screen == 2 && m.display.getCurrent() == m.menuCanvas);
		assertEquals(1, m.canContinue);
		play();
		assertEquals(70, m.score);
	}

	@Test
	public void ruleLevelDoneNeedsFiveShipsInEachPlace(){
		//Last flag's explosion ends with four ships sunk
		newGame();
		allFlags(4);
		m.explosionType = 12;
		play();
		// Four ships sunk is too few, so the level stays open.
		waitFor(() -> m.explosionType == 0);
		assertEquals(0, m.levelDone);
		//Fifth ship's explosion ends, in lane 1 and then in lane 2
		for(int lane = 1; lane <= 2; lane++){
			// Sunk counts of 5 for lane 1 and 7 for lane 2 are each enough for the explosion's end
			// to clear the level.
			allFlags(lane == 1 ? 5 : 7);
			m.hitFrames = 0;
			m.lane = lane;
			m.hitState = 1;
			m.spawnTimer = 50;
			waitFor(() -> m.levelDone == 1);
			press(Canvas.KEY_NUM0);
			waitFor(() -> m.levelDone == 0);
		}
	}

	@Test
	public void ruleScoreStore(){
		clearScore();
		assertEquals(0, Buccaneer.loadScore());
		// The score store is static, so it is used here without a game running.
		Buccaneer.saveScore(150);
		assertEquals(150, Buccaneer.loadScore());
		//A lower winning score keeps the saved one
		win(40);
		assertEquals(150, Buccaneer.loadScore());
	}
}
