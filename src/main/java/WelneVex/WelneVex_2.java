/*
 * Builds the game's menus and forms, handles every command from them in one listener, keeps a
 * top-three high-score table for each level, and saves settings, player names and scores in a
 * record store. startRegisteredApp loads the images, builds the screens and then calls
 * getSettings(true) to fill the fields from record 1. getSettings(false) writes them back before a
 * game starts, on Exit and in destroyRegisteredApp. Game state sits in static fields that
 * PlayField, IncubatorCanvas and GameFX can reach: state, level, brickType, sound, light,
 * vibration and the score tables. The working table highScore is swapped in and out of the
 * per-level tables highScore1..3 by level; index 0 of each table is never touched here.
 */
package WelneVex;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import ngame.midlet.RegisteredMIDlet;

/**
 * Most fields are static and are reached without an instance; the screens and images stay null
 * until startRegisteredApp creates them.
 */
public class WelneVex_2 extends RegisteredMIDlet implements CommandListener {

  static boolean isEndCall = false;
  /**
   * Set true when a new game starts and false in GameOver; commandAction handles inGameMenu only
   * while this is true.
   */
  static boolean isInGame = false;
  static int CurrentPlayerNum;
  static String CurrentPlayer;
  static int[]  highScore = new int[4];
  static String[] highScorePlayer = new String[4];
  static int[]  highScore1 = new int[4];
  static String[] highScorePlayer1 = new String[4];
  static int[]  highScore2 = new int[4];
  static String[] highScorePlayer2 = new String[4];
  static int[]  highScore3 = new int[4]; 
  static String[]  highScorePlayer3 = new String[4];
  /**
   * Set when a pause-menu choice is handled and cleared by Resume and GameOver; the Back command
   * reads it to return to inGameMenu rather than the main menu.
   */
  static boolean isPause = false;
  /**
   * 1 easy, 2 normal, 3 hard; the settings list cycles 1, 2, 3, 1, and the value picks which
   * per-level score table is copied.
   */
  static int level = 1;
  /**
   * 1 loads cubics1.png and shows "Arrow", 2 loads cubics2.png and shows "Triangle"; unlike the
   * other settings it is not written to the record store.
   */
  static int brickType = 1;
  /**
   * vibration, sound and light each hold 0 for off and 1 for on, and each is saved as a single
   * byte.
   */
  static int vibration = 1;
  static int sound = 1;
  static int light = 1;
  static List myScreen = null;
  static Form HighScore = null;
  static List HighScoreSelect = null;
  static Form Login = null;
  static Form About = null;
  static TextField LoginTextField = null;
  static String PlayerName;
  static List SelectLogin = null;
  /**
   * Number of player names in SelectLogin, not counting "Add new name" at index 0, so name j sits
   * at list position j+1; it is stored as one byte in the record header.
   */
  static byte SelectLoginNum;
  static List inGameMenu;
  static PlayField playField = null;
  static Image CubicImage = null; //pic source for bricks
  static Image FontImage = null; //pic source for Text messages
  static Image ExplosionImage = null; //pic source for Explosion animation
  static Image BackgroundImage = null; //pic source for Background (Playfield)
  static Image GameOverImage = null; //pic for GameOver text
  static Image Icon1 = null; //pic source for icons on List (Select brick type)
  static Image Icon2 = null; //pic source for icons on List (Select brick type)
  static Form Help = null;
  static List options = null;
  static List settings = null;
  static Display myDisplay = null;
  static IncubatorCanvas myCanvas = null;
  static GameFX gameFx = null;
  private AnimationThread animationThread;
  static Object repaintLock = new Object();//for synchronising threads
  private boolean done = false;
  /**
   * GameOver sets this to 100 when the game ends from the pause menu and to 0 otherwise; startup
   * also resets it to 0.
   */
  public static int frame = 0;
  /**
   * Values assigned here: 3 at start, 2 once a player is chosen or added, 0 when a game starts, 1
   * after GameOver.
   */
  static int state = 3;
  Command InGameOK;
  Command comBack;
  Command optionsSwitch;
  Command settingsSwitch;
  Command loginAdd;
  Command SelectLoginOK;
  Command SelectLoginDelete;
  /**
   * Reset to "" on every LoadName call, so it holds only the most recently read name.
   */
  static String LoadedName; //set by LoadName
    
  public WelneVex_2() {
    appName = "WelneVex";
  }

  void createAnimationThreads() {
    animationThread = new AnimationThread();
  }
  
