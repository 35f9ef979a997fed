/*
 * A MIDlet arcade game on a fixed 176x208 screen, in which the player's boat fires diagonal
 * bullets and bombs at twelve flags and at enemy ships while dodging cannon shells, a missile from
 * level 2 and a ramming ship on level 3. All state lives in public fields of the outer class,
 * shared by three canvases: the menu canvas (logo flash, loading bar and menu screens chosen by
 * `screen`), the game canvas, and a game-over canvas built anew by each showGameOver call.
 * startApp schedules a 60 ms timer that calls update on the game canvas when screen is 10 and on
 * the menu canvas otherwise. update mostly moves input-driven state and requests a repaint, while
 * the game's paint advances enemies, collisions, explosions and scoring. Key handlers only set
 * flags or direction codes that the next update or paint consumes, and the high score is kept as
 * two bytes in a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Buccaneer extends MIDlet{

	//Canvas that the game loop updates every cycle
	public static abstract class UpdatableCanvas extends FullCanvas{
		/**
		 * Runs on the Timer thread from startApp, while paint and the key handlers run on the
		 * display's event thread; all of them read and write the same outer fields.
		 */
		public abstract void update();
	}

	//Global variables
	public Display display;
	public UpdatableCanvas menuCanvas, gameCanvas;
	public FullCanvas gameOverCanvas;
	/**
	 * sinking 1 means the player's boat was hit and its explosion is playing, levelDone 1 shows
	 * the level-cleared screen, gameWon 1 is set only when level 3 is cleared, and endType 1 or 2
	 * picks the loss message.
	 */
	public int screenWidth, screenHeight, highScore, score, endType, gameWon, boatX, boatY, levelDone, sinking;
	/**
	 * moveDir codes: 0 idle, 1 up-left, 2 up-right, 3 down-right, 4 down-left. frameCount is
	 * capped at 2 by the game paint, and maxBoatX is the boat's right limit, recomputed from boatY
	 * each update.
	 */
	public int moveDir, frameCount, maxBoatX, level;
	/**
	 * explosionType 1 to 12 is a flag index plus one, 15 is the player's boat and 16 is the
	 * level-3 ramming ship; explosionFrame runs 0 to 3 through explosionImages.
	 */
	public int fireIndex, bombIndex, firing, explosionType, explosionX, explosionY, explosionFrame;
	/**
	 * hitState 1 while an enemy explosion plays, which blocks new ship hits. cannonTimer counts to
	 * 10, and 11 means a shell is in flight (shellDir 1 down-left, 2 up-right). aimPhase counts to
	 * 10, and 11 means the missile is flying. torpPhase counts to 30, and 31 means the ramming
	 * ship is moving.
	 */
	public int hitFrames, hitState, shipsSunk, flagsDestroyed, shellX, shellY, cannonTimer, shellDir, missileX, missileY, aimPhase, targetIndex, torpX, torpY, torpPhase;
	/**
	 * Flag positions; targetXs, targetYs and targetHit are parallel by index, and targetHit turns
	 * 1 when a flag is destroyed until resetLevel clears it.
	 */
	public int targetXs[] = {45,70,117,153,80,120,157,93,128,164,128,157};
	public int targetYs[] = {25,6,13,17,28,31,38,49,64,64,84,103};
	public int targetHit[] = new int[12];
	/**
	 * lane picks which enemy ship is active (1 or 2) and slot its starting row (1 to 3);
	 * spawnTimer counts painted frames until the ship spawns and moves.
	 */
	public int ship1X, ship2X, ship1Y, ship2Y, spawnTimer, lane, slot;
	private Random rng;
	/**
	 * Fixed pools of 50 shots each; an active flag of 0 marks a free slot for the next FIRE press,
	 * and -500 coordinates park a shot off screen.
	 */
	public int bulletXs[] = new int[50];
	public int bulletYs[] = new int[50];
	public int bulletActive[] = new int[50];
	public int bombXs[] = new int[50];
	public int bombYs[] = new int[50];
	public int bombActive[] = new int[50];
	public Image bgImage, boatImage, bulletImage, ship1Image, ship2Image, ship3Image, flagImage, shipIcon, bullet2Image;
	/**
	 * Five explosion frames; index 4 is also drawn over destroyed flags.
	 */
	public Image explosionImages[] = new Image[5];

	//Menu variables
	public int screen, introTimer, introFrame, menuTimer;
	/**
	 * upPressed, downPressed and firePressed are one-shot flags set by keyPressed and cleared by
	 * update once acted on. menuSelection runs 1 to 6 with the cursor at iconX/iconY, and
	 * showRestart and canContinue choose the first menu label.
	 */
	public int iconX, iconY, menuSelection, upPressed, downPressed, firePressed, showRestart, canContinue=0;
	public Image loadingImage, introImage, menuImage, gameOverImage, menuIcon, joystickImage;
	/**
	 * Allows one high-score save per game; newGame sets it true and the game-over initializer
	 * clears it after saving.
	 */
	public boolean resetScore=true;
	/**
	 * Toggled by key code -7, and set by update when the game canvas is hidden.
	 */
	public boolean paused;

	/**
	 * Builds both canvases; the menu canvas's initializer starts the logo timer at once, but most
	 * images it later draws are loaded by startApp.
	 */
	public Buccaneer(){
		//Timer objects created here but never scheduled; the Timer is cancelled at once
		new TimerTask(){
			public final void run(){
				if(screen == 10){
					gameCanvas.update();
				}else{
					menuCanvas.update();
				}
			}
		};
		new Timer().cancel();

		// The single Display used by every canvas switch.
		display = Display.getDisplay(this);

		//Menu and Game Canvas
		menuCanvas = new UpdatableCanvas(){
			public int frame;
			public boolean introDone;

			//Intialize one time only \/ \/ \/
			{
				try{
					// Loaded here because screen 0 draws it as soon as the logo intro ends.
					loadingImage = Image.createImage("/loading.png");
				}
				catch(Exception e){
				}
				frame = 0;
				introDone = false;
				// The first tick comes one second after construction.
				startFrameTimer();
			}

			//Flash screen with logo twice
			private void startFrameTimer(){
				// A separate timer thread from the game loop; run refers to it so the intro can
				// stop it when done.
				Timer flashTimer = new Timer();
				flashTimer.schedule(new TimerTask(){
					// Run on a timer
					public final void run(){
						// frame rises once per second. paint shows the first logo for frames 0 to
						// 3 and the second at 4 and 6, and frame 8 ends the intro. Cancelling the
						// timer stops later runs and its thread, but this run still increments and
						// repaints.
						if(frame==0){
							repaint();
							serviceRepaints();
						}

						if(frame==4){
							repaint();
							serviceRepaints();
						}

						if(frame==6){
							repaint();
							serviceRepaints();
						}

						if(frame == 8){
							introDone = true;
							repaint();
							serviceRepaints();
							flashTimer.cancel();
						}

						if(frame >= 8){
							cancel();
						}
						frame++;

						repaint();
						serviceRepaints();
					}			   
				}, 1000, 1000); //Delay and interval: 1000ms = 1s
			}

			//No threading - Update things here every cycle \/ \/ \/
			public final void update(){

				// Moving up from item 1 wraps to item 6, and down from 6 wraps to 1. The cursor
				// moves 20 px per item and is set to 150 or 47 on a wrap. Clearing the flag makes
				// one press move one step.
				if(upPressed == 1 && screen == 2 && menuSelection > 1){
					menuSelection--;
					upPressed = 0;
					iconY -= 20;
				}else if(upPressed == 1 && screen == 2 && menuSelection == 1){
					menuSelection = 6;
					upPressed = 0;
					iconY = 150;
				}

				if(downPressed == 1 && screen == 2 && menuSelection < 6){
					menuSelection++;
					downPressed = 0;
					iconY += 20;
				}else if(downPressed == 1 && screen == 2 && menuSelection == 6){
					menuSelection = 1;
					downPressed = 0;
					iconY = 47;
				}

				// Checked first: menuTimer is 5 only while the intro screen has been painted, so
				// the first confirm leaves the intro for the menu. Each sub-screen returns to the
				// menu on the next confirm because menuSelection still holds the item that opened
				// it; for example item 2 opens screen 3, and confirm on screen 3 with selection 2
				// goes back to 2.
				if(firePressed == 1 && menuTimer == 5){
					screen = 2;
					menuTimer = 0;
					firePressed = 0;
				}else if(firePressed == 1 && screen == 2 && menuSelection == 1){
					// Start and Continue both go here without resetting state; a fresh run is
					// prepared by startApp or by newGame in the game-over initializer.
					screen = 10;
					firePressed = 0;
				}else if(firePressed == 1 && screen == 2 && menuSelection == 2){
					screen = 3;
					firePressed = 0;
				}else if(firePressed == 1 && screen == 3 && menuSelection == 2){
					screen = 2;
					firePressed = 0;
				}else if(firePressed == 1 && screen == 2 && menuSelection == 3){
					screen = 4;
					firePressed = 0;
				}else if(firePressed == 1 && screen == 4 && menuSelection == 3){
					screen = 2;
					firePressed = 0;
				}else if(firePressed == 1 && screen == 2 && menuSelection == 4){
					screen = 5;
					firePressed = 0;
				}else if(firePressed == 1 && screen == 5 && menuSelection == 4){
					screen = 2;
					firePressed = 0;
				}else if(firePressed == 1 && screen == 2 && menuSelection == 5){
					screen = 6;
					firePressed = 0;
				}else if(firePressed == 1 && screen == 6 && menuSelection == 5){
					screen = 2;
					firePressed = 0;
				}else if(firePressed == 1 && screen == 2 && menuSelection == 6){
					// firePressed stays set here, and the next menu paint on screen 7 ends the
					// MIDlet.
					screen = 7;
				}

				// Repainting every tick is what advances the paint-driven animations (loading bar,
				// blinking joystick) at the 60 ms rate.
				repaint();
			}

			//Paint things here \/ \/ \/
			public final void paint(Graphics g){
				// Before introDone, frame comes from the flash timer; afterwards introTimer counts
				// menu paints.
				if(!introDone){ //Plays logo animation at start
					if(frame >= 0 && frame < 4){ //Clear and draw logo
						g.setColor(255, 255, 255);
						g.fillRect(0, 0, getWidth(), getHeight());
						g.drawImage(loadImage("/P1.png"), 20, 30, Graphics.TOP | Graphics.LEFT);
					}
					if(frame == 4){ //Clear and draw second image
						g.setColor(255, 255, 255);
						g.fillRect(0, 0, getWidth(), getHeight());
						g.drawImage(loadImage("/P2.png"), 20, 30, Graphics.TOP | Graphics.LEFT);
					}
					if(frame == 6){
						g.setColor(255, 255, 255);
						g.fillRect(0, 0, getWidth(), getHeight());
						g.drawImage(loadImage("/P2.png"), 20, 30, Graphics.TOP | Graphics.LEFT);
					}
				}else{
					introTimer++;
					if(screen == 0){				
						// The bar grows 5 px per paint over a 105 px red track; at introTimer 21
						// it is 105 px wide, and that paint switches to screen 1.
						g.drawImage(loadingImage, 0, 0, Graphics.TOP | Graphics.LEFT);	
						g.setColor(255,0,0);
						g.fillRect(39,194,105,8);
						g.setColor(0,0,0);
						g.fillRect(39,194,introTimer*5,8);

						if(introTimer > 20){
							screen = 1;
							introTimer = 0;
							menuTimer = 0;
						}
					}else if(screen == 1){ //and flashes
						// The loading image is dropped, and the intro image is created on the
						// first intro paint only.
						loadingImage = null;
						introFrame++;
						if(introFrame == 1){
							try{
								introImage = Image.createImage("/imgintro.png");
								
							}
							catch(Exception e){
							}
						}
						g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						// After the first pass introFrame cycles 2 to 10, and the joystick image
						// is hidden at 5 and 10, so it blinks twice every eight paints.
						if(introFrame % 5 != 0){
							g.drawImage(joystickImage, 39, 194, Graphics.TOP | Graphics.LEFT);
						}
						if(introFrame >= 10){
							introFrame = 2;
						}
						// Marks the intro as shown, which enables the first confirm test in
						// update.
						menuTimer = 5;

					}else if(screen == 2){ //Main Menu
						// Images only used by the intro and game-over screens are released while
						// the menu is shown.
						introImage = null;
						gameOverImage = null;
						g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.drawImage(menuIcon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
						g.setColor(0xffff00);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
						// The first item reads as Continue whenever canContinue is 1 (set by any
						// game paint, cleared on game over); otherwise it reads as Restart after a
						// game over and as Start before one. The selected item is red and the rest
						// white.
						if(showRestart == 1){
							if(canContinue == 1){
								if(menuSelection == 1){
									g.setColor(0xff0000);
									g.drawString("继续游戏", 63, 50, Graphics.TOP | Graphics.LEFT);
								}else{
									g.setColor(0xffffff);
									g.drawString("继续游戏", 63, 50, Graphics.TOP | Graphics.LEFT);
								}
							}else{
								if(menuSelection == 1){
									g.setColor(0xff0000);
									g.drawString("重新开始", 63, 50, Graphics.TOP | Graphics.LEFT);
								}else{
									g.setColor(0xffffff);
									g.drawString("重新开始", 63, 50, Graphics.TOP | Graphics.LEFT);
								}
							}
						}

						if(showRestart != 1){
							if(canContinue == 1){
								if(menuSelection == 1){
									g.setColor(0xff0000);
									g.drawString("继续游戏", 63, 50, Graphics.TOP | Graphics.LEFT);
								}else{
									g.setColor(0xffffff);
									g.drawString("继续游戏", 63, 50, Graphics.TOP | Graphics.LEFT);
								}
							}else{
								if(menuSelection == 1){
									g.setColor(0xff0000);
									g.drawString("开始游戏", 63, 50, Graphics.TOP | Graphics.LEFT);
								}else{
									g.setColor(0xffffff);
									g.drawString("开始游戏", 63, 50, Graphics.TOP | Graphics.LEFT);
								}
							}
						}
						if(menuSelection == 2){
							g.setColor(0xff0000);
							g.drawString("游戏介绍", 63, 70, Graphics.TOP | Graphics.LEFT);
						}else{
							g.setColor(0xffffff);
							g.drawString("游戏介绍", 63, 70, Graphics.TOP | Graphics.LEFT);
						}

						if(menuSelection == 3){
							g.setColor(0xff0000);
							g.drawString("操作说明", 63, 90, Graphics.TOP | Graphics.LEFT);
						}else{
							g.setColor(0xffffff);
							g.drawString("操作说明", 63, 90, Graphics.TOP | Graphics.LEFT);
						}

						if(menuSelection == 4){
							g.setColor(0xff0000);
							g.drawString("排行榜", 63, 110, Graphics.TOP | Graphics.LEFT);
						}else{
							g.setColor(0xffffff);
							g.drawString("排行榜", 63, 110, Graphics.TOP | Graphics.LEFT);
						}

						if(menuSelection == 5){
							g.setColor(0xff0000);
							g.drawString("关于游戏", 63, 130, Graphics.TOP | Graphics.LEFT);
						}else{
							g.setColor(0xffffff);
							g.drawString("关于游戏", 63, 130, Graphics.TOP | Graphics.LEFT);
						}

						if(menuSelection == 6){
							g.setColor(0xff0000);
							g.drawString("游戏结束", 63, 150, Graphics.TOP | Graphics.LEFT);
						}else{
							g.setColor(0xffffff);
							g.drawString("游戏结束", 63, 150, Graphics.TOP | Graphics.LEFT);
						}

					}else if(screen == 3){ //Mission
						g.setColor(0x000000);
						g.fillRect(0, 0, screenWidth, screenHeight);
						g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.setColor(0xff0000);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
						g.drawString("游戏说明 ", screenWidth / 2, 45, Graphics.TOP | Graphics.HCENTER);
						g.setColor(0xffffff);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
						g.drawString("你是海盗的船长进攻", 1, 65, Graphics.TOP | Graphics.LEFT);
						g.drawString("一个城镇的中央，而", 1, 80, Graphics.TOP | Graphics.LEFT);
						g.drawString("且发现了敌人的海军", 1, 95, Graphics.TOP | Graphics.LEFT);
						g.drawString("。当保护你自己免于", 1, 110, Graphics.TOP | Graphics.LEFT);
						g.drawString("海军的攻击时候，你", 1, 125, Graphics.TOP | Graphics.LEFT);						
						g.drawString("的工作是破坏城镇的", 1, 140, Graphics.TOP | Graphics.LEFT);
						g.drawString(" 防御炮台,自杀船和", 1, 155, Graphics.TOP | Graphics.LEFT);
						g.drawString("大炮球。", 1, 170, Graphics.TOP | Graphics.LEFT);

					}else if(screen == 4){ //Controls
						g.setColor(0x000000);
						g.fillRect(0, 0, screenWidth, screenHeight);
						g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.setColor(0xff0000);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
						g.drawString("操作说明 ", screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
						g.setColor(0xffffff);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
						g.drawString("航行技巧: 向左向右", 1, 60, Graphics.TOP | Graphics.LEFT);
						g.drawString("向上和向下.左软键", 1, 75, Graphics.TOP | Graphics.LEFT);
						g.drawString("确定/菜单,右软键暂", 1, 90, Graphics.TOP | Graphics.LEFT);						
						g.drawString("停中间键: 射击两边", 1, 105, Graphics.TOP | Graphics.LEFT);
						g.drawString("的大炮&射击船。左功", 1, 120, Graphics.TOP | Graphics.LEFT);
						g.drawString("能键确定或返回主菜", 1, 135, Graphics.TOP | Graphics.LEFT);
						g.drawString("单.你必须以消灭旗子", 1, 150, Graphics.TOP | Graphics.LEFT);
						g.drawString("和5个敌人船破坏区域", 1, 165, Graphics.TOP | Graphics.LEFT);
						g.drawString("进入下一关。", 1, 180, Graphics.TOP | Graphics.LEFT);

					}else if(screen == 5){ //High Score
						g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.setColor(0xffffff);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

						// loadScore opens the record store on each call; 0, meaning no record or a
						// read failure, shows the not-completed text instead.
						if(loadScore() > 0){
							g.drawString("排行榜: "+loadScore(), getWidth()/2, (getHeight()/2)-10, Graphics.TOP | Graphics.HCENTER);
						}else{
							g.drawString("你并没有完成", getWidth()/2, 60, Graphics.TOP | Graphics.HCENTER);
							g.drawString("最后的任务.", getWidth()/2, 80, Graphics.TOP | Graphics.HCENTER);
						}

					}else if(screen == 6){ //About
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.setColor(0xff0000);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
						g.drawString("关于游戏", screenWidth / 2, 45, Graphics.TOP | Graphics.HCENTER);
						g.setColor(0xffffff);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
						g.drawString("Example Games", 5, 70, Graphics.TOP | Graphics.LEFT);
						g.drawString("Studio", 5, 85, Graphics.TOP | Graphics.LEFT);
						g.drawString("客服电话：", 5, 100, Graphics.TOP | Graphics.LEFT);
						g.drawString("(000)12345678", 5, 115, Graphics.TOP | Graphics.LEFT);
						g.drawString("客服邮箱：", 5, 130, Graphics.TOP | Graphics.LEFT);
						g.drawString("support@games.example", 5, 145, Graphics.TOP | Graphics.LEFT);
					}else if(screen == 7){ //Quit
						// destroyApp does nothing, so notifyDestroyed is what ends the MIDlet.
						destroyApp(false);
						notifyDestroyed();
					}else if(screen == 10){ //Game start
						// The game loop now updates the game canvas. Zeroing frameCount keeps its
						// hidden-canvas pause check from firing before it has painted twice.
						introImage = null;
						if(showRestart == 1){
							showRestart = 0;
						}
						frameCount = 0;
						display.setCurrent(gameCanvas);
					}
				}
			}

			//Load images
			private Image loadImage(String path){
				// Called from paint, so the logo images are created again on each logo paint; a
				// missing file prints the path and yields null.
				try{
					return Image.createImage(path);
				}
				catch(Exception e){
					System.out.println("No pic"+path);
				}
				return null;
			}

			public final void keyPressed(int keyCode){
				// Presses only set flags for update to act on, and a flag already set is left
				// alone until update clears it. Raw key code -6 also counts as confirm.
				switch(getGameAction(keyCode)){
				case Canvas.UP: //UP
					if(upPressed == 0){
						upPressed = 1;
					}
					break;

				case Canvas.DOWN: //DOWN
					if(downPressed == 0){
						downPressed = 1;
					}
					break;

				case Canvas.FIRE://OK
					if(firePressed == 0){
						firePressed = 1;
					}
					break;

				default: //Others
					if(keyCode == -6 && firePressed == 0){
						firePressed = 1;
					}
					break;
				}
			}


		};

		//Game Canvas
		gameCanvas = new UpdatableCanvas(){
			
			//No threading - Update things here every cycle \/ \/ \/
			public final void update(){
				// A hidden canvas pauses the game only after it has painted twice; right after a
				// switch isShown may still be false, so frameCount below 2 skips the check.
				if(!isShown() && frameCount == 2){
					paused = true;
					return;
				}

				if(!paused){
					// The boat moves 2 px on both axes per tick, and only while the level is
					// running and the boat is not sinking.
					if(levelDone==0 && sinking == 0){
						//Set variables
						maxBoatX = (boatY - 35);

						//Move boat
						if(moveDir == 1 && boatX > 15){ //Up left
							boatX -= 2;
							boatY -= 2;
						}else if(moveDir == 3 && boatY+boatImage.getHeight() < (screenHeight-15)){ //Down right
							boatX += 2;
							boatY += 2;
						}else if(moveDir == 4 && boatY+boatImage.getHeight() < (screenHeight-15) && boatX > 15){
							boatX -= 2;
							boatY += 2;
							//Move down left
						}else if(moveDir == 2 && boatX < maxBoatX){
							boatX += 2;
							boatY -= 2;
							//Move up right
						}
					}
					repaint();
				}
			}
			
			//Paint things here \/ \/ \/
			public final void paint(Graphics g){
				// Any game paint makes the menu offer Continue; the game-over initializer clears
				// it.
				canContinue = 1;

				// Every repaint advances the game by one step here, so spawning, collisions and
				// scoring run on the paint thread at the repaint rate.
				if(levelDone==0){
					g.drawImage(bgImage, (screenWidth / 2), 0, Graphics.TOP | Graphics.HCENTER);

					//Draw targets
					for(int i=0; i<targetXs.length; i++){
						if(targetHit[i] == 1){
							g.drawImage(explosionImages[4], targetXs[i] + 6, targetYs[i] - 12, Graphics.TOP | Graphics.HCENTER);
						}else if(targetHit[i]==0){
							g.drawImage(flagImage, targetXs[i], targetYs[i], Graphics.TOP | Graphics.HCENTER);
						}
					}

					//Enemy Missile
					if(level>=2){
						if(aimPhase < 10 && sinking == 0){
							aimPhase++;
						}else if(aimPhase == 10 && sinking == 0){
							rng = new Random();
							targetIndex = rng.nextInt() % 12;
							if(targetIndex < 0){targetIndex = targetIndex*-1;	}
							if(targetHit[targetIndex] == 0){
								missileX = targetXs[targetIndex];
								missileY = targetYs[targetIndex];
								aimPhase = 11;
							}else if(targetHit[targetIndex] == 0){
								aimPhase = 9;
							}
						}else if(aimPhase == 11 && sinking == 0){
							// The missile moves 2 px down-left per paint, and a hit within 10 px
							// across and from 5 above to 10 below the boat sinks it.
							g.drawImage(bullet2Image, missileX, missileY, Graphics.TOP | Graphics.LEFT);
							missileX -= 2;
							missileY += 2;

							if(missileX >= boatX-10 && missileX <= boatX+10 && missileY >= boatY-5 && missileY <= boatY+10){
								explosionFrame = 0;
								explosionType = 15;				
								explosionX = boatX - 14;
								explosionY = boatY - 10;
								sinking = 1;
							}

							// Leaving through the left or bottom edge restarts the aim countdown.
							if(missileX < 0 || missileY > screenHeight){
								aimPhase = 0;
							}
						}
					}


					//Draw Torpedo
					if(level == 3){
						// Level 3 only. The countdown advances only before an enemy ship spawns
						// (spawnTimer below 49); from -10 after a kill it takes ten extra paints.
						// The ramming ship starts at -20,30 and runs down-right until its y passes
						// boatY - 5, then runs left 3 px per paint until it leaves the left edge.
						if(torpPhase < 30 && spawnTimer < 49  && sinking == 0){
							torpPhase++;
						}else if(torpPhase == 30  && sinking == 0){
							torpX = -20;
							torpY = 30;
							torpPhase = 31;
						}else if(torpPhase == 31  && sinking == 0){
							if(torpY > boatY-5){
								torpX -= 3;
								if(torpX < 0 || torpY > screenHeight){
									torpPhase = 0;
								}
							}else{
								torpX += 2;
								torpY += 2;
							}

							g.drawImage(ship3Image, torpX, torpY, Graphics.TOP | Graphics.LEFT);
							// It hits when it is within 15 px left to 5 px right of the boat and
							// no higher than 20 px above it.
							if(torpX <= boatX+5 && torpX >= boatX-15 && torpY >= boatY-20){
								explosionFrame = 0;
								explosionType = 15;				
								explosionX = boatX - 14;
								explosionY = boatY - 10;
								sinking = 1;
								torpPhase = 0;
							}
						}
					}

					//Draw cannon ball*****
					if(cannonTimer == 11 && sinking == 0){
						if(shellX >= boatX-10 && shellX <= boatX+5 && shellY >= boatY-5 && shellY <= boatY+10){
							explosionFrame = 0;
							explosionType = 15;				
							explosionX = boatX - 14;
							explosionY = boatY - 10;
							sinking = 1;
						}

						if(shellDir == 1){
							g.drawImage(bulletImage, shellX, shellY, Graphics.TOP | Graphics.LEFT);
							shellX -= 2;
							shellY += 2;
							if(shellX < 0 || shellY > screenHeight){
								cannonTimer = 0;
								shellX=0;
								shellY=0;
							}
						}else if(shellDir == 2){
							g.drawImage(bulletImage, shellX, shellY, Graphics.TOP | Graphics.LEFT);
							shellX += 2;
							shellY -= 2;
							if(shellX > screenWidth || shellY <0){
								cannonTimer = 0;
								shellX=0;
								shellY=0;
							}
						}
					}

					//Spawn timer
					if(spawnTimer < 50 && sinking == 0 && torpPhase < 30){
						spawnTimer++;
					}

					//Choose Enemy Ship
					if(spawnTimer == 49){
						rng = new Random();
						// lane becomes 1 or 2 and slot 1 to 3 (remainder, made non-negative, plus
						// one); each ship starts at x -32, just off the left edge, at y 25, 57 or
						// 99.
						lane = rng.nextInt() % 2;
						if(lane < 0){
							lane = lane * -1;
						}
						lane++;
						slot = rng.nextInt() % 3;
						if(slot < 0){
							slot = slot * -1;
						}
						slot++;
						//Start slot position of appropriate lane
						if(slot == 1 && lane ==1){
							ship1X = -32;
							ship1Y = 25;
						}else if(slot == 2 && lane ==1){
							ship1X = -32;
							ship1Y = 57;
						}else if(slot == 3 && lane ==1){
							ship1X = -32;
							ship1Y = 99;
						}else if(slot == 1 && lane ==2){
							ship2X = -32;
							ship2Y = 25;
						}else if(slot == 2 && lane ==2){
							ship2X = -32;
							ship2Y = 57;
						}else if(slot == 3 && lane ==2){
							ship2X = -32;
							ship2Y = 99;
						}
					}else if(spawnTimer >= 50){
						//Move enemy ship
						if(lane == 1){
							if(hitState == 0){ //Not hit, moving
								// The enemy drifts 1 px down-right per paint. After ten paints it
								// fires: down-left from near its lower side if it lies right of
								// boatX - 35, otherwise up-right from near its top.
								ship1X += 1;
								ship1Y += 1;

								if(cannonTimer < 10){
									cannonTimer++;
								}else if(cannonTimer == 10){
									if((boatX - 35) < ship1X){
										shellDir = 1; //Left
										shellX = ship1X + 5;
										shellY = ship1Y + 22;
									}else{
										shellDir = 2; //Right
										shellX = ship1X + 15;
										shellY = ship1Y + 3;
									}
									cannonTimer = 11;
								}

								//Draw and check position
								g.drawImage(ship1Image, ship1X, ship1Y, Graphics.TOP | Graphics.HCENTER);
								// Ramming test: the ship's horizontal extent must cover boatX
								// beyond its first 10 px and the two sprites' vertical extents
								// must overlap; both boats are then marked hit.
								if(ship1X + ship1Image.getWidth() > boatX && ship1X + 10 < boatX){
									if(ship1Y + ship1Image.getHeight() > boatY && ship1Y < boatY + boatImage.getHeight()){									
										sinking = 1;
										hitState = 1;
									}//End Y
								}//End X

								//Reset slot position
								if(ship1Y >= screenHeight){
									ship1Y = -500;
									ship1X = -500;
									spawnTimer = 40;
								}
							}

							if(hitState == 1){ //Hit, showing kaboom
								//Destroyed boats
								hitFrames++;
								if(hitFrames < 4){
									g.drawImage(explosionImages[hitFrames], (explosionX-10), (explosionY-10), Graphics.TOP | Graphics.LEFT);
								}else if(hitFrames == 4  && sinking == 0){

									spawnTimer = 40;
									hitFrames = 0;
									hitState = 0;
									ship2X = -500;
									ship2Y = -500;

									//Check if destroyed enough boats to finish level
									if(shipsSunk >= 5 && flagsDestroyed == 12){
										levelDone = 1;
									}
								}

								// While the player sinks, the shared explosion position is held on
								// the player's boat so the main explosion draw shows it there.
								if(sinking == 1){
									explosionType = 15;
									explosionX = boatX - 14;
									explosionY = boatY - 10;
								}
							}
						}else if(lane == 2){
							// Same as lane 1 for the second ship sprite, with shell start offsets
							// adjusted to that sprite.
							if(hitState == 0){ //Not hit, moving
								ship2X += 1;
								ship2Y += 1;

								if(cannonTimer < 10){
									cannonTimer++;
								}else if(cannonTimer == 10){
									if((boatX - 35) < ship2X){
										shellDir = 1; //Left 
										shellX = ship2X + 2;
										shellY = ship2Y + 23;
									}else{
										shellDir = 2; //Right
										shellX = ship2X + 13;
										shellY = ship2Y;
									}
									cannonTimer = 11;
								}

								//Draw and check position
								g.drawImage(ship2Image, ship2X, ship2Y, Graphics.TOP | Graphics.HCENTER);
								if(ship2X + ship2Image.getWidth() > boatX && ship2X + 10 < boatX){
									if(ship2Y + ship2Image.getHeight() > boatY && ship2Y < boatY + boatImage.getHeight()){									
										sinking = 1;
										hitState = 1;
									}//End Y
								}//End X

								//Reset slot position
								if(ship2Y >= screenHeight){
									ship2Y = -500;
									ship2X = -500;
									spawnTimer = 40;
								}
							}

							if(hitState == 1){ //Hit, showing kaboom
								//Destroyed boats
								hitFrames++;
								if(hitFrames < 4){
									g.drawImage(explosionImages[hitFrames], explosionX, explosionY, Graphics.TOP | Graphics.LEFT);
								}else if(hitFrames == 4  && sinking == 0){
									spawnTimer = 40;
									hitFrames = 0;
									hitState = 0;
									ship2X = -500;
									ship2Y = -500;

									//Check if destroyed enough boats to finish level
									if(shipsSunk >= 5 && flagsDestroyed == 12){
										levelDone = 1;
									}
								}

								if(sinking == 1){
									explosionType = 15;
									explosionX = boatX - 14;
									explosionY = boatY - 10;
								}
							}
						}
					}

					//Draw Player
					if(sinking == 0){
						// While sinking, the boat sprite is replaced by its explosion.
						g.drawImage(boatImage, boatX, boatY, Graphics.TOP | Graphics.HCENTER);
					}

					//Settings for firing
					if(firing == 1){
						for(int i=0; i<=bulletXs.length-1; i++){

							//Draw and fire
							if(bulletActive[i] != 0){
								// Bullets fly up-right 2 px per paint and are freed once past the
								// top or right edge.
								g.drawImage(bulletImage, bulletXs[i], bulletYs[i], Graphics.TOP | Graphics.LEFT);
								bulletYs[i] -= 2;
								bulletXs[i] += 2;
							}

							//Inactive when off screen
							if(bulletYs[i] < 0 || bulletXs[i] > screenWidth){
								bulletXs[i] = -500;
								bulletYs[i] = -500;
								bulletActive[i] = 0;
							}

							// For each bullet only the first match counts, in the order enemy ship
							// 1, enemy ship 2, ramming ship, then flags. Ship hits need hitState
							// 0, so only one enemy explosion plays at a time, and ships at y 15 or
							// less are ignored. A hit scores 20, counts toward shipsSunk, and
							// records the explosion point before the ship is parked.
							if(bulletXs[i] >= ship1X-9 && bulletXs[i] <= ship1X + ship1Image.getWidth()+9 && bulletYs[i] >= ship1Y-9 && bulletYs[i] <= ship1Y + 9 && hitState == 0 && sinking ==0 && bulletActive[i] != 0 && ship1Y > 15){
								bulletXs[i] = -500;
								bulletYs[i] = -500;
								bulletActive[i] = 0;
								hitState = 1;
								score += 20;
								shipsSunk++;
								explosionX = ship1X;
								explosionY = ship1Y; 
								ship1X=-500;
								ship1Y=-500;
							}else if(bulletXs[i] >= ship2X-9 && bulletXs[i] <= ship2X + ship2Image.getWidth()+9 && bulletYs[i] >= ship2Y-9 && bulletYs[i] <= ship2Y + 9 && hitState == 0 && sinking ==0 && bulletActive[i] != 0 && ship2Y > 15){
								bulletXs[i] = -500;
								bulletYs[i] = -500;
								bulletActive[i] = 0;
								hitState = 1;
								score += 20;
								shipsSunk++;
								explosionX = ship2X;
								explosionY = ship2Y; 
								ship2X=-500;
								ship2Y=-500;
							}else if(bulletXs[i] >= torpX-10 && bulletXs[i] <= torpX + 10 && bulletYs[i] >= torpY-10 && bulletYs[i] <= torpY + 5 && hitState == 0 &&  sinking ==0 && bulletActive[i] != 0){
								// The ramming ship's 20 points and the clearing of hitState wait
								// for its type-16 explosion to finish, and torpPhase -10 lengthens
								// the next countdown.
								bulletXs[i] = -500;
								bulletYs[i] = -500;
								bulletActive[i] = 0;
								hitState = 1;
								explosionType = 16;
								explosionX = torpX - 20;
								explosionY = torpY - 25;
								torpPhase = -10;
								torpX=-500;
								torpY=-500;
							}else{
								//Destroy targets
								for(int j=0; j<targetXs.length; j++){
									// Only flags not yet hit qualify, so flagsDestroyed rises once per
									// flag and tops out at 12.
									if(bulletXs[i] >= targetXs[j]-5 && bulletXs[i] <= targetXs[j] + 5 && bulletYs[i] >= targetYs[j]-5 && bulletYs[i] <= targetYs[j] + 5 && targetHit[j] == 0 &&  sinking ==0){
										// The flag's explosion type is its index plus one, so its
										// 10 points are added when that explosion ends.
										targetHit[j] = 1;
										explosionX = targetXs[j] - 15;
										explosionY = targetYs[j] - 21;
										bulletActive[i] = 0;
										targetHit[j] = 1;
										explosionType = j+1;
										bulletXs[i] = -500;
										bulletYs[i] = -500;
										flagsDestroyed++;
									}//End target hit
								}//End target loop
							}//End collide detection
						}//End bullet loop


						//Bomb loop
						for(int i=0; i<=bombXs.length-1; i++){
							//Draw and fire
							if(bombActive[i] != 0){
								// Bombs fall down-left 2 px per paint; past the left edge a bomb
								// is freed and moved to x 300, outside every hit box.
								g.drawImage(bulletImage, bombXs[i], bombYs[i], Graphics.TOP | Graphics.LEFT);
								bombYs[i] += 2;
								bombXs[i] -= 2;
							}

							if(bombXs[i] < 0){
								bombActive[i] = 0;
								bombXs[i] = 300;
							}

							//Collide with enemy ships
							if(bombXs[i] >= ship1X-9 && bombXs[i] <= ship1X + ship1Image.getWidth()+9 && bombYs[i] >= ship1Y-9 && bombYs[i] <= ship1Y + 9 && hitState == 0 &&  sinking ==0 && bombActive[i] != 0 && ship1X > 15){
								bombXs[i] = 500;
								bombYs[i] = -500;
								bombActive[i] = 0;
								hitState = 1;
								score += 20;
								explosionX = ship1X;
								explosionY = ship1Y; 
								ship1X=-500;
								ship1Y=-500;
							}else if(bombXs[i] >= ship2X-9 && bombXs[i] <= ship2X + ship2Image.getWidth()+9 && bombYs[i] >= ship2Y-9 && bombYs[i] <= ship2Y + 9 && hitState == 0 && sinking ==0 && bombActive[i] != 0 && ship2X > 15){
								bombXs[i] = 500;
								bombYs[i] = -500;
								bombActive[i] = 0;
								hitState = 1;
								score += 20;
								explosionX = ship2X;
								explosionY = ship2Y; 
								ship2X=-500;
								ship2Y=-500;
							}
						}						
					}

					//Draw Explosion
					if(explosionType>=1){
						// Frames 0 to 3 are drawn, and at 4 the result is applied: flag explosions
						// add 10 and test for level clear, 15 ends the run through showGameOver,
						// and 16 adds 20 and frees hitState. Only one explosion of this kind shows
						// at a time, so a new hit replaces the position of the current one.
						g.drawImage(explosionImages[explosionFrame], explosionX, explosionY, Graphics.TOP | Graphics.LEFT);
						explosionFrame++;
						if(explosionFrame == 4){
							if(explosionType < 13){
								score += 10;
								if(shipsSunk >= 5 && flagsDestroyed == 12){
									levelDone = 1;
								}
							}else{
								if(explosionType == 15){
									showRestart = 1;
									// The game-over canvas's initializer calls newGame during this
									// paint, so the rest of it draws already-reset state.
									showGameOver();
								}else if(explosionType == 16){
									score += 20;
									hitState = 0;
								}
							}
							explosionType = 0;
							explosionFrame = 0;
						}
					}//End explosion loop

					//HUD
					g.setColor(0x3399cc);
					// The bottom 15 px strip shows level, a ship icon with the sunk count, and
					// score.
					g.fillRect(0, screenHeight-15, screenWidth, 15);
					g.setColor(0xffcc00);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					g.drawString("关口: "+(level), 2, screenHeight-13, Graphics.TOP | Graphics.LEFT);
					g.drawString("分数: "+(score), screenWidth-73, screenHeight-13, Graphics.TOP | Graphics.LEFT);
					g.drawString(": "+(shipsSunk), 72, screenHeight-13, Graphics.TOP | Graphics.LEFT);
					g.drawImage(shipIcon, 55, screenHeight-14, Graphics.TOP | Graphics.LEFT);		

				}else if(levelDone==1){
					g.setColor(0x000000);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(0xffffff);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));					
					// Levels 1 and 2 wait on this screen for key 0. On level 3 showGameOver runs
					// newGame, which zeroes levelDone, so this branch is taken only once.
					if(level == 1){
						g.drawString("哇哈哈,新水手", screenWidth/2, (screenHeight/2)-10, Graphics.TOP | Graphics.HCENTER);
						g.drawString("浮渣.", screenWidth/2, (screenHeight/2)+10, Graphics.TOP | Graphics.HCENTER);
						g.drawString("请按0键继续", screenWidth/2, screenHeight-20, Graphics.TOP | Graphics.HCENTER);
					}else if(level == 2){
						g.drawString("啊! 很多敌船", screenWidth/2, (screenHeight/2)-10, Graphics.TOP | Graphics.HCENTER);
						g.drawString("出现在我们的右侧!", screenWidth/2, (screenHeight/2)+10, Graphics.TOP | Graphics.HCENTER);
						g.drawString("请按0键继续", screenWidth/2, screenHeight-20, Graphics.TOP | Graphics.HCENTER);
					}else if(level == 3){
						// Clearing level 3 ends the run through showGameOver with gameWon set.
						// This is the only case where the high score is checked and saved.
						gameWon = 1;
						showRestart = 1;
						showGameOver();
					}
				}

				//Paused
				if(paused){
					// Drawn last so the banner sits over the whole frame.
					g.setColor(0xff0000);
					g.fillRect(0, (screenHeight/2) + 13, screenWidth, 15);
					g.setColor(0xffffff);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					g.drawString("游戏暂停", screenWidth/2, (screenHeight/2)+15, Graphics.TOP | Graphics.HCENTER);
				}

				//Count painted frames, capped at 2
				frameCount++;
				// update reads frameCount 2 as proof that the canvas has painted at least twice.
				if(frameCount >= 2){
					frameCount=2;
				}
			}

			//No key listener, used this instead
			public final void keyPressed(int keyCode){
				// A direction holds until keyReleased clears it; presses are ignored while paused,
				// sinking or on the level-cleared screen.
				switch(getGameAction(keyCode)){
				case Canvas.UP: //UP
					if(levelDone == 0 && paused == false && sinking == 0){
						moveDir = 1; //Up left
					}
					break;

				case Canvas.DOWN: //DOWN
					if(levelDone == 0 && paused == false && sinking == 0){
						moveDir = 3; //Down right
					}
					break;

				case Canvas.LEFT: //Left
					if(levelDone == 0 && paused == false && sinking == 0){
						moveDir = 4; //Down left
					}
					break;

				case Canvas.RIGHT: //Right
					if(levelDone == 0 && paused == false && sinking == 0){
						moveDir = 2; //Up right
					}
					break;

				case Canvas.FIRE://OK
					if(levelDone == 0 && paused == false){
						if(sinking == 0){
							// Each press advances both pool indexes before use (0 goes to 1, 49
							// wraps to 0). The loops only test that one slot, so if it is still in
							// flight that pool launches nothing on this press. Bullets start just
							// right of and below the boat's top, bombs left of and below it.
							firing = 1;

							//Bullets
							fireIndex++;
							if(fireIndex >= bulletActive.length){
								fireIndex = 0;
							}
							for(int i=0; i<=fireIndex; i++){
								if(bulletActive[fireIndex] == 0){
									bulletActive[fireIndex] = 1;
									bulletXs[fireIndex] = boatX + 8;
									bulletYs[fireIndex] = boatY + 1;
								}
							}

							//Bombs
							bombIndex++;
							if(bombIndex >= bombActive.length){//50
								bombIndex = 0;
							}
							for(int i=0; i<=bombIndex; i++){
								if(bombActive[bombIndex] == 0){
									bombXs[bombIndex] = boatX - 8;
									bombYs[bombIndex] = boatY + 20;
									bombActive[bombIndex] = 1;
								}
							}
						}
					}
					break;

				default: //Others
					if(keyCode == -6 && paused == false){
						// Returns to the menu with state kept, so the menu offers Continue; the
						// game canvas then stops being updated.
						screen = 2;
						frameCount = 0;
						display.setCurrent(menuCanvas);
					}
					if(keyCode == -7){
						// Pause can be toggled at any time, and the next update then freezes or
						// resumes the game.
						paused = !paused;
						repaint();
					}
					// After level 3 the game-over screen takes over instead of advancing.
					if(keyCode == KEY_NUM0 && levelDone==1 && level != 3){
						// Keeps score and advances the level; resetLevel restores the boat, flags
						// and counters.
						level++;
						resetLevel();
					}
					break;
				}
			}

			public final void keyReleased(int keyCode){
				// A release only stops the boat if it matches the current direction, so pressing a
				// new direction before releasing the old one keeps the new one. Releases are
				// ignored while paused or sinking, so the direction stays set through them.
				switch(getGameAction(keyCode)){
				case Canvas.UP:
					if(moveDir == 1 && paused == false && sinking == 0){
						moveDir = 0;
					}
					break;

				case Canvas.DOWN:
					if(moveDir == 3  && paused == false && sinking == 0){
						moveDir = 0;
					}
					break;

				case Canvas.LEFT:
					if(moveDir == 4 && paused == false && sinking == 0){
						moveDir = 0;
					}
					break;

				case Canvas.RIGHT:
					if(moveDir == 2 && paused == false && sinking == 0){
						moveDir = 0;
					}
					break;

				default://Others
					break;
				}
			}
		};

	}

	/**
	 * Builds a fresh game-over canvas on every call and shows it; its initializer runs once per
	 * call, in order.
	 */
	public final void showGameOver(){

		gameOverCanvas = new FullCanvas(){

			//Intialize one time only \/ \/ \/
			{
				canContinue = 0;
				frameCount = 0;
				if(gameWon == 1){
					//Check highscore and record score
					highScore = loadScore();
					if(highScore < score){
						if(resetScore == true){
							saveScore(score);
							resetScore = false;
						}
					}
				}
				newGame();

				try{
					gameOverImage = Image.createImage("/gameover.png");
				}
				catch(Exception e){
				}

				rng = new Random();
				// endType is 1 or 2 (remainder of nextInt by 2, made non-negative, plus one).
				endType = rng.nextInt() % 2;
				if(endType < 0){
					endType = endType * -1;
				}
				endType++;
			}

			//Paint things here \/ \/ \/
			public final void paint(Graphics g){
				g.drawImage(gameOverImage, (screenWidth/2), 0, Graphics.TOP | Graphics.HCENTER);

				// A loss shows one of two messages chosen by endType, and a win shows a single
				// message.
				if(gameWon == 0){
					if(endType == 1){
						g.setColor(0xff0000);
						g.fillRect(0, screenHeight-32, screenWidth, 32);
						g.setColor(0xffffff);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
						g.drawString("你失败了", (screenWidth/2), screenHeight-30, Graphics.TOP | Graphics.HCENTER);
						g.drawString("所有船员遇难!", screenWidth/2, screenHeight-15, Graphics.TOP | Graphics.HCENTER);
					}else if(endType == 2){
						g.setColor(0xff0000);
						g.fillRect(0, screenHeight-18, screenWidth, 18);
						g.setColor(0xffffff);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
						g.drawString("你已经变成鱼食了!", screenWidth/2, screenHeight-15, Graphics.TOP | Graphics.HCENTER);
					}
				}else if(gameWon == 1){
					g.setColor(0xff0000);
					g.fillRect(0, screenHeight-18, screenWidth, 18);
					g.setColor(0xffffff);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					g.drawString("这个城镇沦陷了!", screenWidth/2, screenHeight-15, Graphics.TOP | Graphics.HCENTER);
				}
			}

			public final void keyPressed(int keyCode){
				switch(getGameAction(keyCode)){
				case Canvas.FIRE://OK
					// Confirm or key -6 return to the main menu, and gameWon is cleared so the
					// next game over counts as a loss unless level 3 is cleared again.
					screen = 2;
					frameCount = 0;
					gameWon = 0;
					display.setCurrent(menuCanvas);
					break;

				default: //Others
					if(keyCode == -6){
						screen = 2;
						frameCount = 0;
						gameWon = 0;
						display.setCurrent(menuCanvas);
						break;
					}
					break;
				}
			}
		};

		display.setCurrent(gameOverCanvas);
	}
	//Write int to record
	public static void saveScore(int recordData){
		// The score is stored as its tens and its ones in two bytes; for example 340 is stored as
		// 34 and 0, and loadScore rebuilds 34*10+0. Since a byte holds at most 127, scores up to
		// 1279 round-trip exactly.
		byte[] scoreData = new byte[2];
		try{
			RecordStore recordStore =RecordStore.openRecordStore("Buccaneer", true);
			try{
				scoreData = recordStore.getRecord(1);
			}catch(InvalidRecordIDException e){
				scoreData[0] = 0;
				scoreData[1] = 0;
			}
			recordStore.closeRecordStore();
			// Deleting and recreating the store leaves the new record as id 1 in an empty store,
			// the id loadScore reads; the earlier read's bytes are replaced before use.
			RecordStore.deleteRecordStore("Buccaneer");
			recordStore = RecordStore.openRecordStore("Buccaneer", true);
			scoreData = new byte[2];
			scoreData[0] = (byte)(recordData/10);
			scoreData[1] = (byte)(recordData%10);
			recordStore.addRecord(scoreData, 0, scoreData.length);
			recordStore.closeRecordStore();
		}
		catch(RecordStoreException e){
		}
	}

	//Read int from record  
	public static int loadScore(){
		// Opens the store (creating it if missing) and reads record 1, closing in finally; any
		// failure, including no record yet, returns 0.
		try{
			byte result[];
			RecordStore recordStore = RecordStore.openRecordStore("Buccaneer", true);
			try{
				result = recordStore.getRecord(1);
			}finally{
				recordStore.closeRecordStore();
			}
			return result[0]*10+(result[1]);
		}
		catch(Exception e){
		}
		return 0;
	}

	/**
	 * Starts a new run from level 1 with score 0 and re-allows one high-score save.
	 */
	public final void newGame(){  
		resetScore = true;
		level = 1;
		score = 0;
		resetLevel();
	}  

	/**
	 * Restores per-level state: boat at 120,155, counters and timers to zero, all flags intact,
	 * both shot pools empty; it also puts the menu cursor back on the first item. Level, score and
	 * enemy ship positions are left as they are.
	 */
	public final void resetLevel(){
		menuSelection = 1;
		iconX = 32;
		iconY = 47;
		boatX = 120;
		boatY = 155;
		levelDone=0;
		sinking=0;
		moveDir=0;
		firing=0;
		fireIndex=0;
		bombIndex=0;
		explosionFrame=0;
		aimPhase=0;
		torpPhase=0;
		torpX=-500;
		torpY=-500;
		explosionType = 0;
		spawnTimer = 0;
		hitFrames = 0;
		hitState = 0;
		shipsSunk = 0;
		flagsDestroyed = 0;
		cannonTimer = 0;
		shellDir = 0;

		for(int i = 0; i<12; i++){
			targetHit[i] = 0;
		}

		for(int i = 0; i<50; i++){
			bulletActive[i]=0;
			bombActive[i]=0;
			bulletXs[i]=0;
			bombXs[i]=0;
			bulletYs[i]=0;
			bulletYs[i]=0;
		}
	}

	//Start as app
	public void startApp(){
		// Screen size is fixed here rather than read from a canvas, and every layout figure relies
		// on 176x208.
		screen=0;
		screenWidth = 176;
		screenHeight = 208;
		level = 1;	
		score = 0;
		resetLevel();

		//Load images
		try{
			menuImage = Image.createImage("/imgmenu.png");
			menuIcon = Image.createImage("/menuicon.png");
			joystickImage = Image.createImage("/joystick.png");
			bgImage = Image.createImage("/gamebg.png");
			boatImage = Image.createImage("/uboat.png");
			bulletImage = Image.createImage("/bullet.png");
			ship1Image = Image.createImage("/cboat1.png");
			ship2Image = Image.createImage("/cboat2.png");
			ship3Image = Image.createImage("/cboat3.png");
			shipIcon = Image.createImage("/ship.png");
			flagImage = Image.createImage("/flag.png");
			bullet2Image = Image.createImage("/bullet2.png");

			for(int i=0; i<5; i++){
				explosionImages[i] = Image.createImage("/exp"+i+".png");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

		//Game loop: update the active canvas every 60ms
		TimerTask gameLoop = new TimerTask(){
			public final void run(){
				if(screen == 10){
					gameCanvas.update();
				}else{
					menuCanvas.update();
				}
			}             
		};
		Timer gameTimer = new Timer();
		// Runs immediately and then every 60 ms on the Timer's own thread.
		gameTimer.schedule(gameLoop,0,60);
		display.setCurrent(menuCanvas);
	}
	//Pause as app
	public void pauseApp(){
	}
	//End as app
	public void destroyApp(boolean unconditional){
	}
}