  /**
   * GameOver calls this after a score enters the working table, so the new top three reach the
   * current level's table; a level outside 1..3 copies nothing.
   */
  static void copyFromHighScore() { //copy highScore variables to temp highscores of #level
                                    //copying only #1, #2, #3
    if(level == 1) {
      highScore1[1] = highScore[1];
      highScore1[2] = highScore[2];      
      highScore1[3] = highScore[3];
      highScorePlayer1[1] = highScorePlayer[1];
      highScorePlayer1[2] = highScorePlayer[2];
      highScorePlayer1[3] = highScorePlayer[3];
    }
    if(level == 2) {
      highScore2[1] = highScore[1];
      highScore2[2] = highScore[2];
      highScore2[3] = highScore[3];
      highScorePlayer2[1] = highScorePlayer[1];
      highScorePlayer2[2] = highScorePlayer[2];
      highScorePlayer2[3] = highScorePlayer[3];
    }
    if(level == 3) {
      highScore3[1] = highScore[1];
      highScore3[2] = highScore[2];   
      highScore3[3] = highScore[3];
      highScorePlayer3[1] = highScorePlayer[1];
      highScorePlayer3[2] = highScorePlayer[2];
      highScorePlayer3[3] = highScorePlayer[3];
    }
  }

  /**
   * GameOver calls this first, so ranking compares against the current level's scores and not ones
   * left over from another level.
   */
  static void copyToHighScore() { //copy temp highscores from #level to highScore variables
                                  //copying only #1, #2, #3
    if(level == 1) {
      highScore[1] = highScore1[1];
      highScore[2] = highScore1[2];
      highScore[3] = highScore1[3];
      highScorePlayer[1] = highScorePlayer1[1];
      highScorePlayer[2] = highScorePlayer1[2];     
      highScorePlayer[3] = highScorePlayer1[3];
    }
    if(level == 2) {
      highScore[1] = highScore2[1];
      highScore[2] = highScore2[2];    
      highScore[3] = highScore2[3];
      highScorePlayer[1] = highScorePlayer2[1];
      highScorePlayer[2] = highScorePlayer2[2] ; 
      highScorePlayer[3] = highScorePlayer2[3];
    }
    if(level == 3) {
      highScore[1] = highScore3[1];
      highScore[2] = highScore3[2]; 
      highScore[3] = highScore3[3];
      highScorePlayer[1] = highScorePlayer3[1];
      highScorePlayer[2] = highScorePlayer3[2];
      highScorePlayer[3] = highScorePlayer3[3];
    }
  }

  /**
   * select is the HighScoreSelect index: 0 easy, 1 normal, 2 hard. Text goes only into form items
   * 0, 2 and 4; items 1 and 3 are the spacer images added in startRegisteredApp. The three items
   * are cleared first so that a level with fewer scores shows no stale lines. A zero score hides
   * its line, and a zero top score shows "No High scores". For example, highScore2 holding 500, 0,
   * 0 with select 1 shows one line "name 500" and two blanks.
   */
  void setHighScore(int select) {
    HighScore.set(0,new StringItem("",""));
    HighScore.set(2,new StringItem("",""));
    HighScore.set(4,new StringItem("",""));
    if(select == 0) {
      //easy
      if(highScore1[1] != 0) {
	if(highScore1[1] != 0) 
	  HighScore.set(0,new StringItem("",""+highScorePlayer1[1]+" "+highScore1[1]+"\n"));
	if(highScore1[2] != 0) 
	  HighScore.set(2,new StringItem("",""+highScorePlayer1[2]+" "+highScore1[2]+"\n"));
	if(highScore1[3] != 0) 
	  HighScore.set(4,new StringItem("",""+highScorePlayer1[3]+" "+highScore1[3]+"\n"));
      }
      else {
	HighScore.set(0,new StringItem("","  No High scores"));
	HighScore.set(2,new StringItem("",""));
	HighScore.set(4,new StringItem("",""));
      }
      myDisplay.setCurrent(HighScore);
    }    
    if(select == 1) {
      //normal
      if(highScore2[1] != 0) {
	if(highScore2[1] != 0) 
	  HighScore.set(0,new StringItem("",""+highScorePlayer2[1]+" "+highScore2[1]+"\n"));
	if(highScore2[2] != 0) 
	  HighScore.set(2,new StringItem("",""+highScorePlayer2[2]+" "+highScore2[2]+"\n"));
	if(highScore2[3] != 0)
	  HighScore.set(4,new StringItem("",""+highScorePlayer2[3]+" "+highScore2[3]+"\n"));
      }
      else {
	HighScore.set(0,new StringItem("","  No High scores"));
	HighScore.set(2,new StringItem("",""));
	HighScore.set(4,new StringItem("",""));
      }
      myDisplay.setCurrent(HighScore);
    }    
    if(select == 2) {
      //hard
      if(highScore3[1] != 0) {
	if(highScore3[1] != 0) 
	  HighScore.set(0,new StringItem("",""+highScorePlayer3[1]+" "+highScore3[1]+"\n"));
	if(highScore3[2] != 0) 
	  HighScore.set(2,new StringItem("",""+highScorePlayer3[2]+" "+highScore3[2]+"\n"));
	if(highScore3[3] != 0) 
	  HighScore.set(4,new StringItem("",""+highScorePlayer3[3]+" "+highScore3[3]+"\n"));
      }
      else {
	HighScore.set(0,new StringItem("","  No High scores"));
	HighScore.set(2,new StringItem("",""));
	HighScore.set(4,new StringItem("",""));
      }
      myDisplay.setCurrent(HighScore);
    }
  }
  
  /**
   * Inserts the final score into the working top three, shifting lower entries down. Example: the
   * table holds 900, 400, 100 and the score is 500; it does not beat 900 but beats 400, so 400
   * moves to third, 500 becomes second and 100 is dropped. A score equal to an entry does not beat
   * it, and a score no higher than third changes nothing. copyFromHighScore then stores the result
   * for the current level.
   */
  static void GameOver() {
    int Score;
    copyToHighScore();
    // isPause is true when this is reached through the pause menu's "Quit to menu" entry.
    if (isPause) {
      frame = 100;
    }
    else  {
      frame = 0;
    }
    gameFx.playSound(1);
    isInGame = false;
    isPause = false;
    state = 1;
    myDisplay.setCurrent(myCanvas);
    // The score is read from PlayField's static score only after the display has switched back to
    // the canvas.
    Score = PlayField.score;
    if(Score > highScore[1]) {
      highScorePlayer[3] = highScorePlayer[2];
      highScorePlayer[2] = highScorePlayer[1];
      highScorePlayer[1] = CurrentPlayer;
      highScore[3] = highScore[2];
      highScore[2] = highScore[1];
      highScore[1] = Score;
      copyFromHighScore();
    }
    else {
      if(Score > highScore[2]) {
	highScore[3] = highScore[2];
	highScore[2] = Score;
	highScorePlayer[3] = highScorePlayer[2];  
	highScorePlayer[2] = CurrentPlayer;
	copyFromHighScore();
      }
      else {
	if(Score > highScore[3]) {
	  highScore[3] = Score;
	  highScorePlayer[3] = CurrentPlayer;
	  copyFromHighScore();
	}
      }
    }  
    
  }
  
  /**
   * Screens are matched in a fixed order: HighScoreSelect, inGameMenu (only during a game),
   * SelectLogin, Login, then Back from any other screen, then settings. Anything not caught by
   * these is treated as a main-menu selection.
   */
  public final void commandAction(Command cr, Displayable dr) {
    if(dr == HighScoreSelect) {
      // Any command here, Back included, first fills and shows the HighScore form for the
      // highlighted level; Back then replaces it with the main menu.
      setHighScore(HighScoreSelect.getSelectedIndex());
      if(cr == comBack)
	myDisplay.setCurrent(myScreen);
      return;
    }
    //----
    int ScreenIndex;
    if((dr == inGameMenu) && isInGame) {
      // Set before the index is read so that Back from Help returns to this menu; only Resume
      // clears it, and Quit clears it through GameOver.
      isPause = true;
      ScreenIndex = inGameMenu.getSelectedIndex();
      if(ScreenIndex == 0) {
	myDisplay.setCurrent(myCanvas);
	isPause = false;
      }
      if(ScreenIndex == 1) 
	myDisplay.setCurrent(Help);
      if(ScreenIndex == 2)
	GameOver();
      return;
    }
    //----
    if(dr == SelectLogin) {
      if(cr == SelectLoginDelete) {
	int select;
	select = SelectLogin.getSelectedIndex();
	// Index 0 is "Add new name" and cannot be deleted; the count is lowered so that saving walks
	// exactly the remaining names.
	if(select != 0) {
	  SelectLogin.delete(select);
	  SelectLoginNum--;
	}
	return;
      }
      // Because of the "|| true", every command other than Delete is handled here: index 0 opens
      // the Login form, any other index makes that name the current player.
      if((cr == SelectLoginOK) || true) {
	int select;
	select = SelectLogin.getSelectedIndex();
	if(select == 0)
	  myDisplay.setCurrent(Login);
	else {
	  PlayerName = SelectLogin.getString(select);
	  // The list position equals the name's number, because position 0 holds the add entry.
	  CurrentPlayerNum = select;
	  CurrentPlayer = SelectLogin.getString(select);
	  myDisplay.setCurrent(myScreen);
	  state = 2;
	}
      }
      return;
    }
    //----
    if(dr == Login) {
      // A name is added only when the text field's caret is not at the start; otherwise the form
      // stays up. The new name goes to the end of SelectLogin, so the incremented count equals its
      // list position.
      if((cr == loginAdd) && (LoginTextField.getCaretPosition() != 0)) {
	state = 2;
	myDisplay.setCurrent(myScreen);
	PlayerName = LoginTextField.getString();
	SelectLogin.append(PlayerName,null);
	SelectLoginNum++;
	CurrentPlayerNum = SelectLoginNum;
	CurrentPlayer = LoginTextField.getString();
	return;
      }      
      return;
    }
    //----
    if(cr == comBack) {
      // Back from the HighScore form returns to the level list rather than the main menu.
      if(dr == HighScore) {
	super.display.setCurrent(HighScoreSelect);
	return;
      }
      // Applies the light setting each time Back is handled: brightness 100 when on, 0 when off.
      if (light == 1)
	DeviceControl.setLights(0, 100);
      else
	DeviceControl.setLights(0, 0);
      if(!isPause) 
        myDisplay.setCurrent(myScreen);
      else 
        myDisplay.setCurrent(inGameMenu);
      return;
    }
    //----
    if(dr == settings) {
      // Each selection changes one setting, then the level and brick labels are rewritten from the
      // fields. Example: level 3 with index 0 becomes 4, wraps to 1, and item 0 reads "Level
      // easy". The cursor is put back on the same item afterwards.
      ScreenIndex = settings.getSelectedIndex();
      if(ScreenIndex == 0) {
	level++;
	if(level == 4)
	  level = 1;
      }
      if(ScreenIndex == 1) {
	if(brickType == 1)
	  brickType = 2;
	else
	  brickType = 1;
      }
      if(ScreenIndex == 2) {
	// Sound, light and vibration each toggle between 0 and 1 and relabel only their own entry.
	if(sound == 0) {
	  sound = 1;
	  settings.set(2, "Sound on", null);
	}
	else {
	  sound = 0;
	  settings.set(2, "Sound off", null);
	}
      }
      if(ScreenIndex == 3) {
	if(light == 0) {
	  light = 1;
	  settings.set(3, "Light on", null);
	}
	else {
	  light = 0;
	  settings.set(3, "Light off", null);
	}
      }
      if(ScreenIndex == 4) {
	if(vibration == 0) {
	  vibration = 1;
	  settings.set(4, "Vibration on", null);
	}
	else {
	  vibration = 0;
	  settings.set(4, "Vibration off", null);
	}
      }
      if(level == 1)
	settings.set(0, "Level  easy", null);
      else if(level == 2)
	settings.set(0, "Level  normal", null);
      else if(level == 3)
	settings.set(0, "Level  hard", null);
      if(brickType == 1)
	settings.set(1, "Arrow", Icon1);
      else
	settings.set(1, "Triangle", Icon2);
      settings.setSelectedIndex(ScreenIndex,true);
      return;
    }
    // Main-menu indices follow the append order in startRegisteredApp: New game, High scores,
    // Instructions, Settings, About, Exit.
    ScreenIndex = myScreen.getSelectedIndex();
    switch (ScreenIndex) {
      case 0 :
	// Settings are saved before a game starts. The old brick image is dropped and memory collected
	// before the play field is created and initialised; the image is then reloaded by brickType,
	// and a failed load leaves CubicImage null.
	getSettings(false);
	isInGame = true;
	CubicImage=null;
	System.gc();
	if(playField == null) 
	  playField = new PlayField();
	playField.initPlayfield();
	System.gc();
	if (brickType == 1) {
	  try {
	    CubicImage = Image.createImage("/WelneVex/cubics1.png");
	  } catch (Throwable ex) {
	  }
	} else {
	  try {
	    CubicImage = Image.createImage("/WelneVex/cubics2.png");
	  } catch (Throwable ex) {
	  }
	}
	System.gc();
        state = 0;
	myCanvas.repaint(0,0,176,208);
        myDisplay.setCurrent(myCanvas);	
	break;
      case 1 :
	myDisplay.setCurrent(HighScoreSelect);
	break;
      case 2 :
	myDisplay.setCurrent(Help);
	break;
      case 3 :
	//----Settings
	
	settings = new List("Settings",3);
	if(level == 1)
	  settings.append("Level  easy", null);
	else if(level == 2)
	  settings.append("Level  normal", null);
	else if(level == 3)
	  settings.append("Level  hard", null);
	if(brickType == 1)
	  settings.append("Arrow", Icon1);
	else
	  settings.append("Triangle", Icon2);
	if(sound == 0)
	  settings.append("Sound off", null);
	else
	  settings.append("Sound on", null);
	if(light == 0)
	  settings.append("Light off", null);
	else
	  settings.append("Light on", null);
	if(vibration == 0)
	  settings.append("Vibration off", null);
	else
	  settings.append("Vibration on", null);
        settings.addCommand(settingsSwitch);
        settings.addCommand(comBack);
        settings.setCommandListener(this);
	myDisplay.setCurrent(settings);
	break;
      case 4 :
	myDisplay.setCurrent(About);
	break;
      case 5 :
	// Settings, names and scores are saved before the application is destroyed.
	getSettings(false);
	Exit();
	break;
      default:
	break;
    }
  }
  
  /**
   * Calls destroyRegisteredApp and then destroyApp; any exception from either is ignored.
   */
  void Exit() {
    try {
      destroyRegisteredApp(true);
      destroyApp(true);
    } catch (Exception e) {
    }  
  }

  /**
   * Loads the images, each failure leaving that image null, then creates the display, canvas,
   * sound and screens. getSettings(true) must run after SelectLogin exists, because loading
   * appends the saved player names to it.
   */
  protected void startRegisteredApp() {
    System.gc();
 
    try {
      GameOverImage = Image.createImage("/WelneVex/gamover128.png");
    } catch (Exception e) {
    }
    
    try {
      Icon1 = Image.createImage("/WelneVex/type1.png");
    } catch (Exception e) {
    }
    
    try {
      Icon2 = Image.createImage("/WelneVex/type2.png");
    } catch (Exception e) {
    }

    try {
      ExplosionImage = Image.createImage("/WelneVex/expl.png");
    } catch (Exception e) {
    }

    try {
      CubicImage = Image.createImage("/WelneVex/cubics1.png");
    } catch (Exception e) {
    }

    try {
      BackgroundImage = Image.createImage("/WelneVex/bg_128.png");
    } catch (Exception e) {
    }

    try {
      FontImage = Image.createImage("/WelneVex/font.png");
    } catch (Exception e) {
    }

    myDisplay = Display.getDisplay(this);
    myCanvas = new IncubatorCanvas();
    myCanvas.setMain(this);
    gameFx = new GameFX();
    myDisplay.setCurrent(myCanvas);
    myScreen = new List("WelneVex", 3);
    //----
    comBack = new Command("Back", Command.BACK, 1);
    optionsSwitch = new Command("Select", Command.OK, 1);
    settingsSwitch = new Command("Select", Command.OK, 1);
    HighScoreSelect = new List("High scores",3);
    HighScoreSelect.append("Easy", null);
    HighScoreSelect.append("Normal", null);
    HighScoreSelect.append("Hard", null);
    HighScoreSelect.addCommand(comBack);
    HighScoreSelect.setCommandListener(this);
    createAnimationThreads();
    myCanvas.repaint(0,0,176,208);
    //----
    Help = new Form("Instructions");
    Help.append("Welcome to the WelneVex virtual arena, where players from across the known universe compete for the highest score.\n");
    Help.append("The arena consists of a 7 x 7 playing field filled with a random assortment of colored blocks, known as Ions.");
    Help.append("Each Ion contains an arrow showing the direction in which it can be moved.");
    Help.append("Moving Ions next to other Ions of the same color creates an antimatter reaction, causing the Ions to explode and awarding you points.");
    Help.append("Chain reactions award even greater points.");
    Help.append("To move an Ion, first highlight it with the spinning cursor. ");
    Help.append("Navigate the cursor up, left, right, or down by using the scroll keys, or the <2>, <4>, <6>, and <8> keys.");
    Help.append("Navigate the cursor diagonally with the <1>, <3>, <7>, and <9> keys.");
    Help.append("Once an Ion is highlighted, press the Talk Key or the <5> key to move the Ion in the direction of its arrow.");
    Help.append("Ions can be moved out of the arena if desired.");
    Help.append("Your enemy is not time, but chaos. Each time you move an Ion, new Ions randomly appear elsewhere in the arena.");
    Help.append("On the Easy level, Ions of the same color will explode when making vertical, horizontal, or diagonal contact.");
    Help.append("On the Normal level, only when making vertical or horizontal contact. On the Hard level, well...");
    Help.addCommand(comBack);
    Help.setCommandListener(this);
    //----
    About = new Form("About");
    String s = "         WelneVex" + '\u2122' + '\n' + '\n';
    About.append(s);
    About.append("        version 1.0.6\n");
    About.append(" Copyright (C) 2003\n  Example Works\n\n");
    About.append("      Developed by\n   Example Works\n                 and\n         Sample Soft Co.\n");
    About.addCommand(comBack);
    About.setCommandListener(this);
    //----
    HighScore = new Form("High scores");
    // Item layout: text at 0, 2 and 4, spacer images at 1 and 3; setHighScore writes to these
    // positions.
    HighScore.append(new StringItem(null, ""));
    try {HighScore.append(new ImageItem("", Image.createImage("/WelneVex/empty.png"), 514, ""));} catch (Exception e) {}
    HighScore.append(new StringItem("",""));
    try {HighScore.append(new ImageItem("", Image.createImage("/WelneVex/empty.png"), 514, ""));} catch (Exception e) {}
    HighScore.append(new StringItem("",""));
    HighScore.addCommand(comBack);
    HighScore.setCommandListener(this);
    //----
    myScreen.append("New game", null);
    myScreen.append("High scores", null);
    myScreen.append("Instructions", null);
    myScreen.append("Settings", null);
    myScreen.append("About", null);
    myScreen.append("Exit", null);
    myScreen.addCommand(new Command("OK", Command.ITEM, 1));
    myScreen.setCommandListener(this);
    myDisplay.setCurrent(myCanvas);
    //----
    Login = new Form("Add name");
    // Names are limited to 12 characters, which matches the 13 bytes per name that saving
    // reserves.
    LoginTextField  = new TextField("Name:", "", 12, TextField.ANY);
    Login.append(LoginTextField);
    loginAdd = new Command("Select", Command.CANCEL, 1);
    Login.addCommand(loginAdd);
    Login.setCommandListener(this);
    //----
    inGameMenu = new List("Paused",3);
    inGameMenu.append("Resume", null);
    inGameMenu.append("Instructions", null);
    InGameOK = new Command("OK", Command.ITEM, 1);
    inGameMenu.addCommand(InGameOK);
    inGameMenu.append("Quit to menu", null);
    inGameMenu.setCommandListener(this);
    //----
    SelectLogin = new List("Select name",3);
    SelectLoginOK = new Command("Select", Command.OK, 0);
    SelectLoginDelete = new Command("Delete", Command.CANCEL, 2);
    SelectLogin.addCommand(SelectLoginOK);
    SelectLogin.addCommand(SelectLoginDelete);
    SelectLogin.setCommandListener(this);
    SelectLogin.append("Add new name", null);
    SelectLoginNum = 0;
    //----
    getSettings(true);
    //----
    options = new List("Options",2);
    options.append("Sound", null);
    options.addCommand(comBack);
    options.setCommandListener(this);
    // Plays sound 0 once all screens exist; GameOver plays sound 1.
    gameFx.playSound(0);
    frame = 0;
    }
  
  protected void pauseRegisteredApp() {
  }

  /**
   * Saves settings through getSettings(false) after notifyDestroyed.
   */
  protected void destroyRegisteredApp(boolean unconditional) throws
      MIDletStateChangeException {
    notifyDestroyed();
    getSettings(false);
    System.gc();
  }
  /**
   * Maps a signed byte to 0..255, e.g. -16 gives 240.
   */
  private int ubyteToInt(byte b) {
    if(b<0)
      return 256 + b;
    else
      return b;
  }

  /**
   * Keeps the low 8 bits, so each name char is saved as one byte and read back by LoadName as a
   * char from 0 to 255.
   */
  private byte IntToByte1(int x) {  //low byte
    return((byte)(x & 255));
  }
  
  private byte IntToByte2(int x) { //second byte
    return((byte)((x>>8) & 255));
  }

  /**
   * Writes a length byte and then one byte per char, and returns the offset just past the name;
   * null is saved as an empty name of length 0. Example: "Ann" at offset 40 writes 3, 'A', 'n',
   * 'n' into 40..43 and returns 44.
   */
  protected int storeName(byte[] data, String name, int offset) {
    int i;
    if (name == null) name = "";
    data[offset] = (byte)name.length();
    offset++;
    for(i=0;i<name.length();i++) {
      data[offset] = IntToByte1(name.charAt(i));
      offset++;
    }
    return offset;
  }

  /**
   * Reads what storeName wrote: a length byte, then that many chars into LoadedName, returning the
   * offset after them, e.g. 44 for "Ann" at 40.
   */
  protected int LoadName(byte[] data, int offset) {
    int i, length;
    LoadedName = "";
    length = data[offset];
    offset++;
    for(i=0;i<length;i++) {
      LoadedName += ((char)ubyteToInt(data[offset]));
      offset++;
    }
    return offset;
  }

  /**
   * Record 1 layout: byte 0 sound, 1 vibration, 2 light, 3 level, 4 name count; then the login
   * names, then nine high-score names (ranks 1 to 3 of level 1, then levels 2 and 3), then nine
   * three-byte scores in the same order. Load and save must keep this order.
   */
  protected void getSettings(boolean load) {
    RecordStore rs = null;
    try {
      // true creates the store on first use. Any exception in this method is swallowed, so a failed
      // load keeps the values already in the fields.
      rs = RecordStore.openRecordStore("AB7210",true);
      if(load) {
		// An empty store gets the defaults: all scores 0 and a "No High scores" top name for the
		// working table and for each level.
		if (rs.getNumRecords() != 0) {
          byte[] abc = new byte[rs.getRecordSize(1)];
          int i, j, offset, pos;
          rs.getRecord(1, abc, 0);
          // Bytes are read back signed; the stored values 0 to 3 are unchanged by that.
          sound = abc[0];
          vibration = abc[1];
          light = abc[2];
          level = abc[3];    
          pos = abc[4];
          offset = 5;
//----loading names of players
          for(j=0;j<pos;j++) {
            offset = LoadName(abc, offset);
            SelectLogin.append(LoadedName, null);
            SelectLoginNum++;
          }
          offset = LoadName(abc, offset);
          highScorePlayer1[1] = LoadedName;
          offset = LoadName(abc, offset);
          highScorePlayer1[2] = LoadedName;
          offset = LoadName(abc, offset);
          highScorePlayer1[3] = LoadedName;
          offset = LoadName(abc, offset);
          highScorePlayer2[1] = LoadedName;
          offset = LoadName(abc, offset);
          highScorePlayer2[2] = LoadedName;
          offset = LoadName(abc, offset);
          highScorePlayer2[3] = LoadedName;
          offset = LoadName(abc, offset);
          highScorePlayer3[1] = LoadedName;
          offset = LoadName(abc, offset);
          highScorePlayer3[2] = LoadedName;
          offset = LoadName(abc, offset);
          highScorePlayer3[3] = LoadedName;
          // Each score is three bytes, lowest first, read unsigned. For example, bytes 0x70, 0x11,
          // 0x01 give 112 + 17*256 + 1*65536 = 70000. The largest value that can be held is
          // 16777215.
//----
            i = offset;
//----
//            highScore1
            highScore1[1] =  ubyteToInt(abc[i])+ubyteToInt(abc[i+1])*256  //loading score A
                          +ubyteToInt(abc[i+2])*256*256;
            i += 3;
            highScore1[2] =  ubyteToInt(abc[i])+ubyteToInt(abc[i+1])*256  //loading score B
                          +ubyteToInt(abc[i+2])*256*256;
            i += 3;
            highScore1[3] =  ubyteToInt(abc[i])+ubyteToInt(abc[i+1])*256  //loading score C
                          +ubyteToInt(abc[i+2])*256*256;
            i += 3;
//----
//            highScore2
            highScore2[1] =  ubyteToInt(abc[i])+ubyteToInt(abc[i+1])*256  //loading score A
                          +ubyteToInt(abc[i+2])*256*256;
            i += 3;
            highScore2[2] =  ubyteToInt(abc[i])+ubyteToInt(abc[i+1])*256  //loading score B
                          +ubyteToInt(abc[i+2])*256*256;
            i += 3;
            highScore2[3] =  ubyteToInt(abc[i])+ubyteToInt(abc[i+1])*256  //loading score C
                          +ubyteToInt(abc[i+2])*256*256;
            i += 3;
//----
//            highScore3
            highScore3[1] =  ubyteToInt(abc[i])+ubyteToInt(abc[i+1])*256  //loading score A
                          +ubyteToInt(abc[i+2])*256*256;
            i += 3;
            highScore3[2] =  ubyteToInt(abc[i])+ubyteToInt(abc[i+1])*256  //loading score B
                          +ubyteToInt(abc[i+2])*256*256;
            i += 3;
            highScore3[3] =  ubyteToInt(abc[i])+ubyteToInt(abc[i+1])*256  //loading score C
                          +ubyteToInt(abc[i+2])*256*256;
            i += 3;
//----
          abc = null;
		} 
		else {

          //first time. No records
          highScorePlayer[1] = "No High scores";
          highScorePlayer[2] = "";
          highScorePlayer[3] = "";
          highScorePlayer1[1] = "No High scores";
          highScorePlayer1[2] = "";
          highScorePlayer1[3] = "";
          highScorePlayer2[1] = "No High scores";
          highScorePlayer2[2] = "";
          highScorePlayer2[3] = "";
          highScorePlayer3[1] = "No High scores";
          highScorePlayer3[2] = "";
          highScorePlayer3[3] = "";
          highScore[1] = 0x00000000;
          highScore[2] = 0x00000000;
          highScore[3] = 0x00000000;
          highScore1[1] = 0x00000000;
          highScore1[2] = 0x00000000;
          highScore1[3] = 0x00000000;
          highScore2[1] = 0x00000000;
          highScore2[2] = 0x00000000;
          highScore2[3] = 0x00000000;
          highScore3[1] = 0x00000000;
          highScore3[2] = 0x00000000;
          highScore3[3] = 0x00000000;
		}
	  }
	  else {
        // save settings
        // A login name takes at most 13 bytes (12 chars); the header, the nine high-score names
        // and the scores take less than 256.
        byte[] abc = new byte[256 + 13 * SelectLoginNum];
        int i, j, offset;
        String valname;
        for(i=0;i<256;i++)
          abc[i] = 0;
        //----
        abc[0] = (byte) sound;
        abc[1] = (byte) vibration;
        abc[2] = (byte) light;
        abc[3] = (byte) level;
        //----
        abc[4] = SelectLoginNum;
        //----SAVING Player names
        offset=5;
        // Names come from list positions 1 to SelectLoginNum, written in the same
        // length-then-bytes form as storeName.
        for(j=0;j<SelectLoginNum;j++) {
          valname = SelectLogin.getString(j+1);
          abc[offset] = (byte)valname.length();
          offset++;
          for(i=0;i<valname.length();i++) {
            abc[offset] = IntToByte1(valname.charAt(i));
            offset++;
          }
        }
        // High-score names follow the login names in the order that load expects.
        offset = storeName(abc,highScorePlayer1[1], offset);
        offset = storeName(abc,highScorePlayer1[2], offset);
        offset = storeName(abc,highScorePlayer1[3], offset);
        offset = storeName(abc,highScorePlayer2[1], offset);
        offset = storeName(abc,highScorePlayer2[2], offset);
        offset = storeName(abc,highScorePlayer2[3], offset);
        offset = storeName(abc,highScorePlayer3[1], offset);
        offset = storeName(abc,highScorePlayer3[2], offset);
        offset = storeName(abc,highScorePlayer3[3], offset);
        
//----SAVING highscores
//            highScore1
            i = offset;
//----
            abc[i+0] = (byte) (highScore1[1] >> 0 & 0xFF); //score A
            // Each score is written as its low three bytes, lowest first, matching the load; 1000
            // becomes 0xE8, 0x03, 0x00, and a value above 16777215 loses its higher bits.
            abc[i+1] = (byte) (highScore1[1] >> 8 & 0xFF);
            abc[i+2] = (byte) (highScore1[1] >>16 & 0xFF);
            i += 3;
            abc[i+0] = (byte) (highScore1[2] >> 0 & 0xFF); //score B
            abc[i+1] = (byte) (highScore1[2] >> 8 & 0xFF);
            abc[i+2] = (byte) (highScore1[2] >>16 & 0xFF);
            i += 3;
            abc[i+0] = (byte) (highScore1[3] >> 0 & 0xFF); //score C
            abc[i+1] = (byte) (highScore1[3] >> 8 & 0xFF);
            abc[i+2] = (byte) (highScore1[3] >>16 & 0xFF);
            i += 3;
//----
//            highScore2
            abc[i+0] = (byte) (highScore2[1] >> 0 & 0xFF); //score A
            abc[i+1] = (byte) (highScore2[1] >> 8 & 0xFF);
            abc[i+2] = (byte) (highScore2[1] >>16 & 0xFF);
            i += 3;
            abc[i+0] = (byte) (highScore2[2] >> 0 & 0xFF); //score B
            abc[i+1] = (byte) (highScore2[2] >> 8 & 0xFF);
            abc[i+2] = (byte) (highScore2[2] >>16 & 0xFF);
            i += 3;
            abc[i+0] = (byte) (highScore2[3] >> 0 & 0xFF); //score C
            abc[i+1] = (byte) (highScore2[3] >> 8 & 0xFF);
            abc[i+2] = (byte) (highScore2[3] >>16 & 0xFF);
            i += 3;
//----
//            highScore3
            abc[i+0] = (byte) (highScore3[1] >> 0 & 0xFF); //score A
            abc[i+1] = (byte) (highScore3[1] >> 8 & 0xFF);
            abc[i+2] = (byte) (highScore3[1] >>16 & 0xFF);
            i += 3;
            abc[i+0] = (byte) (highScore3[2] >> 0 & 0xFF); //score B
            abc[i+1] = (byte) (highScore3[2] >> 8 & 0xFF);
            abc[i+2] = (byte) (highScore3[2] >>16 & 0xFF);
            i += 3;
            abc[i+0] = (byte) (highScore3[3] >> 0 & 0xFF); //score C
            abc[i+1] = (byte) (highScore3[3] >> 8 & 0xFF);
            abc[i+2] = (byte) (highScore3[3] >>16 & 0xFF);
            i += 3;
//----
//----saving
        if (rs.getNumRecords() == 1) {  // Write at recordIndex, data to store, offset in data, data length
          // Only the i bytes in use are written; load reads the record at its own size.
          rs.setRecord(1, abc, 0, i);
        }
        else {  // Add data to record store by appending to current data
          // On the first save the store is empty, so the added record becomes record 1, the one
          // load reads.
          rs.addRecord(abc, 0, i);
        }
        abc = null;
	  }
      System.gc();
    } catch (Exception e) {
    } finally {
      // The store is closed even when load or save failed; if opening failed, rs is null and the
      // close exception is ignored.
      try { rs.closeRecordStore(); } catch (Exception e) {}
    }
  }

}
