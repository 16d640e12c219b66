/*
 * Runs a dating game on a 128 by 128 full-screen canvas, driven by its own thread. The thread
 * calls repaint and serviceRepaints in a loop, and each paint lets the handler for the current
 * screen value read the key flags, then draws that screen and sleeps out the rest of a 40 ms
 * frame. keyPressed and keyReleased only record flags in keyStates; the handlers treat a flag of 1
 * as a press and reset the flags they read. The shared game state is the player's six skills,
 * mood, money, energy time bit, day count and gift stock, plus a twelve-row people table from
 * which attraction is recomputed after changes. loadImages swaps the sprite set in the six images
 * slots whenever a screen needs other graphics, and the state can be written to and read back from
 * a single 134-byte record store entry.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The same object is the canvas and the Runnable of its frame thread, so the input handlers (which
 * run inside paint) and the drawing code share every field directly; only the key callbacks write
 * keyStates from outside paint.
 */
class GameScreen extends FullCanvas implements Runnable
{
	private final static byte PERSON_AFFECTION = 7;
	/**
	 * Width of each people row. The PERSON_* constants index its nine bytes from 0 to 8, and
	 * saveGame and loadSave copy them in that same order to offsets 25 to 33 of each nine-byte
	 * block.
	 */
	private final static byte PERSON_FIELDS = 9;
	private final static boolean DEBUG = false;
	private final static byte GFX_SET_17 = 17;
	private final static byte GIFT_TYPE_2 = 2;
	private final static byte PERSON_CLOTHES = 8;
	private final static byte ACTION_71 = 71;
	private final static byte ACTION_70 = 70;
	private final static byte ACTION_72 = 72;
	private final static byte REACTION_DATE = 2;
	private final static byte GFX_BOY_DIALOG = 21;
	private final static byte GFX_GIRL_DIALOG = 20;
	private final static byte GIFT_TYPE_1 = 1;
	/**
	 * The SCREEN_* values are what screen holds. paint dispatches on them, and SCREEN_EXIT, which
	 * paint has no case for, ends the loop in run.
	 */
	private final static byte SCREEN_SHOP = 8;
	private final static byte SCREEN_BUDGET = 7;
	private final static byte SCREEN_ACTION = 10;
	private final static byte SCREEN_TALK = 4;
	private final static byte SCREEN_GIFT = 9;
	private final static byte SCREEN_END = 5;
	private final static byte SCREEN_EXIT = 6;
	private final static byte SCREEN_SPLASH = 0;
	private final static byte SCREEN_LOGO = 1;
	private final static byte SCREEN_MENU = 2;
	private final static byte SCREEN_SELECT = 11;
	private final static byte SCREEN_TOWN = 3;
	private final static byte SCREEN_TUTORIAL = 13;
	private final static byte GFX_BOY_ENDING = 25;
	private final static byte GFX_GIRL_ENDING = 22;
	private final static byte PERSON_EYES = 3;
	private final static byte PERSON_HEAD = 1;
	/**
	 * The ATTRACTION_* values are the tier limits chooseResponse compares attraction against. At
	 * most 1500, at most 3500 and at most 5000 pick the greeting tiers, above 5000 a date is
	 * accepted, and 7500 or more makes a proposal succeed.
	 */
	private final static short ATTRACTION_HIGH = 5000;
	private final static byte GIFT_TYPE_3 = 3;
	private final static byte PERSON_GENDER = 0;
	private byte flag;
	private final static byte GFX_SET_12 = 12;
	private final static byte ACTION_21 = 21;
	private final static byte ACTION_20 = 20;
	/**
	 * Number of cursor positions per menuState. Index 0 is the map with eight buildings and
	 * indices 1 to 8 are the buildings, where the last position is the way back; so building 7
	 * offers actions 70 to 72, and position 3 returns to the map.
	 */
	private final static byte[] choiceCounts =
	{
	    8, 3, 3, 3, 3, 3, 3, 4, 4
	};
	private final static byte MENU_BUILDING_7 = 7;
	private final static byte MENU_MAP = 0;
	private final static byte MENU_BUILDING_2 = 2;
	private final static byte MENU_BUILDING_1 = 1;
	private final static byte MENU_BUILDING_3 = 3;
	private final static byte MENU_BUILDING_6 = 6;
	private final static byte MENU_BUILDING_4 = 4;
	private final static byte MENU_BUILDING_5 = 5;
	private final static byte MENU_BUILDING_8 = 8;
	private final static byte PERSON_HAIR = 2;
	private final static byte GFX_SET_11 = 11;
	private final static byte ACTION_11 = 11;
	private final static byte ACTION_10 = 10;
	private final static short ATTRACTION_LOW = 1500;
	private final static short ATTRACTION_MAX = 7500;
	// -- Indices into keyStates
	final static byte KEY_DOWN = 3;
	final static byte KEY_LEFT = 4;
	final static byte KEY_NUM0 = 6;
	final static byte KEY_NUM1 = 7;
	final static byte KEY_NUM2 = 8;
	final static byte KEY_NUM3 = 9;
	final static byte KEY_NUM4 = 10;
	final static byte KEY_NUM5 = 11;
	final static byte KEY_NUM6 = 12;
	final static byte KEY_NUM7 = 13;
	final static byte KEY_NUM8 = 14;
	final static byte KEY_NUM9 = 15;
	final static byte KEY_FIRE = 18;
	final static byte KEY_POUND = 17;
	final static byte KEY_RIGHT = 5;
	final static byte KEY_SOFT_LEFT = 0;
	final static byte KEY_SOFT_RIGHT = 1;
	final static byte KEY_STAR = 16;
	final static byte KEY_UP = 2;
	// -- Device key codes
	private final static byte KEYCODE_DOWN = -2;
	private final static byte KEYCODE_LEFT = -3;
	private final static byte KEYCODE_FIRE = -5;
	private final static byte KEYCODE_RIGHT = -4;
	private final static byte KEYCODE_SOFT_LEFT = -6;
	private final static byte KEYCODE_SOFT_RIGHT = -7;
	private final static byte KEYCODE_UP = -1;
	private final static byte GFX_SET_13 = 13;
	private final static byte ACTION_31 = 31;
	private final static byte ACTION_30 = 30;
	private final static byte PERSON_WANTED_GIFT = 6;
	private final static byte GFX_SET_16 = 16;
	private final static byte GFX_MAP = 23;
	private final static byte GENDER_MALE = 1;
	private final static byte GFX_MENU = 1;
	private final static byte ACTION_61 = 61;
	private final static byte ACTION_60 = 60;
	private final static byte GENDER_FEMALE = 0;
	private final static byte SUBMENU_ABOUT = 2;
	private final static byte SUBMENU_HELP = 1;
	private final static byte SUBMENU_MAIN = 0;
	private final static byte PERSON_NAME = 4;
	private final static byte PERSON_COUNT = 12;
	private final static short ATTRACTION_MEDIUM = 3500;
	private final static byte GFX_GIRL_SELECT = 19;
	private final static byte GFX_BOY_SELECT = 24;
	private final static byte REACTION_GREETING = 4;
	private final static byte GFX_SET_14 = 14;
	private final static byte REACTION_GIFT = 1;
	private final static byte ACTION_40 = 40;
	private final static byte ACTION_41 = 41;
	/**
	 * Save record length: 25 bytes of player state (three points; six skills, money and energy at
	 * two bytes each; mood; day; four gift counts), then 12 people of 9 bytes each up to offset
	 * 132, then selectedPerson at 133, giving 134.
	 */
	private final static int RECORD_SIZE = 134;
	private final static byte GFX_SET_15 = 15;
	private final static byte ACTION_50 = 50;
	private final static byte ACTION_51 = 51;
	private final static short SCREEN_WIDTH = 128;
	private final static short SCREEN_HEIGHT = 128;
	/**
	 * The DIALOG_* values go in dialogType and select what drawDialogOverlay paints over the town;
	 * 0 means no overlay.
	 */
	private final static byte DIALOG_HELP = 3;
	private final static byte DIALOG_STATS = 1;
	private final static byte DIALOG_NO_MONEY = 4;
	private final static byte DIALOG_LOCKED = 2;
	private final static byte DIALOG_RESULT = 8;
	private final static byte DIALOG_EXHAUSTED = 16;
	private byte blinkStep;
	private final static byte REACTION_TALK = 0;
	private final static byte PERSON_TRAITS = 5;
	private final static byte GIFT_TYPE_0 = 0;
	private final static byte GFX_SET_18 = 18;
	private final static byte ACTION_81 = 81;
	private final static byte ACTION_82 = 82;
	private final static byte ACTION_80 = 80;
	/**
	 * People 0 to 5 are gender 0 and 6 to 11 are gender 1, because generatePeople sets the gender
	 * to i/6. This split decides which sprite set, girl or boy parts, is loaded for the selected
	 * person.
	 */
	private final static int PERSONS_PER_GENDER = 6;
	private final static byte GFX_SET_2 = 2;
	private final static byte GFX_SET_3 = 3;
	private final static byte GFX_SET_4 = 4;
	private final static byte GFX_SET_5 = 5;
	private final static byte GFX_SET_6 = 6;
	private final static byte GFX_SET_7 = 7;
	private final static byte GFX_SET_8 = 8;
	private final static byte GFX_SET_9 = 9;
	private final static byte GFX_SET_10 = 10;
	private final static byte REACTION_PROPOSE = 3;
	public final static byte ORIGIN_X = 0;
	public final static byte ORIGIN_Y = 0;
	/**
	 * The six skillA to skillF values are kept in 0 to 10000 by clampStats. Each pair (A+B, C+D,
	 * E+F) feeds one weighted term of attraction, and drawComparison shows them divided by 100.
	 */
	private short skillB;
	private long startTime;
	/**
	 * Twelve rows of nine bytes, indexed by the PERSON_* constants. It is null until
	 * generatePeople or a successful loadSave, and saveGame writes nothing while it is null.
	 */
	private byte people[][];
	private short skillE;
	/**
	 * Per-person score that recalcPeopleScores derives from the skills, traits and affection.
	 * chooseResponse reads it, so it has to be recalculated after any of those change.
	 */
	private int attraction[];
	private byte selectedPerson;
	private short lastResult;
	private byte cursor;
	/**
	 * Days passed since the start. Sleeping (action 10) adds one, drawDateTag turns it into a
	 * calendar day, and paint ends the game once it reaches 31.
	 */
	private byte dayCounter;
	/**
	 * The three budget points A, B and C are set on the budget screen, each 0 to 10 with 20 to
	 * spend in total. They scale every skill change in applyAction and handleActionInput.
	 */
	private byte pointsC;
	private short skillD;
	private byte menuState;
	/**
	 * Six sprite slots whose meaning depends on the set loadImages last filled. Draw code must
	 * match the slot layout of the set the current screen loaded.
	 */
	public Image2 images[];
	private byte pointsB;
	private byte giftCounts[];
	/**
	 * One flag per KEY_* index: 1 after a press, -1 after a release, and 0 once a handler has
	 * consumed it. The handlers test only for 1, so -1 and 0 both read as not pressed.
	 */
	private byte keyStates[]=
	                         {
	                             0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	                             0, 0, 0, 0, 0, 0, 0, 0, 0
	                         };
	private short skillC;
	/**
	 * Set by run just before each repaint, so paint can sleep out the remainder of a 40 ms frame.
	 */
	private long frameStart;
	private byte subMenu;
	private byte screen;
	private short money;
	/**
	 * Guards paint against re-entry; a paint that starts while another is running returns at once.
	 */
	private boolean painting;
	private byte pointsA;
	private Random random;
	/**
	 * Frames left to show the current dialogType. drawDialogOverlay counts it down only while
	 * inDialog is false, and the start menu reuses it as a 30-frame countdown for its load-failure
	 * panel.
	 */
	private byte dialogTimer;
	private byte dialogType;
	private byte actionTimer;
	/**
	 * Vertical bob of the selected main menu line. drawMainMenu moves it by blinkStep each frame
	 * and reverses the step once its magnitude passes 1, so it swings 0, 1, 2, 1, 0, -1, -2 and
	 * back.
	 */
	private int blinkOffset;
	private short skillF;
	private byte mood;
	private short skillA;
	/**
	 * A single set bit marking the time slot of the day. A new game starts at 1024, each action
	 * that passes time shifts it right once, and 1 means no time is left. Sleeping sets 2048,
	 * which the following shift turns back into 1024.
	 */
	private short energy;
	private short introStep;
	private int introTimer;
	private byte pointsFree;
	game_2 midlet;
	private MultiOutPut textRenderer=null;
	/**
	 * Thirty-six names: entries 0 to 17 serve gender 0 and entries 18 to 35 serve gender 1. A
	 * person's name is personNames[18*gender+PERSON_NAME], with PERSON_NAME in 0 to 17.
	 */
	private static final String personNames[]=
	        {
	            "Anne Sophie", "Catherine", "Priscilla", "Alyx", "Angelina", "Flora", "Carla", "Gabrielle", "Maria", "Nina", "Stella", "Tatiana", "Sandy", "Elodie", "Ruby", "Rachel", "Luna", "Mathilda", "Michael", "Fred", "Jean", "Xavier", "Michal", "Wilhelm", "Anton", "Giovanni", "David", "Julian", "Hien Thuan", "Roberto", "Tommy", "Paul", "Stefan", "Charles", "Vicenzo", "Alan"
	        };
	/**
	 * True while an overlay dialog waits for a key. handleMainInput then routes input only to the
	 * dialog, and drawDialogOverlay holds its timer.
	 */
	private boolean inDialog;
	/**
	 * Snapshot taken just before an action, so drawComparison can show old and new values side by
	 * side.
	 */
	private short prevAffection;
	private short prevSkillB;
	private short prevSkillE;
	private short prevSkillD;
	private short prevSkillC;
	private short prevMoney;
	private short prevSkillF;
	private short prevMood;
	private short prevSkillA;


	// ------------------
	public GameScreen(game_2 midlet)
	{
		startTime=0;
		frameStart=0;
		introStep=0;
		introTimer=0;
		painting=false;
		random=null;
		inDialog=false;
		dialogType=0;
		dialogTimer=0;
		blinkOffset=0;
		blinkStep=1;
		actionTimer=0;
		lastResult=0;
		selectedPerson=0;
		giftCounts=new byte[]{0, 0, 0, 0};
		flag=0;
		screen=SCREEN_SPLASH;
		subMenu=SUBMENU_MAIN;
		menuState=0;
		cursor=0;
		pointsA=0;
		pointsB=0;
		pointsC=0;
		pointsFree=20;
		skillA=0;
		skillB=0;
		skillC=0;
		skillD=0;
		skillE=0;
		skillF=0;
		prevSkillA=0;
		prevSkillB=0;
		prevSkillD=0;
		prevSkillC=0;
		prevSkillF=0;
		prevSkillE=0;
		prevMood=0;
		prevMoney=0;
		prevAffection=0;
		mood=0;
		money=0;
		people=null;
		attraction=null;
		energy=0;
		dayCounter=0;
		this.midlet=midlet;
		initResources();
		// initResources runs first because the thread's first paint already reads images, and
		// later frames read random and startTime.
		new Thread(this).start();
	}


	// ------------------
	public int absValue(int value)
	{
		return value>=0?value:-value;
	}


	// ------------------
	private boolean validateChoice()
	{
		// Builds the action code from the building and the cursor. Building 2 with cursor 1 gives
		// 21, which is the code the checks below and applyAction use.
		byte tmpAction=(byte)(menuState*10+cursor);


		// Make sure player's got enough money and has unlocked it already
		dialogType=0;
		// The last cursor position of a building is the way back, e.g. 7*10+4-1 = 73 in building
		// 7. It reloads the map and resets menuState and cursor, and its true result lets the
		// caller run applyAction with those reset values.
		if(tmpAction==(byte)(menuState*10+choiceCounts[menuState]-1))
		{
			cursor=0;
			loadImages(23);
			menuState=0;
			return true;
		}
		// Later checks overwrite earlier ones, so exhaustion wins over a locked slot, and a locked
		// slot wins over lack of money.
		inDialog=true;
		if(!meetsMoneyRequirement(tmpAction)) dialogType=DIALOG_NO_MONEY;
		if(!isUnlocked(tmpAction)) dialogType=DIALOG_LOCKED;
		// With energy 1 the day's last slot is used up, and only sleeping (10) is allowed.
		if(energy==1&&tmpAction!=10) dialogType=DIALOG_EXHAUSTED;
		// At mood 0 or below, only codes 10, 11, 81 and 40 stay open; every other action is
		// refused with the exhausted panel.
		if(mood<=0&&tmpAction!=10&&tmpAction!=11&&tmpAction!=81&&tmpAction!=40) dialogType=DIALOG_EXHAUSTED;
		if(dialogType==0)
		{
			// Codes 50 and 61 switch to the selection and shop screens instead of changing stats.
			// No result panel is opened for them, so the dialog flag is cleared again.
			if(tmpAction!=50&&tmpAction!=61)
			{
				dialogType=DIALOG_RESULT;
				dialogTimer=1;
				return true;
			}
			inDialog=false;
			return true;
		}
		// A refusal panel stays up, with inDialog true, until handleMainInput sees ok or cancel.
		// Returning false keeps the caller from running the action.
		dialogTimer=1;
		return false;
	}


	// ------------------
	private boolean checkNoConflicts(int personStart)
	{
		// Checks the six people of one gender block pairwise. A shared head, hair and eyes
		// combination, or a shared name, rerolls the second person's fields and returns false at
		// once, so the callers loop until a full pass finds no clash.
		for(int x=personStart; x<personStart+PERSONS_PER_GENDER; x++)
		{
			byte head=people[x][PERSON_HEAD];
			byte hair=people[x][PERSON_HAIR];
			byte eyes=people[x][PERSON_EYES];
			byte name=people[x][PERSON_NAME];
			for(int z=personStart; z<personStart+PERSONS_PER_GENDER; z++)
			{
				if(z!=x)
				{
					if(head==people[z][PERSON_HEAD]&&hair==people[z][PERSON_HAIR]&&eyes==people[z][PERSON_EYES])
					{
						people[z][PERSON_HEAD]=(byte)randomInt(3);
						people[z][PERSON_HAIR]=(byte)randomInt(5);
						people[z][PERSON_EYES]=(byte)randomInt(3);
						return false;
					}
					if(name==people[z][PERSON_NAME])
					{
						people[z][PERSON_NAME]=(byte)randomInt(18);
						return false;
					}
				}
			}
		}
		return true;
	}


	// ------------------
	private void clampStats()
	{
		// Keeps the stats in range after an action. It calls recalcPeopleScores last, so
		// attraction is always derived from the clamped values.
		if(skillA<0) skillA=0;
		if(skillB<0) skillB=0;
		if(skillC<0) skillC=0;
		if(skillD<0) skillD=0;
		if(skillE<0) skillE=0;
		if(skillF<0) skillF=0;
		if(mood<0) mood=0;
		if(money<0) money=0;
		if(skillA>10000) skillA=10000;
		if(skillB>10000) skillB=10000;
		if(skillC>10000) skillC=10000;
		if(skillD>10000) skillD=10000;
		if(skillE>10000) skillE=10000;
		if(skillF>10000) skillF=10000;
		// 16300 is 127*128+44, the largest money whose high byte still fits the two-byte split in
		// saveGame. The skill cap of 10000 splits into 78 and 16.
		if(money>16300) money=16300;
		if(mood>40) mood=40;
		// Affection is a byte, so adding 10 to 120 wraps to -126. Such a negative value is set
		// back to 125 here, and recalcPeopleScores then caps it at 110. Only the selected person
		// is checked.
		if(people[selectedPerson][PERSON_AFFECTION]>125||people[selectedPerson][PERSON_AFFECTION]<0) people[selectedPerson][PERSON_AFFECTION]=125;
		recalcPeopleScores();
	}


	// ------------------
	private void generatePeople()
	{
		// One of four scenarios presets a fixed look, name and clothes, for person 0 in scenario 0
		// or person 6 in scenarios 1 to 3. The conflict checks run after the presets, so a clash
		// can still reroll either side.
		byte scenario=(byte)randomInt(4);
		people=new byte[PERSON_COUNT][PERSON_FIELDS];
		for(byte i=0; i<PERSON_COUNT; i++)
		{
			// i/6 gives gender 0 for rows 0 to 5 and gender 1 for rows 6 to 11.
			people[i][PERSON_GENDER]=(byte)(i/PERSONS_PER_GENDER);
			people[i][PERSON_HEAD]=(byte)randomInt(3);
			people[i][PERSON_HAIR]=(byte)randomInt(5);
			people[i][PERSON_EYES]=(byte)randomInt(3);
			people[i][PERSON_NAME]=(byte)randomInt(18);
			people[i][PERSON_CLOTHES]=(byte)randomInt(3);
			// pickTraits reads pointsA to pointsC, so the budget must be set before generatePeople
			// runs.
			people[i][PERSON_TRAITS]=pickTraits(i);
			people[i][PERSON_WANTED_GIFT]=(byte)randomInt(4);
			people[i][PERSON_AFFECTION]=0;
		}


		// Preset look for one character, depending on the scenario
		if(scenario==0)
		{
			people[0][PERSON_HEAD]=2;
			people[0][PERSON_HAIR]=2;
			people[0][PERSON_EYES]=0;
			people[0][PERSON_NAME]=0;
			people[0][PERSON_CLOTHES]=0;
		}
		if(scenario==1)
		{
			people[6][PERSON_HEAD]=0;
			people[6][PERSON_HAIR]=2;
			people[6][PERSON_EYES]=1;
			people[6][PERSON_NAME]=2;
			people[6][PERSON_CLOTHES]=0;
		}
		if(scenario==2)
		{
			people[6][PERSON_HEAD]=2;
			people[6][PERSON_HAIR]=4;
			people[6][PERSON_EYES]=0;
			people[6][PERSON_NAME]=1;
			people[6][PERSON_CLOTHES]=2;
		}
		if(scenario==3)
		{
			people[6][PERSON_HEAD]=2;
			people[6][PERSON_HAIR]=5;
			people[6][PERSON_EYES]=1;
			people[6][PERSON_NAME]=0;
			people[6][PERSON_CLOTHES]=1;
		}
		while(!checkNoConflicts(0)) ;
		while(!checkNoConflicts(PERSONS_PER_GENDER)) ;
		// Both gender blocks have been deduplicated above. attraction starts at zero for everyone
		// and is first filled by the recalcPeopleScores call at the end of the first clamped
		// action.
		attraction=new int[PERSON_COUNT];
		dayCounter=0;
		giftCounts=new byte[]{0, 0, 0, 0};
		// New-game values: 50 money, mood 20 out of a maximum of 40, and energy 1024, the first
		// time slot of the day.
		money=50;
		mood=20;
		energy=1024;
		skillA=0;
		skillB=0;
		skillC=0;
		skillD=0;
		skillE=0;
		skillF=0;
	}


	// ------------------
	private byte pickTraits(byte id)
	{
		byte traits;
		// Returns a three-bit trait mask. Bit 4 boosts the A+B term of attraction, bit 2 the C+D
		// term, and bit 1 the E+F term.
		if(id%6!=5)
		{
			// Adding 1 keeps the mask in 1 to 7, never 0. The hint loop in chooseResponse relies
			// on this to find a set bit.
			traits=(byte)(randomInt(7)+1);
		} else
		{
			// The last person of each gender matches the player's weakest points
			int tmpType=pointsA<=pointsB?(pointsA<=pointsC?3:0):0;
			// Persons 5 and 11 get a fixed two-bit mask chosen by the lowest budget point. A=5,
			// B=8, C=7 gives 3; A=8, B=5, C=7 gives 5; only when C is strictly below both A and B
			// does the code fall back to 6. Ties resolve toward A, then B.
			tmpType=tmpType==0?(pointsB<=pointsA?(pointsB<=pointsC?5:0):0):tmpType;
			traits=tmpType==0?6:(byte)tmpType;
		}
		return traits;
	}


	// ------------------
	private void deleteSaveRecord()
	{
		try
		{
			// Drops the whole save store when a game ends. If the store is missing the call
			// throws, and that exception is ignored.
			RecordStore.deleteRecordStore("DatingValRecord");
		} catch(Exception e)
		{
		}
	}


	// ------------------
	private void drawActionArrow(Graphics g)
	{
		// For each building (menuState 1 to 8) and cursor, the x, y and arrow frame to draw. The
		// fourth row is reached only in buildings 7 and 8, which have four choices.
		short[][][] positions =
		{
			{
			    {
			        50, 90, 4
			    }, {
			        105, 30, 6
			    }, {
			        80, 95, 7
			    }, {
			        0, 0, 0
			    }
			}, {
			    {
			        80, 80, 6
			    }, {
			        25, 80, 5
			    }, {
			        110, 40, 5
			    }, {
			        0, 0, 0
			    }
			}, {
			    {
			        90, 25, 5
			    }, {
			        5, 55, 7
			    }, {
			        80, 95, 7
			    }, {
			        0, 0, 0
			    }
			}, {
			    {
			        100, 85, 0
			    }, {
			        30, 55, 2
			    }, {
			        75, 100, 6
			    }, {
			        0, 0, 0
			    }
			}, {
			    {
			        90, 90, 6
			    }, {
			        70, 40, 5
			    }, {
			        5, 95, 7
			    }, {
			        0, 0, 0
			    }
			}, {
			    {
			        5, 80, 4
			    }, {
			        85, 20, 5
			    }, {
			        40, 100, 7
			    }, {
			        0, 0, 0
			    }
			}, {
			    {
			        55, 66, 3
			    }, {
			        75, 66, 3
			    }, {
			        95, 66, 3
			    }, {
			        10, 30, 4
			    }
			}, {
			    {
			        5, 75, 0
			    }, {
			        40, 15, 6
			    }, {
			        105, 30, 5
			    }, {
			        70, 100, 7
			    }
			}
		};
		// menuState 0 is the map, which highlights buildings instead, so no arrow is drawn there.
		if(menuState>0) images[1].drawFrame(g, positions[menuState-1][cursor][0], positions[menuState-1][cursor][1], positions[menuState-1][cursor][2]);
	}


	// ------------------
	private void drawPanel(Graphics g, int _x, int _y, int _width, int _height, int ID)
	{
		// Draws a white box with a black border one pixel outside the given rectangle, then writes
		// text line ID inside it. Callers size it as the line length times 4 plus a few pixels,
		// i.e. 4 pixels per character.
		g.setClip(_x-1, _y-1, _width+2, _height+2);
		g.setColor(0xFFFFFF);
		g.fillRect(_x-1, _y-1, _width+1, _height);
		g.setColor(0x000000);
		g.drawRect(_x-1, _y-1, _width+1, _height);
		textRenderer.drawLine(g, _x+2, _y+2, ID);
	}


	// ------------------
	private void drawShop(Graphics g)
	{
		images[0].draw(g, 0, 0);
		drawProgressBar(g, 10, 30, 100, 32, 0xFFFFFF, 100);
		for(byte i=0; i<4; i++)
		{
			// The selected gift uses frames 0 to 3 and the others use frames 8 to 11 of the same
			// sheet.
			if(cursor==i) images[2].drawFrame(g, 12+15*i, 32, i);
			else
			images[2].drawFrame(g, 12+15*i, 32, 8+i);
		}
		// These prices match the amounts handleShopInput deducts for cursor 0 to 3.
		textRenderer.drawString(g, 12, 49, "10");
		textRenderer.drawString(g, 27, 49, "15");
		textRenderer.drawString(g, 44, 49, "25");
		textRenderer.drawString(g, 64, 49, "5");
		textRenderer.drawLine(g, 76, 38, 207);
		textRenderer.drawString(g, 86, 49, ""+money);
		drawPanel(g, 0, 115, textRenderer.lines[2].length()*4+3, 12, 2);
		drawPanel(g, 128-textRenderer.lines[5].length()*4-5, 115, textRenderer.lines[5].length()*4+3, 12, 5);
	}


	// ------------------
	private void drawDateTag(Graphics g, int _x, int _y)
	{
		// The calendar starts on day 15 of month 1. dayCounter 0 to 16 gives days 15 to 31, and
		// from 17 on it rolls into month 2, e.g. dayCounter 20 gives 20-31+15 = 4 of month 2.
		int base=15;
		int month=1;
		byte day;
		if(dayCounter<=31-base)
		{
			day=(byte)(base+dayCounter);
		} else
		{
			day=(byte)(dayCounter-31+base);
			month=2;
		}
		g.setClip(_x, _y, 65, 14);
		g.setColor(0xFFFFFF);
		g.fillRect(_x, _y, 63, 12);
		g.setColor(0x000000);
		g.drawRect(_x, _y, 63, 12);
		textRenderer.drawString(g, _x+2, _y+2, ""+day);
		if(month==1) textRenderer.drawLine(g, _x+17, _y+2, 204);
		if(month==2) textRenderer.drawLine(g, _x+17, _y+2, 205);
	}


	// ------------------
	private void drawActionPreview(Graphics g)
	{
		int baseIndex=38;
		byte[][] shifts =
		{
		    {
		        1, -10
		    }, {
		        33, -10
		    }, {
		        76, 8
		    },
		    {
		        -3, 23
		    }, {
		        39, 29
		    }, {
		        7, 56
		    },
		    {
		        38, 61
		    }, {
		        76, 58
		    }
		};
		// 200 is the reply for an accepted date. Until that reply is confirmed, a speech bubble
		// with the person card is drawn instead of the location picker.
		if(lastResult==200)
		{
			images[0].draw(g, 0, 0);
			g.setColor(0xFFFFFF);
			g.fillRect(5,10,118,37);
			g.setColor(0x000000);
			g.drawLine(5,10,123,10);
			g.drawLine(5,10,5,47);
			g.drawLine(123,10,123,47);
			g.drawLine(5,47,123,47);
			g.drawLine(123,47,128,47);
			g.setColor(0xFFFFFF);
			g.drawLine(123,47,100,70);
			g.drawLine(124,47,100,70);
			g.drawLine(125,47,100,70);
			g.drawLine(126,47,100,70);
			g.drawLine(127,47,100,70);
			g.drawLine(128,47,100,70);
			g.setColor(0x000000);
			g.drawLine(123,47,100,70);
			g.drawLine(128,47,100,70);
			drawPanel(g, 0, 111, textRenderer.lines[2].length()*4+3, 12, 2);
			drawPersonCard(g,10,55,selectedPerson);
			textRenderer.drawLine(g, 10,22,lastResult);
			return;
		}
		images[0].draw(g, 0, 0);
		// Uses the same highlight offsets as the town map, because this screen picks a date
		// location with the map sprites that handleActionInput loads.
		images[1].drawFrame(g,shifts[cursor][0],shifts[cursor][1],cursor);
		// Labels 38 to 45 are the building names shared with the map; the panels for cursor 1 and
		// 7 are 2 pixels narrower.
		int mw=textRenderer.lines[baseIndex+cursor].length()*4+2+(cursor!=1&&cursor!=7?0:-2);
		drawPanel(g,(128-mw)/2, 111, mw, 12, baseIndex+cursor);
		drawPanel(g, 1, 111, textRenderer.lines[2].length()*4+3, 12, 2);
		drawPanel(g, 128-textRenderer.lines[5].length()*4-5, 111, textRenderer.lines[5].length()*4+3, 12, 5);
		drawDateTag(g,71,0);
		drawTimeTag(g,0,0);
	}


	// ------------------
	private void drawDialogMenu(Graphics g, boolean shop)
	{
		// Conversation screen: a header box with the current reply, the person card, and either
		// the gift stock (shop true) or the four conversation choices.
		images[0].draw(g, 0, 0);
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,128,20);
		g.setColor(0x000000);
		g.drawLine(0,0,127,0);
		g.drawLine(0,0,0,20);
		g.drawLine(127,0,127,20);
		g.drawLine(0,20,127,20);
		drawPersonCard(g,2,22,selectedPerson);
		drawPanel(g, 0, 115, textRenderer.lines[2].length()*4+3, 12, 2);
		drawPanel(g, 128-textRenderer.lines[5].length()*4-5, 115, textRenderer.lines[5].length()*4+3, 12, 5);
		if(shop)
		{
			drawProgressBar(g, 55, 55, 60, 15, 0xFFFFFF, 100);
			for(byte i=0; i<4; i++)
				textRenderer.drawString(g, 58+15*i, 59, ""+giftCounts[i]);
			for(byte i=0; i<4; i++)
			{
				if(cursor==i) images[1].drawFrame(g, 55+15*i, 40, i);
				else
				images[1].drawFrame(g, 55+15*i, 40, 8+i);
			}
		}else
		{
			for(byte i=0; i<4; i++)
			{
				if(cursor==i) images[1].drawFrame(g, 55+15*i, 55, 4+i);
				else
				images[1].drawFrame(g, 55+15*i, 55, 12+i);
				drawPanel(g, 40, 70, textRenderer.lines[118+cursor].length()*4+4,12,118+cursor);
			}
		}
		// A reply fills two text lines, lastResult and the one after it, which is why
		// chooseResponse hands out IDs two apart. 200 and 201 are one-line replies.
		textRenderer.drawLine(g,1,2,lastResult);
		if(lastResult!=200&&lastResult!=201) textRenderer.drawLine(g, 1,11, lastResult+1);
	}


	// ------------------
	private void drawEndScreen(Graphics g)
	{
		// cursor works as a page number here. Page 0 shows the final reply with the person card,
		// page 1 the success page with the partner's name, and page 10 the page reached when paint
		// ends the game at day 31; handleEndInput advances the page.
		if(screen!=SCREEN_END) return;
		if(cursor==0)
		{
			images[0].draw(g, 0, 0);
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,128,20);
			g.setColor(0x000000);
			g.drawLine(0,0,127,0);
			g.drawLine(0,0,0,20);
			g.drawLine(127,0,127,20);
			g.drawLine(0,20,127,20);
			drawPersonCard(g,2,22,selectedPerson);
			textRenderer.drawLine(g, 1,2,lastResult);
		}
		if(cursor==1)
		{
			images[0].draw(g, 0, 0);
			drawProgressBar(g, 3,3, 122, 80, 0xFFFFFF, 100);
			textRenderer.drawLineAligned(g, 0, 5, 202, 2);
			textRenderer.drawLineAligned(g, 0, 15, 203, 2);
			textRenderer.drawLineAligned(g, 0, 65, 215, 2);
			textRenderer.drawString(g, 15, 35, personNames[18*people[selectedPerson][PERSON_GENDER]+people[selectedPerson][PERSON_NAME]]);
		}
		if(cursor==10)
		{
			images[0].draw(g, 0, 0);
			drawProgressBar(g, 3,3, 122, 80, 0xFFFFFF, 100);
			textRenderer.drawLineAligned(g, 0, 5, 211, 2);
			textRenderer.drawLineAligned(g, 0, 15, 212, 2);
			textRenderer.drawLineAligned(g, 0, 25, 213, 2);
			textRenderer.drawLineAligned(g, 0, 35, 214, 2);
			textRenderer.drawLineAligned(g, 0, 65, 215, 2);
		}
	}


	// ------------------
	private void drawProgressBar(Graphics g, int _x, int _y, int _width, int _height, int color, int progress)
	{
		g.setClip(_x-1, _y-1, _width+2, _height+2);
		g.setColor(color);
		// The fill is width*progress/100 while the border always spans the full width, e.g. width
		// 50 and progress 25 fill 12 pixels.
		g.fillRect(_x,_y,_width*progress/100,_height);
		g.setColor(0);
		g.drawRect(_x,_y,_width,_height);
	}


	// ------------------
	private void drawTown(Graphics g)
	{
		int baseIndex=38;
		int ptr=46;
		byte[][] shifts =
		{
		    {
		        1, -10
		    }, {
		        33, -10
		    }, {
		        76, 8
		    },
		    {
		        -3, 23
		    }, {
		        39, 29
		    }, {
		        7, 56
		    },
		    {
		        38, 61
		    }, {
		        76, 58
		    }
		};
		short[][] indices =
		{
			{
			    (short)(ptr),(short)(ptr+1), 0
			},
			{
			    (short)(ptr+2),(short)(ptr+3), 0
			},
			{
			    (short)(ptr+4),(short)(ptr+5), 0
			},
			{
			    (short)(ptr+1),(short)(ptr+8), 0
			},
			{
			    (short)(ptr+6),(short)(ptr+7), 0
			},
			{
			    (short)(ptr+8),(short)(ptr+9), 0
			},
			{
			    (short)(ptr+10),(short)(ptr+11), (short)(ptr+12)
			},
			{
			    (short)(ptr+8),(short)(ptr+1), (short)(ptr+13)
			}
		};
		if(menuState==0)
		{
			images[0].draw(g, 0, 0);
			images[1].drawFrame(g,shifts[cursor][0],shifts[cursor][1],cursor);
			int mw=textRenderer.lines[baseIndex+cursor].length()*4+4;
			drawPanel(g,(128-mw)/2, 115, mw, 12, baseIndex+cursor);
		} else
		{
			images[0].draw(g, 0, 0);
			drawActionArrow(g);
			if(cursor==choiceCounts[menuState]-1)
			{
				int mw=textRenderer.lines[5].length()*4+3;
				drawPanel(g,(128-mw)/2, 115, mw, 12, 5);
			} else
			{
				int mw=textRenderer.lines[indices[menuState-1][cursor]].length()*4+2;
				drawPanel(g,(128-mw)/2-2, 115, mw, 12, indices[menuState-1][cursor]);
			}
		}
		drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
		// The right soft key label changes in building 1, where cancel opens the stats dialog
		// instead of help.
		if(menuState==1)
		{
			drawPanel(g, 128-textRenderer.lines[4].length()*4-5, 115, textRenderer.lines[4].length()*4+3, 12, 4);
		} else
		{
			drawPanel(g, 128-textRenderer.lines[3].length()*4-5, 115, textRenderer.lines[3].length()*4+3, 12, 3);
		}
		drawDateTag(g,63,0);
		drawTimeTag(g,1,0);
		// The overlay is drawn last so that dialogs cover the town view.
		drawDialogOverlay(g);
	}


	// ------------------
	private void drawStatsScreen(Graphics g)
	{
		// Full stats page, opened only from building 1. That building's set (11) puts the action
		// icon sheet in slot 2, whose frames 0 to 3 are the gift icons. The arrow beside the two
		// options marks cursor 0 (resume) or cursor 1 (save and quit), as handleMainInput handles
		// them.
		g.setClip(0, 0, 128, 128);
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,128,125);
		g.setColor(0xC82F36);
		g.drawRect(0,0,127,125);

		for(byte i=0; i<6; i++)
			textRenderer.drawLine(g, 5,10*i+4,32+i);
		textRenderer.drawLine(g, 5,64,206);
		// Skills are passed as value/200, so the cap of 10000 gives 50. mood/4*5 maps the mood cap
		// of 40 to the same 50.
		drawProgressBar(g, 55, 5, 50, 5, 0xE5050E, skillA/200);
		drawProgressBar(g, 55, 15, 50, 5, 0xE5050E, skillB/200);
		drawProgressBar(g, 55, 25, 50, 5, 0xE5050E, skillC/200);
		drawProgressBar(g, 55, 35, 50, 5, 0xE5050E, skillD/200);
		drawProgressBar(g, 55, 45, 50, 5, 0xE5050E, skillF/200);
		drawProgressBar(g, 55, 55, 50, 5, 0xE5050E, skillE/200);
		drawProgressBar(g, 55, 65, 50, 5, 0xE5050E, mood/4*5);
		textRenderer.drawString(g, 5, 102, textRenderer.lines[207]+" "+money);

		for(byte i=0; i<4; i++)
		{
			images[2].drawFrame(g,5+15*i,74,i);
		}

		textRenderer.drawString(g, 8,90,""+giftCounts[0]);
		textRenderer.drawString(g, 23,90,""+giftCounts[1]);
		textRenderer.drawString(g, 38,90,""+giftCounts[2]);
		textRenderer.drawString(g, 53,90,""+giftCounts[3]);
		textRenderer.drawLine(g, 82,81,5);
		textRenderer.drawLine(g, 82,91,11);
		images[1].drawFrame(g,68,78+10*cursor,3);
	}


	// ------------------
	private void drawHelp(Graphics g)
	{
		// Help for the map and for each building choice. The indices rows hold the first text line
		// of each choice's description.
		int baseIndex=60;
		short indices[][]=
		{
			{
			    92, 93, 77
			},
			{
			    94, 96, 77
			},
			{
			    98, 100, 77
			},
			{
			    93, 67, 77
			},
			{
			    102, 104, 77
			},
			{
			    106, 107, 77
			},
			{
			    108, 110, 112
			},
			{
			    114, 115, 116
			}
		};
		if(menuState==0)
		{
			drawProgressBar(g, 0, 42, 127, 30, 0xFFFFFF, 100);
			// On the map, each building has two help lines: 60+2*cursor and the line after it.
			textRenderer.drawLineAligned(g, 0, 47, baseIndex+cursor*2, 2);
			textRenderer.drawLineAligned(g, 0, 57, baseIndex+cursor*2+1, 2);
		} else
		{
			// A gap of 2 between the first two entries means the descriptions in that building
			// take two lines each. Otherwise each description takes one line, drawn with the
			// combined alignment flags.
			int s1=indices[menuState-1][1]-indices[menuState-1][0];
			drawProgressBar(g, 0, 42, 127, 60, 0xFFFFFF, 100);
			if(s1==2)
			{
				if(cursor==choiceCounts[menuState]-1)
				{
					textRenderer.drawLineAligned(g, 0, -16, 77, 2|1);
				} else
				{
					textRenderer.drawLineAligned(g, 0, 47, indices[menuState-1][cursor], 2);
					textRenderer.drawLineAligned(g, 0, 57, indices[menuState-1][cursor]+1, 2);
				}
			} else if(cursor==choiceCounts[menuState]-1)
			{
				textRenderer.drawLineAligned(g, 0, -16, 77, 2|1);
			} else
			{
				textRenderer.drawLineAligned(g, 0, -16, indices[menuState-1][cursor], 2|1);
			}
			if(menuState==1||cursor==choiceCounts[menuState]-1) return;
			textRenderer.drawLineAligned(g, 0, 72, 76, 2);
			switch(menuState)
			{
				case 2:
					if(cursor==0)
					{
						textRenderer.drawLineAligned(g, -10, 82, 82, 2);
						textRenderer.drawLineAligned(g, 10, 82, 87, 2);
						break;
					}
					textRenderer.drawLineAligned(g, -20, 82, 79, 2);
					textRenderer.drawLineAligned(g, 5, 82, 84, 2);
					break;
				case 3:
					textRenderer.drawLineAligned(g, -20, 82, 79, 2);
					textRenderer.drawLineAligned(g, 8, 82, 85, 2);
					break;
				case 4:
					textRenderer.drawLineAligned(g, -28, 82, 80, 2);
					textRenderer.drawLineAligned(g, -10, 82, 81, 2);
					textRenderer.drawString(g, 64, 82, "#");
					textRenderer.drawLineAligned(g, 20, 82, 85, 2);
					if(cursor==0) textRenderer.drawLineAligned(g, 50, 82, 86, 2);
					else
					textRenderer.drawLineAligned(g, 45, 82, 87, 2);
					break;
				case 5:
					textRenderer.drawLineAligned(g, -27, 82, 78, 2);
					textRenderer.drawLineAligned(g, -12, 82, 82, 2);
					textRenderer.drawString(g, 64, 82, "#");
					textRenderer.drawLineAligned(g, 23, 82, 86, 2);
					textRenderer.drawLineAligned(g, 46, 82, 87, 2);
					break;
				case 6:
					textRenderer.drawLineAligned(g, -10, 82, 78, 2);
					if(cursor==0) textRenderer.drawLineAligned(g, 10, 82, 85, 2);
					else
					textRenderer.drawLineAligned(g, 7, 82, 84, 2);
					break;
				case 7:
					textRenderer.drawLineAligned(g, -10, 82, 82, 2);
					textRenderer.drawLineAligned(g, 10, 82, 87, 2);
					break;
				case 8:
					if(cursor==1) textRenderer.drawLineAligned(g, -15, 82, 81, 2);
					else
					textRenderer.drawLineAligned(g, -20, 82, 79, 2);
					textRenderer.drawLineAligned(g, 10, 82, 86, 2);
					break;
				default:
					break;
			}
		}
	}


	// ------------------
	private void drawMainMenu(Graphics g)
	{
		int baseIndex=6;
		images[0].draw(g, 0, 0);
		drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
		switch(subMenu)
		{
			case SUBMENU_MAIN:
				g.setClip(0,0,128,128);
				images[1].draw(g, 5, 2);
				if(cursor==0)
				{
					// Only the selected line bobs, so blinkOffset moves once per frame, whichever
					// entry is selected.
					textRenderer.drawLineAligned(g, 0, 30+blinkOffset, 220, 2);
					blinkOffset+=blinkStep;
					if(absValue(blinkOffset)>1) blinkStep=(byte)(-blinkStep);
				} else
				{
					textRenderer.drawLineAligned(g, 0, 30, 220, 2);
				}
				for(byte i=0; i<6; i++)
				{
					if(i<2)
					{
						if(cursor==i+1)
						{
							textRenderer.drawLineAligned(g, 0, 42+12*i+blinkOffset, baseIndex+i, 2);
							blinkOffset+=blinkStep;
							if(absValue(blinkOffset)>1) blinkStep=(byte)(-blinkStep);
						} else
						{
							textRenderer.drawLineAligned(g, 0, 42+12*i, baseIndex+i, 2);
						}
					}
					if(i>2)
					{
						if(cursor==i+1)
						{
							textRenderer.drawLineAligned(g, 0, 42+12*(i-1)+blinkOffset, baseIndex+i, 2);
							blinkOffset+=blinkStep;
							if(absValue(blinkOffset)>1) blinkStep=(byte)(-blinkStep);
						} else
						{
							textRenderer.drawLineAligned(g, 0, 42+12*(i-1), baseIndex+i, 2);
						}
					}
				}
				if(dialogTimer>0)
				{
					drawPanel(g,(128-textRenderer.lineLength(216)*4)/2,64, (textRenderer.lineLength(216)+1)*4,15,216);
				}
				break;
			case SUBMENU_HELP:
				// Help and about each have two pages, chosen by cursor and turned in
				// handleStartMenuInput.
				if(cursor==0)
				{
					for(byte i=0; i<5; i++)
						textRenderer.drawLineAligned(g, 0, 10+10*i, 18+i, 2);
				} else{
					for(byte i=0; i<6; i++)
						textRenderer.drawLineAligned(g, 0, 10+10*i, 23+i, 2);
				}
				break;
			case SUBMENU_ABOUT:
				if(cursor==0)
				{
					textRenderer.drawLineAligned(g, 0,20, 12, 2);
					textRenderer.drawLineAligned(g, 0,32, 13, 2);
					textRenderer.drawLineAligned(g, 0,55, 14, 2);
					textRenderer.drawLineAligned(g, 0,67, 15, 2);
				} else
				{
					textRenderer.drawLineAligned(g, 0,20, 16, 2);
					textRenderer.drawLineAligned(g, 0,32, 17, 2);
					textRenderer.drawLineAligned(g, 0,55, 217, 2);
					textRenderer.drawString(g, 34, 67, "Alex Martin");
				}
				break;
			default:
				break;
		}
	}


	// ------------------
	private void drawCharacterCard(Graphics g)
	{
		// Selection screen for a date: the person card, arrows at both edges, and up to five
		// hearts for affection.
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,128,128);
		drawPersonCard(g,40,20,selectedPerson);
		images[0].drawFrame(g,0,64,0);
		images[0].drawFrame(g,113,64,3);
		// One heart per 20 affection, at most five; affection 65 gives 3 full and 2 empty hearts.
		int hearts=people[selectedPerson][PERSON_AFFECTION]/20;
		int set=hearts>5?5:hearts;
		for(int i=0; i<5; i++)
		{
			if(i<set)
			{
				images[1].drawFrame(g,33+14*i,10,0);
			} else
			{
				images[1].drawFrame(g,33+14*i,10,1);
			}
		}
		drawPanel(g, 0, 115, textRenderer.lines[2].length()*4+3, 12, 2);
		drawPanel(g, 128-textRenderer.lines[5].length()*4-5, 115, textRenderer.lines[5].length()*4+3, 12, 5);
	}


	// ------------------
	private void drawPersonCard(Graphics g, int _x, int _y, byte personID)
	{
		// Layers clothes, head, eyes and hair from slots 2 to 5, so it needs one of the person
		// sets (19 to 22, 24, 25) with that person's gender loaded.
		g.setClip(_x,_y,85,120);
		if(people[personID][PERSON_GENDER]==GENDER_FEMALE)
		{
			images[2].drawFrame(g,_x-1,_y+40,people[personID][PERSON_CLOTHES]);
			images[3].drawFrame(g,_x+5,_y+11,people[personID][PERSON_HEAD]);
			images[4].drawFrame(g,_x+8,_y+22,people[personID][PERSON_EYES]);
			images[5].drawFrame(g,_x-2,_y+1,people[personID][PERSON_HAIR]);
			// The name box width follows the name length at 4 pixels per character.
			drawProgressBar(g, _x, _y+75, personNames[people[personID][PERSON_NAME]].length()*4+3, 13,0xFFFFFF,100);
			textRenderer.drawString(g, _x+2, _y+77, personNames[people[personID][PERSON_NAME]]);
		}else{
			images[2].drawFrame(g,_x-3,_y+42,people[personID][PERSON_CLOTHES]);
			images[3].drawFrame(g,_x+7,_y+14,people[personID][PERSON_HEAD]);
			images[4].drawFrame(g,_x+8,_y+29,people[personID][PERSON_EYES]);
			// Hair style 5 means no hair for boys
			if(people[personID][PERSON_HAIR]!=5) images[5].drawFrame(g,_x,_y+10,people[personID][PERSON_HAIR]);
			drawProgressBar(g, _x, _y+75, personNames[18+people[personID][PERSON_NAME]].length()*4+3,13,0xFFFFFF,100);
			textRenderer.drawString(g, _x+2, _y+77, personNames[18+people[personID][PERSON_NAME]]);
		}
	}


	// ------------------
	private void drawBudget(Graphics g)
	{
		// Budget screen: the free-points bar, one bar for each of points A, B and C, and the arrow
		// on the row given by cursor.
		images[0].draw(g, 0, 0);
		textRenderer.drawLineAligned(g, 0, 2, 208, 2|0x10);
		// 20 free points fill 100 percent at 5 per point, and a point value of 10 fills its bar at
		// 10 per point.
		drawProgressBar(g, 5, 12, 100, 7, 52000, pointsFree*5);
		textRenderer.drawLine(g, 15, 40, 29);
		drawProgressBar(g, 5, 50, 100, 7, 203, pointsA*10);
		textRenderer.drawLine(g, 15, 65, 30);
		drawProgressBar(g, 5, 75, 100, 7, 203, pointsB*10);
		textRenderer.drawLine(g, 15, 90, 31);
		drawProgressBar(g, 5, 100, 100, 7, 203, pointsC*10);
		images[2].drawFrame(g, 5, 40+cursor*25, 5);
		// The continue label appears only when confirm would be accepted: all 20 points spent and
		// none of A, B or C left at 0. When all points are spent but one is at 0, a warning takes
		// its place.
		if(pointsFree==0&&pointsC>0&&pointsA>0&&pointsB>0)
		{
			drawPanel(g, 0, 113, textRenderer.lines[2].length()*4+3, 12, 2);
		} else if(pointsFree==0)
		{
			drawProgressBar(g, 0,58, 128,25,0xFFFFFF,100);
			textRenderer.drawLine(g, 2,60,209);
			textRenderer.drawLine(g, 2,72,210);
		}
		// The Auto box labels the right soft key, which distributes the points at random.
		drawProgressBar(g,103,111, 26,14,0xFFFFFF,100);
		textRenderer.drawString(g,105,114, "Auto");
	}


	// ------------------
	private void drawDialogOverlay(Graphics g)
	{
		// Draws the overlay chosen by dialogType, then counts dialogTimer down.
		switch(dialogType)
		{
			case 0:
				return;
			case DIALOG_STATS:
				drawStatsScreen(g);
				break;
			case DIALOG_LOCKED:
				drawPanel(g,(128-textRenderer.lines[89].length()*4)/2, 61, textRenderer.lines[89].length()*4, 12, 89);
				break;
			case DIALOG_HELP:
				drawHelp(g);
				break;
			case DIALOG_NO_MONEY:
				drawPanel(g,(128-textRenderer.lines[91].length()*4)/2, 61, textRenderer.lines[91].length()*4, 12, 91);
				break;
			case DIALOG_RESULT:
				// The comparison uses the snapshot taken in applyAction or handleActionInput.
				if(dialogTimer==1)
				{
					drawComparison(g, prevSkillA,prevSkillB,prevSkillD,prevSkillC,prevSkillF,prevSkillE,prevMood,prevMoney,prevAffection);
				}
				break;
			case DIALOG_EXHAUSTED:
				drawPanel(g,(128-textRenderer.lines[90].length()*4)/2, 61, textRenderer.lines[90].length()*4, 12, 90);
				break;
			default:
				break;
		}
		// While inDialog is true the timer holds, so the panel stays until dismissed. The frame
		// after dismissal the timer reaches 0 and dialogType is cleared.
		if(dialogTimer>0)
		{
			if(!inDialog) dialogTimer--;
			if(dialogTimer==0) dialogType=0;
		}
	}


	// ------------------
	private void drawComparison(Graphics g, short prevA, short prevB, short prevD, short prevC, short prevF, short prevE, short prevMood, short prevMoney, short prevAffection)
	{
		// Draws one row per changed stat plus a mood row that is always shown. Each row has the
		// old value, an up or down arrow, and the new value.
		int _xPos=5;
		int _yPos=18;
		byte rowCount=1;
		if(prevA!=skillA) rowCount++;
		if(prevB!=skillB) rowCount++;
		if(prevD!=skillD) rowCount++;
		if(prevC!=skillC) rowCount++;
		if(prevF!=skillF) rowCount++;
		if(prevE!=skillE) rowCount++;
		if(prevMoney!=money) rowCount++;
		if(prevAffection!=people[selectedPerson][PERSON_AFFECTION]) rowCount++;
		// rowCount starts at 1 for the mood row, and the box is 13 pixels per row plus 10.
		drawProgressBar(g, _xPos,15,105,13*rowCount+10,0xFFFFFF,100);
		if(prevA!=skillA)
		{
			textRenderer.drawLine(g, _xPos+5,_yPos,32);
			// Skills are shown in hundreds, e.g. 2350 becomes 23; money and affection are shown
			// raw.
			textRenderer.drawString(g,_xPos+45,_yPos,":"+prevA/100);
			textRenderer.drawString(g,_xPos+90,_yPos,""+skillA/100);
			// Frame 8 marks an unchanged or increased value, frame 6 a decrease.
			if(skillA>=prevA) images[1].drawFrame(g,_xPos+70,_yPos,8);
			else
			images[1].drawFrame(g,_xPos+70,_yPos,6);
			_yPos+=15;
		}
		if(prevB!=skillB)
		{
			textRenderer.drawLine(g, _xPos+5,_yPos,33);
			textRenderer.drawString(g,_xPos+45,_yPos,":"+prevB/100);
			textRenderer.drawString(g,_xPos+90,_yPos,""+skillB/100);
			if(skillB>=prevB) images[1].drawFrame(g,_xPos+70,_yPos,8);
			else
			images[1].drawFrame(g,_xPos+70,_yPos,6);
			_yPos+=15;
		}
		if(prevD!=skillD)
		{
			textRenderer.drawLine(g, _xPos+5,_yPos,35);
			textRenderer.drawString(g,_xPos+45,_yPos,":"+prevD/100);
			textRenderer.drawString(g,_xPos+90,_yPos,""+skillD/100);
			if(skillD>=prevD) images[1].drawFrame(g,_xPos+70,_yPos,8);
			else
			images[1].drawFrame(g,_xPos+70,_yPos,6);
			_yPos+=15;
		}
		if(prevC!=skillC)
		{
			textRenderer.drawLine(g, _xPos+5,_yPos,34);
			textRenderer.drawString(g,_xPos+45,_yPos,":"+prevC/100);
			textRenderer.drawString(g,_xPos+90,_yPos,""+skillC/100);
			if(skillC>=prevC) images[1].drawFrame(g,_xPos+70,_yPos,8);
			else
			images[1].drawFrame(g,_xPos+70,_yPos,6);
			_yPos+=15;
		}
		if(prevF!=skillF)
		{
			textRenderer.drawLine(g, _xPos+5,_yPos,36);
			textRenderer.drawString(g,_xPos+45,_yPos,":"+prevF/100);
			textRenderer.drawString(g,_xPos+90,_yPos,""+skillF/100);
			if(skillF>=prevF) images[1].drawFrame(g,_xPos+70,_yPos,8);
			else
			images[1].drawFrame(g,_xPos+70,_yPos,6);
			_yPos+=15;
		}
		if(prevE!=skillE)
		{
			textRenderer.drawLine(g, _xPos+5,_yPos,37);
			textRenderer.drawString(g,_xPos+45,_yPos,":"+prevE/100);
			textRenderer.drawString(g,_xPos+90,_yPos,""+skillE/100);
			if(skillE>=prevE) images[1].drawFrame(g,_xPos+70,_yPos,8);
			else
			images[1].drawFrame(g,_xPos+70,_yPos,6);
			_yPos+=15;
		}
		if(prevMoney!=money)
		{
			textRenderer.drawLine(g, _xPos+5,_yPos,207);
			textRenderer.drawString(g,_xPos+45,_yPos,":"+prevMoney);
			textRenderer.drawString(g,_xPos+90,_yPos,""+money);
			if(money>=prevMoney) images[1].drawFrame(g,_xPos+70,_yPos,8);
			else
			images[1].drawFrame(g,_xPos+70,_yPos,6);
			_yPos+=15;
		}
		if(prevAffection!=people[selectedPerson][PERSON_AFFECTION])
		{
			// The affection row is drawn with slot 2, which holds the heart sheet in set 15, the
			// set loaded after a date.
			images[2].drawFrame(g,_xPos+14,_yPos-3,0);
			textRenderer.drawString(g,_xPos+45,_yPos,":"+prevAffection);
			textRenderer.drawString(g,_xPos+90,_yPos,""+people[selectedPerson][PERSON_AFFECTION]);
			if(people[selectedPerson][PERSON_AFFECTION]>=prevAffection) images[1].drawFrame(g,_xPos+70,_yPos,8);
			else
			images[1].drawFrame(g,_xPos+70,_yPos,6);
			_yPos+=15;
		}
		textRenderer.drawLine(g, _xPos+5,_yPos,206);
		textRenderer.drawString(g,_xPos+45,_yPos,":"+prevMood);
		textRenderer.drawString(g,_xPos+90,_yPos,""+mood);
		if(mood>=prevMood) images[1].drawFrame(g,_xPos+70,_yPos,8);
		else
		images[1].drawFrame(g,_xPos+70,_yPos,6);
	}


	// ------------------
	private void drawTimeTag(Graphics g, int _x, int _y)
	{
		// The loop counts right shifts of energy until it reaches 1, lowering titleID from 88 each
		// time, so titleID = 88 - log2(energy): 1024 gives 78 and 1 gives 88.
		short titleID=88;
		// One label per energy bit still left in the day
		for(int e=energy; e!=1&&titleID>77; e>>=1, titleID--)
		{
		}
		// 2048 needs eleven shifts and ends at 77, so no tag is drawn. Energy 0 never reaches 1
		// and also stops at 77 through the titleID bound.
		if(titleID==77) return;
		g.setClip(_x,_y,textRenderer.lines[titleID].length()*4+17, 15);
		g.setColor(0xFFFFFF);
		g.fillRect(_x,_y,textRenderer.lines[titleID].length()*4+15, 13);
		g.setColor(0x000000);
		g.drawRect(_x,_y,textRenderer.lines[titleID].length()*4+15, 13);
		g.drawArc(_x+2,_y+2,9,9,0,360);
		g.drawLine(_x+7,_y+7,_x+10,_y+7);
		g.drawLine(_x+7,_y+7,_x+7,_y+3);
		textRenderer.drawLine(g, _x+12,_y+2, titleID);
	}


	// ------------------
	private void drawOpening(Graphics g)
	{
		// Tutorial in four steps, each timed by introTimer, which handleIntroInput raises by one
		// per frame. Most stages last 60 frames, about 2.4 s at 40 ms per frame.
		int baseIndex=221;
		switch(introStep)
		{
			case 0:
				if(introTimer<60)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawProgressBar(g, 0, 20, 127, 20,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 2, 22, baseIndex+0, 2);
					textRenderer.drawLineAligned(g, 2, 32, baseIndex+1, 2);
				} else if(introTimer<120)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawProgressBar(g, 0, 20, 127, 20,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 0, 22, baseIndex+2, 2);
					textRenderer.drawLineAligned(g, 0, 32, baseIndex+3, 2);
				} else if(introTimer<180)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawProgressBar(g, 0, 20, 127, 30,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 0, 22, baseIndex+4, 2);
					textRenderer.drawLineAligned(g, 0, 32, baseIndex+5, 2);
					textRenderer.drawLineAligned(g, 0, 42, baseIndex+6, 2);
				} else if(introTimer<240)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawProgressBar(g, 0, 20, 127, 40,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 0, 22, baseIndex+7, 2);
					textRenderer.drawLineAligned(g, 0, 32, baseIndex+8, 2);
					textRenderer.drawLineAligned(g, 0, 42, baseIndex+9, 2);
					textRenderer.drawLineAligned(g, 0, 52, baseIndex+10, 2);
				} else
				{
					introStep++;
					introTimer=0;
				}
				break;
			case 1:
				if(introTimer<60)
				{
					images[0].draw(g, 0, 0);
					if(introTimer%10<5) images[1].drawFrame(g, 39, 29, 4);
				} else if(introTimer==60)
				{
					// On the exact frame where the sprite set changes, only loadImages runs and
					// nothing is drawn.
					loadImages(3);
				} else if(introTimer<120)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawPanel(g, 128-textRenderer.lines[3].length()*4-5, 115, textRenderer.lines[3].length()*4+3, 12, 3);
					drawDateTag(g,63,0);
					drawTimeTag(g,1,0);
					if(introTimer%10<5) images[1].drawFrame(g, 90, 90, 6);
				} else if(introTimer==120)
				{
					loadImages(4);
				} else if(introTimer<180)
				{
					images[0].draw(g, 0, 0);
					g.setColor(0xFFFFFF);
					g.fillRect(0,0,128,20);
					g.setColor(0x000000);
					g.drawLine(0,0,127,0);
					g.drawLine(0,0,0,20);
					g.drawLine(127,0,127,20);
					g.drawLine(0,20,127,20);
					for(byte i=0; i<4; i++)
						images[5].drawFrame(g, 55+15*i, 40, 4+i);
					// Set 4 puts the person parts in slots 1 to 4 and the action icons in slot 5.
					// The card is therefore drawn directly here rather than through
					// drawPersonCard, which expects slots 2 to 5.
					images[1].drawFrame(g, 1, 62, 0);
					images[2].drawFrame(g, 7, 33, 2);
					images[3].drawFrame(g, 10, 44, 0);
					images[4].drawFrame(g, 0, 22, 1);
					drawProgressBar(g, 2, 97, personNames[1].length()*4+3, 13,0xFFFFFF,100);
					textRenderer.drawString(g, 3, 98, personNames[1]);
					textRenderer.drawLine(g, 1, 2, 122);
					textRenderer.drawLine(g, 1, 12, 123);
				} else if(introTimer<240)
				{
					images[0].draw(g, 0, 0);
					for(byte i=0; i<4; i++)
						images[5].drawFrame(g, 55+15*i, 40, 4+i);
					images[1].drawFrame(g, 1, 62, 0);
					images[2].drawFrame(g, 7, 33, 2);
					images[3].drawFrame(g, 10, 44, 0);
					images[4].drawFrame(g, 0, 22, 1);
					drawProgressBar(g, 2, 97, personNames[1].length()*4+3, 13,0xFFFFFF,100);
					textRenderer.drawString(g, 3, 98, personNames[1]);
					drawProgressBar(g, 0, 20, 127, 30,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 0, 22, baseIndex+11, 2);
					textRenderer.drawLineAligned(g, 0, 32, baseIndex+12, 2);
					textRenderer.drawLineAligned(g, 0, 42, baseIndex+13, 2);
				} else if(introTimer<300)
				{
					images[0].draw(g, 0, 0);
					for(byte i=0; i<4; i++)
						images[5].drawFrame(g, 55+15*i, 40, 4+i);
					images[1].drawFrame(g, 1, 62, 0);
					images[2].drawFrame(g, 7, 33, 2);
					images[3].drawFrame(g, 10, 44, 0);
					images[4].drawFrame(g, 1, 22, 1);
					drawProgressBar(g, 2, 97, personNames[1].length()*4+3, 13,0xFFFFFF,100);
					textRenderer.drawString(g, 3, 98, personNames[1]);
					drawProgressBar(g, 0, 20, 127, 20,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 0, 22, baseIndex+14, 2);
					textRenderer.drawLineAligned(g, 0, 32, baseIndex+15, 2);
				} else
				{
					introStep++;
					introTimer=0;
					// Each step ends by raising introStep, resetting the timer, and loading the
					// set the next step opens with.
					loadImages(5);
				}
				break;
			case 2:
				if(introTimer<60)
				{
					images[0].draw(g, 0, 0);
					if(introTimer%10<5) images[1].drawFrame(g, 1, -10, 0);
				} else if(introTimer==60)
				{
					loadImages(6);
				} else if(introTimer<120)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawPanel(g, 128-textRenderer.lines[4].length()*4-5, 115, textRenderer.lines[4].length()*4+3, 12, 4);
					drawDateTag(g,63,0);
					drawTimeTag(g,1,0);
					if(introTimer%10<5) images[1].drawFrame(g, 116, 98, 2);
				} else if(introTimer==120)
				{
					loadImages(7);
				} else if(introTimer<300)
				{
					// Shows the stats page with the current values. Before a game starts, these
					// are the constructor's zeros or whatever loadSave restored.
					g.setClip(0, 0, 128, 128);
					g.setColor(0xFFFFFF);
					g.fillRect(0,0,128,125);
					g.setColor(0xC82F36);
					g.drawRect(0,0,127,125);
					for(byte i=0; i<6; i++)
						textRenderer.drawLine(g, 5,10*i+4,32+i);
					textRenderer.drawLine(g, 5,64,206);
					drawProgressBar(g, 55, 5, 50, 5, 0xE5050E, skillA/200);
					drawProgressBar(g, 55, 15, 50, 5, 0xE5050E, skillB/200);
					drawProgressBar(g, 55, 25, 50, 5, 0xE5050E, skillC/200);
					drawProgressBar(g, 55, 35, 50, 5, 0xE5050E, skillD/200);
					drawProgressBar(g, 55, 45, 50, 5, 0xE5050E, skillF/200);
					drawProgressBar(g, 55, 55, 50, 5, 0xE5050E, skillE/200);
					drawProgressBar(g, 55, 65, 50, 5, 0xE5050E, mood/4*5);
					textRenderer.drawString(g, 5, 102, textRenderer.lines[207]+" "+money);
					for(byte i=0; i<4; i++)
						images[0].drawFrame(g, 5+15*i, 74, i);
					textRenderer.drawString(g, 8,90,""+giftCounts[0]);
					textRenderer.drawString(g, 23,90,""+giftCounts[1]);
					textRenderer.drawString(g, 38,90,""+giftCounts[2]);
					textRenderer.drawString(g, 53,90,""+giftCounts[3]);
					textRenderer.drawLine(g, 82,81,5);
					textRenderer.drawLine(g, 82,91,217);
					textRenderer.drawLine(g, 82,101,11);
					drawProgressBar(g, 0, 20, 127, 30,0xFFFFFF,100);
					if(introTimer<180)
					{
						textRenderer.drawLineAligned(g, 0, 22, baseIndex+16, 2);
						textRenderer.drawLineAligned(g, 0, 32, baseIndex+17, 2);
						textRenderer.drawLineAligned(g, 0, 42, baseIndex+18, 2);
					} else if(introTimer<240)
					{
						textRenderer.drawLineAligned(g, 0, 22, baseIndex+19, 2);
						textRenderer.drawLineAligned(g, 0, 32, baseIndex+20, 2);
						textRenderer.drawLineAligned(g, 0, 42, baseIndex+21, 2);
						if(introTimer%10<5)
						{
							images[1].drawFrame(g, 70, 80, 0);
							images[1].drawFrame(g, 70, 100, 0);
						}
					} else if(introTimer<300)
					{
						textRenderer.drawLineAligned(g, 0, 22, baseIndex+22, 2);
						textRenderer.drawLineAligned(g, 0, 32, baseIndex+23, 2);
						if(introTimer%10<5) images[1].drawFrame(g, 43, 2, 0);
					}
				} else
				{
					introStep++;
					introTimer=0;
					loadImages(8);
				}
				break;
			case 3:
				if(introTimer<60)
				{
					images[0].draw(g, 0, 0);
					if(introTimer%10<5) images[1].drawFrame(g, 33, -10, 1);
				} else if(introTimer==60)
				{
					loadImages(9);
				} else if(introTimer<120)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawPanel(g, 128-textRenderer.lines[3].length()*4-5, 115, textRenderer.lines[3].length()*4+3, 12, 3);
					drawDateTag(g,63,0);
					drawTimeTag(g,1,0);
					if(introTimer%10<5) images[1].drawFrame(g, 80, 80, 6);
				} else if(introTimer<180)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawPanel(g, 128-textRenderer.lines[3].length()*4-5, 115, textRenderer.lines[3].length()*4+3, 12, 3);
					drawDateTag(g,63,0);
					drawTimeTag(g,1,0);
					drawProgressBar(g, 0, 20, 127, 20,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 0, 22, baseIndex+24, 2);
					if(introTimer%10<5) images[1].drawFrame(g, 10, 16, 4);
				} else if(introTimer<240)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawPanel(g, 128-textRenderer.lines[3].length()*4-5, 115, textRenderer.lines[3].length()*4+3, 12, 3);
					drawDateTag(g,63,0);
					drawTimeTag(g,1,0);
					drawProgressBar(g, 0, 20, 127, 40,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 0, 22, baseIndex+25, 2);
					textRenderer.drawLineAligned(g, 0, 32, baseIndex+26, 2);
					textRenderer.drawLineAligned(g, 0, 42, baseIndex+27, 2);
					textRenderer.drawLineAligned(g, 0, 52, baseIndex+28, 2);
					if(introTimer%10<5) images[1].drawFrame(g, 116, 98, 2);
				} else if(introTimer<300)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawPanel(g, 128-textRenderer.lines[3].length()*4-5, 115, textRenderer.lines[3].length()*4+3, 12, 3);
					drawDateTag(g,63,0);
					drawTimeTag(g,1,0);
					if(introTimer%10<5) images[1].drawFrame(g, 25, 80, 5);
					drawProgressBar(g, 0, 20, 127, 20,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 0, 22, baseIndex+29, 2);
					textRenderer.drawLineAligned(g, 0, 32, baseIndex+30, 2);
				} else if(introTimer<360)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawPanel(g, 128-textRenderer.lines[3].length()*4-5, 115, textRenderer.lines[3].length()*4+3, 12, 3);
					drawDateTag(g,63,0);
					drawTimeTag(g,1,0);
					// A comparison panel drawn with fixed figures, showing how result rows read.
					drawProgressBar(g, 5, 25, 105, 49, 0xFFFFFF, 100);
					textRenderer.drawLine(g, 10, 28, 32);
					textRenderer.drawString(g, 50, 28, ":60");
					textRenderer.drawString(g, 95, 28, "57");
					images[1].drawFrame(g, 80, 28, 6);
					textRenderer.drawLine(g, 10, 43, 33);
					textRenderer.drawString(g, 50, 43, ":41");
					textRenderer.drawString(g, 95, 43, "49");
					images[1].drawFrame(g, 80, 43, 8);
					textRenderer.drawLine(g, 10, 58, 35);
					textRenderer.drawString(g, 50, 58, ":27");
					textRenderer.drawString(g, 95, 58, "29");
					images[1].drawFrame(g, 80, 58, 8);
				} else if(introTimer<420)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawPanel(g, 128-textRenderer.lines[3].length()*4-5, 115, textRenderer.lines[3].length()*4+3, 12, 3);
					drawDateTag(g,63,0);
					drawTimeTag(g,1,0);
					drawProgressBar(g, 0, 20, 127, 20,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 0, 22, baseIndex+31, 2);
					textRenderer.drawLineAligned(g, 0, 32, baseIndex+32, 2);
				} else if(introTimer<480)
				{
					images[0].draw(g, 0, 0);
					drawPanel(g, 1, 115, textRenderer.lines[2].length()*4+3, 12, 2);
					drawPanel(g, 128-textRenderer.lines[3].length()*4-5, 115, textRenderer.lines[3].length()*4+3, 12, 3);
					drawDateTag(g,63,0);
					drawTimeTag(g,1,0);
					drawProgressBar(g, 0, 20, 127, 40,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 0, 22, baseIndex+33, 2);
					textRenderer.drawLineAligned(g, 0, 32, baseIndex+34, 2);
					textRenderer.drawLineAligned(g, 0, 42, baseIndex+35, 2);
					textRenderer.drawLineAligned(g, 0, 52, baseIndex+36, 2);
				} else if(introTimer==480)
				{
					loadImages(10);
				} else if(introTimer<540)
				{
					images[0].draw(g, 0, 0);
					drawProgressBar(g, 0, 20, 127, 20,0xFFFFFF,100);
					textRenderer.drawLineAligned(g, 0, 22, baseIndex+37, 2);
				} else
				{
					// At the end, the tutorial returns to the main menu by itself, with the same
					// resets handleIntroInput does on a skip.
					cursor=0;
					loadImages(1);
					screen=SCREEN_MENU;
					subMenu=SUBMENU_MAIN;
					introTimer=0;
					introStep=0;
				}
				break;
			default:
				break;
		}
	}


	// ------------------
	private boolean releaseImages()
	{
		// Drops the sprites, text renderer and random generator before the midlet is destroyed.
		for(byte i=0; i<6; i++)
			if(images[i]!=null) images[i]=null;
		textRenderer=null;
		random=null;
		System.gc();
		return true;
	}


	// ------------------
	private short chooseResponse(byte personID, byte actionID, byte input)
	{
		// Returns a text line ID for the reply to actionID. handleDialogInput passes its cursor (0
		// talk, 2 date, 3 propose), REACTION_GREETING or REACTION_GIFT. Most replies take two
		// lines, so IDs step by mul=2.
		int baseIndex=122;
		short positiveActionResult=(short)(baseIndex+74);
		short negativeActionResult=(short)(baseIndex+76);
		short giftLikeResult=(short)(baseIndex+20);
		short giftDislikeResult=(short)(baseIndex+16);
		int mul=2;
		// Each row is the first line ID and the reply count of one tier, e.g. row 0 gives 122+2*r
		// for r in 0 to 5.
		short lookData[][]={{122,6},{134,6},{146,5},{156,5},{166,8}};
		byte giftID=(byte)randomInt(4);
		if(actionID==REACTION_TALK)
		{
			if(attraction[personID]<=ATTRACTION_LOW) return(short)(lookData[0][0]+randomInt(lookData[0][1])*mul);
			if(attraction[personID]<=ATTRACTION_MEDIUM) return(short)(lookData[1][0]+randomInt(lookData[1][1])*mul);
			// Above the medium tier, talking gives a general reply five times in six, and a hint
			// otherwise.
			if(randomInt(6)!=3)
			{
				return(short)(lookData[4][0]+randomInt(lookData[4][1])*mul);
			}
			if(randomInt(2)==0)
			{
				// Half the hints name a gift at random and store it as the wanted gift, returning
				// one of 188 to 194.
				people[personID][PERSON_WANTED_GIFT]=giftID;
				return(short)(188+2*giftID);
			}
			// The other half names one set trait bit, retrying random bits 1, 2 and 4 until one is
			// in the mask. pickTraits never yields 0, so a set bit exists. The result is 182, 184
			// or 186.
			byte cntAct=(byte)randomInt(3);
			for(byte idAct=(byte)(1<<cntAct); (idAct&people[personID][PERSON_TRAITS])==0; idAct=(byte)(1<<cntAct))
			{
				cntAct=(byte)randomInt(3);
			}
			return(short)(182+2*cntAct);
		}
		if(actionID==REACTION_GREETING)
		{
			if(attraction[personID]<=ATTRACTION_LOW) return(short)(lookData[0][0]+randomInt(lookData[0][1])*mul);
			if(attraction[personID]<=ATTRACTION_MEDIUM) return(short)(lookData[1][0]+randomInt(lookData[1][1])*mul);
			if(attraction[personID]<=ATTRACTION_HIGH) return(short)(lookData[2][0]+randomInt(lookData[2][1])*mul);
			return(short)(lookData[3][0]+randomInt(lookData[3][1])*mul);
		}
		if(actionID==REACTION_GIFT)
		{
			// Gifts at medium attraction or below get 138, which handleDialogInput treats as a
			// refusal and does not take from stock.
			if(attraction[personID]<=ATTRACTION_MEDIUM) return giftDislikeResult;
			if(input==people[personID][PERSON_WANTED_GIFT])
			{
				// 7 matches no gift index 0 to 3, so the same wish cannot be fulfilled twice until
				// a new gift hint is given.
				people[personID][PERSON_WANTED_GIFT]=7;
				return positiveActionResult;
			}
			return negativeActionResult;
		}
		if(actionID==REACTION_DATE)
		{
			// Dates get 138 at medium attraction or below, 142 up to 5000, and 200 above that,
			// which opens the location picker.
			if(attraction[personID]<=ATTRACTION_MEDIUM) return giftDislikeResult;
			if(attraction[personID]<=ATTRACTION_HIGH) return giftLikeResult;
			return(short)(baseIndex+78);
		}
		if(actionID==REACTION_PROPOSE)
		{
			// A proposal succeeds only from 7500 on; the reply 201 leads to the ending screen.
			if(attraction[personID]<ATTRACTION_MAX) return giftLikeResult;
			return(short)(baseIndex+79);
		}
		return 1;
	}


	// ------------------
	protected void hideNotify()
	{
		// Called when the canvas is hidden; it only logs and asks for a garbage collection.
		System.err.println("hide notify");
		System.gc();
	}


	// ------------------
	private void initResources()
	{
		screen=SCREEN_SPLASH;
		menuState=0;
		subMenu=SUBMENU_MAIN;
		// The generator is seeded with the start time, and startTime also times the 2.5 s logo in
		// paint.
		random=new Random(System.currentTimeMillis());
		images=new Image2[6];
		startTime=System.currentTimeMillis();
		// A stored game is loaded right away. Without one, energy and the budget points get
		// new-game defaults.
		if(!loadSave())
		{
			energy=1024;
			pointsC=0;
			pointsB=0;
			pointsA=0;
		}
		System.gc();
	}


	// ------------------
	private boolean meetsMoneyRequirement(byte type)
	{
		// Money must exceed the threshold, not just reach it: with exactly 5, codes 20, 31 and 81
		// are refused. Codes not listed need no money.
		switch(type)
		{
			case 20:
			case 31:
			case 81:
				return money>5;
			case 21:
			case 30:
			case 70:
			case 82:
				return money>7;
			case 40:
			case 71:
			case 72:
				return money>10;
			default:
				return true;
		}
	}


	// ------------------
	private boolean isUnlocked(byte type)
	{
		// Each energy bit is a time slot of the day; the masks are the slots where the action is available
		switch(type)
		{
			case 10:
			case 11:
				return true;
			// energy is a single bit, so each test asks whether the current slot lies in the mask.
			// 126 covers bits 1 to 6, i.e. energy 2 to 64, so action 20 is locked at 1024 and open
			// at 64.
			case 20:
				return(energy&126)!=0;
			case 21:
				return(energy&1008)!=0;
			case 30:
			case 31:
				return(energy&1016)!=0;
			case 40:
				return(energy&396)!=0;
			case 41:
				return(energy&398)!=0;
			case 50:
			case 51:
				return(energy&1990)!=0;
			case 60:
				return(energy&2040)!=0;
			case 61:
				return(energy&2032)!=0;
			case 70:
			case 71:
			case 72:
				return(energy&126)!=0;
			case 80:
			case 82:
				return(energy&1020)!=0;
			case 81:
				return(energy&252)!=0;
			default:
				return true;
		}
	}


	// ------------------
	protected void keyPressed(int keyCode)
	{
		// Records the press in keyStates. 35 and 42 are the # and * keys, and 48 to 57 are the
		// digits 0 to 9, following the standard MIDP key codes.
		switch(keyCode)
		{
			case KEYCODE_SOFT_RIGHT:
				keyStates[1]=1;
				break;
			case KEYCODE_SOFT_LEFT:
				keyStates[0]=1;
				break;
			case KEYCODE_FIRE:
				keyStates[18]=1;
				break;
			case KEYCODE_RIGHT:
				keyStates[5]=1;
				break;
			case KEYCODE_LEFT:
				keyStates[4]=1;
				break;
			case KEYCODE_DOWN:
				keyStates[3]=1;
				break;
			case KEYCODE_UP:
				keyStates[2]=1;
				break;
			case 35:
				keyStates[17]=1;
				break;
			case 42:
				keyStates[16]=1;
				break;
			case 48:
				keyStates[6]=1;
				break;
			case 49:
				keyStates[7]=1;
				break;
			case 50:
				keyStates[8]=1;
				break;
			case 51:
				keyStates[9]=1;
				break;
			case 52:
				keyStates[10]=1;
				break;
			case 53:
				keyStates[11]=1;
				break;
			case 54:
				keyStates[12]=1;
				break;
			case 55:
				keyStates[13]=1;
				break;
			case 56:
				keyStates[14]=1;
				break;
			case 57:
				keyStates[15]=1;
				break;
			default:
				break;
		}
	}


	// ------------------
	protected void keyReleased(int keyCode)
	{
		// Marks the key as released with -1, which the handlers treat the same as a consumed 0.
		switch(keyCode)
		{
			case KEYCODE_SOFT_RIGHT:
				keyStates[1]=-1;
				break;
			case KEYCODE_SOFT_LEFT:
				keyStates[0]=-1;
				break;
			case KEYCODE_FIRE:
				keyStates[18]=-1;
				break;
			case KEYCODE_RIGHT:
				keyStates[5]=-1;
				break;
			case KEYCODE_LEFT:
				keyStates[4]=-1;
				break;
			case KEYCODE_DOWN:
				keyStates[3]=-1;
				break;
			case KEYCODE_UP:
				keyStates[2]=-1;
				break;
			case 35:
				keyStates[17]=-1;
				break;
			case 42:
				keyStates[16]=-1;
				break;
			case 48:
				keyStates[6]=-1;
				break;
			case 49:
				keyStates[7]=-1;
				break;
			case 50:
				keyStates[8]=-1;
				break;
			case 51:
				keyStates[9]=-1;
				break;
			case 52:
				keyStates[10]=-1;
				break;
			case 53:
				keyStates[11]=-1;
				break;
			case 54:
				keyStates[12]=-1;
				break;
			case 55:
				keyStates[13]=-1;
				break;
			case 56:
				keyStates[14]=-1;
				break;
			case 57:
				keyStates[15]=-1;
				break;
			default:
				break;
		}
	}


	// ------------------
	private boolean loadSave()
	{
		// Restores the whole game from record 1 of the save store. It returns false when the store
		// cannot be opened or holds no record; in the empty case nothing is changed.
		boolean success=false;
		byte data[]=new byte[RECORD_SIZE];
		try
		{
			RecordStore record;
			record=RecordStore.openRecordStore("DatingValRecord",false);
			if(record.getNumRecords()>0)
			{
				record.getRecord(1, data, 0);
				pointsA=data[0];
				pointsB=data[1];
				pointsC=data[2];
				// Two-byte values are rebuilt as high*128+low, the inverse of saveGame. Skill 2350
				// is stored as 18 and 46, and 18*128+46 = 2350.
				skillA=(short)(data[3]*128);
				skillA+=data[4];
				skillB=(short)(data[5]*128);
				skillB+=data[6];
				skillC=(short)(data[7]*128);
				skillC+=data[8];
				skillD=(short)(data[9]*128);
				skillD+=data[10];
				skillE=(short)(data[11]*128);
				skillE+=data[12];
				skillF=(short)(data[13]*128);
				skillF+=data[14];
				mood=data[15];
				money=(short)(data[16]*128);
				money+=data[17];
				energy=(short)(data[18]*128);
				energy+=data[19];
				dayCounter=data[20];
				for(int i=0; i<4; i++)
					giftCounts[i]=data[21+i];
				// Each person takes 9 bytes from offset 25, with person i starting at 25+9*i, in
				// the order of the PERSON_* indices.
				people=new byte[PERSON_COUNT][PERSON_FIELDS];
				for(int i=0; i<PERSON_COUNT; i++)
				{
					people[i][PERSON_GENDER]=data[25+i*PERSON_FIELDS];
					people[i][PERSON_HEAD]=data[26+i*PERSON_FIELDS];
					people[i][PERSON_HAIR]=data[27+i*PERSON_FIELDS];
					people[i][PERSON_EYES]=data[28+i*PERSON_FIELDS];
					people[i][PERSON_NAME]=data[29+i*PERSON_FIELDS];
					people[i][PERSON_TRAITS]=data[30+i*PERSON_FIELDS];
					people[i][PERSON_WANTED_GIFT]=data[31+i*PERSON_FIELDS];
					people[i][PERSON_AFFECTION]=data[32+i*PERSON_FIELDS];
					people[i][PERSON_CLOTHES]=data[33+i*PERSON_FIELDS];
				}
				selectedPerson=data[133];
				attraction=new int[PERSON_COUNT];
				// attraction is not stored, so it is rebuilt from the restored skills, traits and
				// affection.
				recalcPeopleScores();
				success=true;
			}
			record.closeRecordStore();
		} catch(Exception e)
		{
			return false;
		}
		System.gc();
		return success;
	}


	// ------------------
	public void paint(Graphics g)
	{
		// A second paint arriving while one is running is dropped.
		if(painting) return;
		painting=true;
		// The end check runs before dispatch, so the time-out page (cursor 10) is shown on the
		// same frame. Resetting dayCounter keeps the check from firing again.
		if(dayCounter>=31)
		{
			cursor=10;
			screen=SCREEN_END;
			dayCounter=0;
		}
		switch(screen)
		{
			case SCREEN_SPLASH:
				g.setClip(0,0,128,128);
				g.setColor(0xFFFFFF);
				g.fillRect(0,0,128,128);
				cursor=0;
				// The splash clears the screen and loads the logo image only if the slot is still
				// empty.
				if(images[0]==null) images[0]=new Image2("/gfx/mediaplazza.png",1,1,true);
				screen=SCREEN_LOGO;
				break;
			case SCREEN_LOGO:
				if(System.currentTimeMillis()-startTime<2500L)
				{
					// The logo is shown for 2.5 s after startTime, centred at (128-frameWidth)>>1,
					// e.g. a 100-pixel frame lands at x 14.
					images[0].draw(g, 128-images[0].frameWidth>>1, 128-images[0].frameHeight>>1);
					break;
				}
				// The text renderer is created only here, after the logo, so no screen before
				// SCREEN_MENU can draw text.
				textRenderer=new MultiOutPut(128, 128, 1, 0, "/level/trad.txt");
				screen=SCREEN_MENU;
				subMenu=SUBMENU_MAIN;
				loadImages(1);
				break;
			case SCREEN_MENU:
				// Each case runs its handler and then its own draw method. The drawing reflects
				// this frame's input even when the handler has already switched screen; the new
				// screen is drawn from the next frame on.
				handleStartMenuInput();
				drawMainMenu(g);
				break;
			case SCREEN_TOWN:
				handleMainInput();
				drawTown(g);
				break;
			case SCREEN_TALK:
				handleDialogInput(g,false);
				drawDialogMenu(g,false);
				break;
			case SCREEN_END:
				handleEndInput();
				drawEndScreen(g);
				break;
			case SCREEN_BUDGET:
				handleSliderInput();
				drawBudget(g);
				break;
			case SCREEN_SHOP:
				handleShopInput();
				drawShop(g);
				break;
			case SCREEN_GIFT:
				handleDialogInput(g,true);
				drawDialogMenu(g,true);
				break;
			case SCREEN_ACTION:
				handleActionInput();
				drawActionPreview(g);
				break;
			case SCREEN_SELECT:
				handleSelectInput();
				drawCharacterCard(g);
				break;
			case SCREEN_TUTORIAL:
				handleIntroInput();
				drawOpening(g);
				break;
			default:
				break;
		}
		// Pads the frame to 40 ms from frameStart, which caps the loop at about 25 frames per
		// second.
		if(System.currentTimeMillis()-frameStart<40L)
		{
			try
			{
				Thread.sleep(40L-(System.currentTimeMillis()-frameStart));
			} catch (Exception e)
			{
			}
		}
		painting=false;
	}


	// ------------------
	private void applyAction(byte actionCode)
	{
		// Applies the stat changes of an action code, each scaled by the budget points. For
		// example, code 20 with pointsA 6 and pointsC 4 adds 40*6+30*4 = 360 to skillA.
		System.err.println("perform action "+actionCode);
		// The snapshot is taken first so the result panel can compare against the values before
		// the action.
		prevSkillA=skillA;
		prevSkillB=skillB;
		prevSkillD=skillD;
		prevSkillC=skillC;
		prevSkillF=skillF;
		prevSkillE=skillE;
		prevMood=mood;
		prevMoney=money;
		prevAffection=people[selectedPerson][PERSON_AFFECTION];
		switch(actionCode)
		{
			// Sleeping sets 2048 so that the shift at the end of this method leaves 1024, the
			// first slot of the next day.
			case 10:
				dayCounter++;
				mood+=20;
				energy=2048;
				break;
			case 11:
				skillF+=-300+20*pointsC+10*pointsA;
				mood+=15;
				break;
			case 20:
				skillA+=40*pointsA+30*pointsC;
				skillC+=-550+30*pointsB+20*pointsC;
				// Mood changes use integer division, which truncates toward zero: pointsA 6 gives
				// (-130+12)/10 = -11.
				mood+=(-130+2*pointsA)/10;
				money-=5;
				break;
			case 21:
				skillB+=40*pointsA+20*pointsB;
				skillE+=30*pointsC+20*pointsB;
				skillD+=-300+20*pointsA+10*pointsC;
				mood-=8;
				money-=7;
				break;
			case 30:
				skillD+=50*pointsC+20*pointsB;
				skillC+=30*pointsB+10*pointsC;
				skillF+=-300+20*pointsC+10*pointsA;
				skillE+=-250+10*pointsA+10*pointsB;
				mood-=7;
				break;
			case 31:
				skillC+=80*pointsB+20*pointsC;
				skillE+=40*pointsB+20*pointsA;
				skillB+=-300+20*pointsA+10*pointsB;
				skillD+=-400+20*pointsC+20*pointsB;
				mood+=(-80+3*pointsB)/10;
				money-=5;
				break;
			case 40:
				skillA+=-500+30*pointsA+20*pointsC;
				mood+=(220+3*pointsA+2*pointsC)/10;
				money-=10;
				break;
			case 41:
				skillA+=-700+40*pointsA+30*pointsC;
				skillF+=30*pointsC+10*pointsA;
				mood+=(-120+4*pointsC)/10;
				money+=20;
				break;
			case 50:
			{
				// Code 50 opens the person picker with the sprite set for the selected person's
				// gender. It returns before any time passes or stats are clamped.
				loadImages(selectedPerson<PERSONS_PER_GENDER?19:24);
				screen=SCREEN_SELECT;
				cursor=0;
				return;
			}
			case 51:
				skillC+=40*pointsB+30*pointsC;
				skillF+=40*pointsC+20*pointsA;
				skillA+=-300+20*pointsA+10*pointsC;
				mood-=9;
				break;
			case 60:
				money+=35;
				mood-=9;
				skillE+=-400+20*pointsA+20*pointsB;
				skillC+=20*pointsB+10*pointsC;
				skillF+=30*pointsC+10*pointsA;
				break;
			// The shop costs a time slot here, because its early return skips the shift at the
			// end.
			case 61:
				screen=SCREEN_SHOP;
				energy>>=1;
				cursor=0;
				return;
			case 70:
				skillD+=60*pointsC+20*pointsB;
				skillB+=30*pointsA+20*pointsB;
				skillF+=10*pointsC+10*pointsA;
				skillA+=-300+20*pointsA+10*pointsC;
				skillE+=-200+15*pointsB+10*pointsA;
				mood-=7;
				money-=10;
				break;
			case 71:
				skillA+=30*pointsA+20*pointsC;
				skillD+=40*pointsC+20*pointsB;
				skillC+=-300+20*pointsB+10*pointsC;
				mood-=8;
				money-=10;
				break;
			case 72:
				skillE+=40*pointsB+30*pointsA;
				skillB+=30*pointsA+20*pointsB;
				skillC+=30*pointsB+10*pointsC;
				skillF+=-300+20*pointsC+10*pointsA;
				mood+=(-90+2*pointsB)/10;
				money-=10;
				break;
			case 80:
				skillD+=30*pointsC+20*pointsB;
				skillF+=20*pointsC+10*pointsA;
				skillB+=-200+10*pointsA+10*pointsB;
				skillE+=-400+30*pointsB+10*pointsA;
				mood+=(-130+4*pointsA)/10;
				money+=30;
				break;
			case 81:
				mood+=(260-20*pointsA)/10;
				skillD+=50*pointsC+20*pointsB;
				skillE+=-300+15*pointsB+10*pointsA;
				skillB+=-200+10*pointsA+10*pointsB;
				money-=5;
				break;
			case 82:
				skillF+=50*pointsC+20*pointsA;
				skillD+=30*pointsC+20*pointsB;
				skillB+=-400+20*pointsA+20*pointsB;
				skillE+=-200+10*pointsB+10*pointsA;
				mood+=(-70+2*pointsA+1*pointsC)/10;
				money-=7;
				break;
			default:
				// Unknown codes, such as 0 from the way-back choice, leave the stats and the time
				// unchanged.
				return;
		}
		// Every action that reaches this point uses one time slot; clampStats then limits the
		// results and recalculates attraction.
		energy>>=1;
		this.clampStats();
	}


	// ------------------
	private boolean loadImages(int type)
	{
		// Unloads every occupied slot before filling the new set. Slots a case does not assign
		// keep their old object after its unload() call, so each screen must draw only from the
		// slots its set fills.
		for(byte i=0; i<6; i++)
			if(images[i]!=null) images[i].unload();
		System.gc();
		System.err.println("Switching GFX to "+type);
		System.err.println("  Starting preload : "+Runtime.getRuntime().freeMemory());
		switch(type)
		{
			// Set numbers follow the callers. Sets 2 to 10 serve the tutorial, 1 is the main menu,
			// 11 to 18 are the insides of buildings 1 to 8, 23 is the map, 19 and 24 are the
			// selection screen, 20 and 21 the conversation, and 22 and 25 the ending. The lower
			// number of each pair is for gender 0.
			case 1:
				images[0]=new Image2("/gfx/menuscreen.png",1,1,true);
				images[1]=new Image2("/gfx/logo_dv.png",1,1,true);
				images[2]=new Image2("/gfx/arrows.png",9,1,true);
				break;
			case 2:
				images[0]=new Image2("/gfx/map.png",1,1,true);
				images[1]=new Image2("/gfx/buildings.png",4,2,true);
				break;
			case 3:
				images[0]=new Image2("/gfx/BG_H.png",1,1,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				break;
			case 4:
				images[0]=new Image2("/gfx/dialogBG.png",1,1,true);
				images[1]=new Image2("/gfx/girl_clothes.png",3,1,true);
				images[2]=new Image2("/gfx/girl_heads.png",3,1,true);
				images[3]=new Image2("/gfx/girl_eyes.png",3,1,true);
				images[4]=new Image2("/gfx/girl_hairs.png",5,1,true);
				images[5]=new Image2("/gfx/actionicons.png",8,2,true);
				break;
			case 5:
				images[0]=new Image2("/gfx/map.png",1,1,true);
				images[1]=new Image2("/gfx/buildings.png",4,2,true);
				break;
			case 6:
				images[0]=new Image2("/gfx/BG_G.png",1,1,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				break;
			case 7:
				images[0]=new Image2("/gfx/actionicons.png",8,2,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				break;
			case 8:
				images[0]=new Image2("/gfx/map.png",1,1,true);
				images[1]=new Image2("/gfx/buildings.png",4,2,true);
				break;
			case 9:
				images[0]=new Image2("/gfx/BG_A.png",1,1,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				break;
			case 10:
				images[0]=new Image2("/gfx/map.png",1,1,true);
				break;
			case 11:
				images[0]=new Image2("/gfx/BG_G.png",1,1,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				images[2]=new Image2("/gfx/actionicons.png",8,2,true);
				break;
			case 12:
				images[0]=new Image2("/gfx/BG_A.png",1,1,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				break;
			case 13:
				images[0]=new Image2("/gfx/BG_C.png",1,1,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				break;
			case 14:
				images[0]=new Image2("/gfx/BG_F.png",1,1,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				break;
			// Set 15 adds the heart sheet in slot 2, which the result panel after a date draws for
			// affection.
			case 15:
				images[0]=new Image2("/gfx/BG_H.png",1,1,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				images[2]=new Image2("/gfx/heart.png",2,1,true);
				break;
			case 16:
				images[0]=new Image2("/gfx/BG_E.png",1,1,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				images[2]=new Image2("/gfx/actionicons.png",8,2,true);
				break;
			case 17:
				images[0]=new Image2("/gfx/BG_B.png",1,1,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				break;
			case 18:
				images[0]=new Image2("/gfx/BG_D.png",1,1,true);
				images[1]=new Image2("/gfx/arrows.png",9,1,true);
				break;
			// The selection sets put arrows in slot 0 and hearts in slot 1, the layout
			// drawCharacterCard expects.
			case 19:
				images[0]=new Image2("/gfx/arrows.png",9,1,true);
				images[1]=new Image2("/gfx/heart.png",2,1,true);
				images[2]=new Image2("/gfx/girl_clothes.png",3,1,true);
				images[3]=new Image2("/gfx/girl_heads.png",3,1,true);
				images[4]=new Image2("/gfx/girl_eyes.png",3,1,true);
				images[5]=new Image2("/gfx/girl_hairs.png",5,1,true);
				break;
			case 20:
				images[0]=new Image2("/gfx/dialogBG.png",1,1,true);
				images[1]=new Image2("/gfx/actionicons.png",8,2,true);
				images[2]=new Image2("/gfx/girl_clothes.png",3,1,true);
				images[3]=new Image2("/gfx/girl_heads.png",3,1,true);
				images[4]=new Image2("/gfx/girl_eyes.png",3,1,true);
				images[5]=new Image2("/gfx/girl_hairs.png",5,1,true);
				break;
			case 21:
				images[0]=new Image2("/gfx/dialogBG.png",1,1,true);
				images[1]=new Image2("/gfx/actionicons.png",8,2,true);
				images[2]=new Image2("/gfx/boy_clothes.png",3,1,true);
				images[3]=new Image2("/gfx/boy_heads.png",3,1,true);
				images[4]=new Image2("/gfx/boy_eyes.png",3,1,true);
				images[5]=new Image2("/gfx/boy_hairs.png",5,1,true);
				break;
			// The ending sets leave slot 1 alone, since drawEndScreen uses only slot 0 and the
			// person parts.
			case 22:
				images[0]=new Image2("/gfx/dialogBG.png",1,1,true);
				images[2]=new Image2("/gfx/girl_clothes.png",3,1,true);
				images[3]=new Image2("/gfx/girl_heads.png",3,1,true);
				images[4]=new Image2("/gfx/girl_eyes.png",3,1,true);
				images[5]=new Image2("/gfx/girl_hairs.png",5,1,true);
				break;
			case 23:
				images[0]=new Image2("/gfx/map.png",1,1,true);
				images[1]=new Image2("/gfx/buildings.png",4,2,true);
				break;
			case 24:
				images[0]=new Image2("/gfx/arrows.png",9,1,true);
				images[1]=new Image2("/gfx/heart.png",2,1,true);
				images[2]=new Image2("/gfx/boy_clothes.png",3,1,true);
				images[3]=new Image2("/gfx/boy_heads.png",3,1,true);
				images[4]=new Image2("/gfx/boy_eyes.png",3,1,true);
				images[5]=new Image2("/gfx/boy_hairs.png",5,1,true);
				break;
			case 25:
				images[0]=new Image2("/gfx/dialogBG.png",1,1,true);
				images[2]=new Image2("/gfx/boy_clothes.png",3,1,true);
				images[3]=new Image2("/gfx/boy_heads.png",3,1,true);
				images[4]=new Image2("/gfx/boy_eyes.png",3,1,true);
				images[5]=new Image2("/gfx/boy_hairs.png",5,1,true);
				break;
			default:
				break;
		}
		System.gc();
		System.err.println("  End preload : "+Runtime.getRuntime().freeMemory());
		return true;
	}


	// ------------------
	public int randomInt(int range)
	{
		// Returns 0 to range-1, taken from the absolute value of the next random int.
		return absValue(random.nextInt())%range;
	}


	// ------------------
	private void clearKeys()
	{
		// Arrows
		keyStates[2]=-1;
		// Resets the direction keys to released, so a held key does not repeat a move on the next
		// frame.
		keyStates[3]=-1;
		keyStates[4]=-1;
		keyStates[5]=-1;
		// Numpad directions
		keyStates[8]=-1;
		keyStates[14]=-1;
		keyStates[10]=-1;
		keyStates[12]=-1;
	}


	// ------------------
	public void run()
	{
		// Frame loop: serviceRepaints blocks until the queued paint has run, so each pass is one
		// input-and-draw frame, paced by paint.
		while(screen!=SCREEN_EXIT)
		{
			frameStart=System.currentTimeMillis();
			repaint();
			serviceRepaints();
		}
		// Once a handler sets SCREEN_EXIT, resources are dropped and the midlet is told to shut
		// down.
		releaseImages();
		System.gc();
		midlet.notifyDestroyed();
		midlet.destroyApp(false);
	}


	// ------------------
	private boolean saveGame()
	{
		byte data[]=new byte[RECORD_SIZE];
		try
		{
			// Before any game exists there is nothing to store, so the call returns without
			// touching the store.
			if(people==null||attraction==null) return true;
			RecordStore record;
			// Opening with create set makes the store if it is missing.
			record=RecordStore.openRecordStore("DatingValRecord",true);
			data[0]=pointsA;
			data[1]=pointsB;
			data[2]=pointsC;
			// Each two-byte value is split into value/128 and value%128, and the clamps keep the
			// high byte within a byte range, e.g. money 16300 gives 127 and 44.
			data[3]=(byte)(skillA/128);
			data[4]=(byte)(skillA%128);
			data[5]=(byte)(skillB/128);
			data[6]=(byte)(skillB%128);
			data[7]=(byte)(skillC/128);
			data[8]=(byte)(skillC%128);
			data[9]=(byte)(skillD/128);
			data[10]=(byte)(skillD%128);
			data[11]=(byte)(skillE/128);
			data[12]=(byte)(skillE%128);
			data[13]=(byte)(skillF/128);
			data[14]=(byte)(skillF%128);
			data[15]=mood;
			data[16]=(byte)(money/128);
			data[17]=(byte)(money%128);
			data[18]=(byte)(energy/128);
			data[19]=(byte)(energy%128);
			data[20]=dayCounter;
			for(int i=0; i<4; i++)
				data[21+i]=giftCounts[i];
			for(int i=0; i<PERSON_COUNT; i++)
			{
				data[25+i*PERSON_FIELDS]=people[i][PERSON_GENDER];
				data[26+i*PERSON_FIELDS]=people[i][PERSON_HEAD];
				data[27+i*PERSON_FIELDS]=people[i][PERSON_HAIR];
				data[28+i*PERSON_FIELDS]=people[i][PERSON_EYES];
				data[29+i*PERSON_FIELDS]=people[i][PERSON_NAME];
				data[30+i*PERSON_FIELDS]=people[i][PERSON_TRAITS];
				data[31+i*PERSON_FIELDS]=people[i][PERSON_WANTED_GIFT];
				data[32+i*PERSON_FIELDS]=people[i][PERSON_AFFECTION];
				data[33+i*PERSON_FIELDS]=people[i][PERSON_CLOTHES];
			}
			data[133]=selectedPerson;
			// The store keeps a single record, overwritten when present and added otherwise.
			if(record.getNumRecords()==1) record.setRecord(1, data, 0, RECORD_SIZE);
			else
			record.addRecord(data, 0, RECORD_SIZE);
			record.closeRecordStore();
		} catch(Exception e)
		{
			System.err.println("Exception caught while saving record");
			e.printStackTrace();
		}
		System.gc();
		// Failures are only logged; the result is true either way.
		return true;
	}


	// ------------------
	private void handleShopInput()
	{
		// Fire, the left soft key and 5 confirm; the right soft key leaves; 4 and 6 double as left
		// and right.
		int ok=(keyStates[18]!=1&&keyStates[0]!=1&&keyStates[11]!=1?0:1);
		int cancel=(keyStates[1]==1?1:0);
		int left=(keyStates[4]!=1&&keyStates[10]!=1?0:1);
		int right=(keyStates[5]!=1&&keyStates[12]!=1?0:1);
		if(left==1)
		{
			cursor--;
			if(cursor<0) cursor=3;
		}
		if(right==1)
		{
			cursor++;
			if(cursor>3) cursor=0;
		}
		if(ok==1)
		{
			switch(cursor)
			{
				case 0:
					// Without enough money nothing is bought, and the method returns at once,
					// before the key reset below.
					if(money<10) return;
					money-=10;
					giftCounts[0]++;
					break;
				case 1:
					if(money<15) return;
					money-=15;
					giftCounts[1]++;
					break;
				case 2:
					if(money<25) return;
					money-=25;
					giftCounts[2]++;
					break;
				case 3:
					if(money<5) return;
					money-=5;
					giftCounts[3]++;
					break;
				default:
					break;
			}
			// A completed purchase also leaves the shop, so each visit buys at most one gift.
			cancel=1;
		}
		if(cancel==1)
		{
			screen=SCREEN_TOWN;
			// The shop is reached through action 61 in building 6, so leaving it returns there.
			menuState=6;
			cursor=0;
		}
		// -- Clear keys
		keyStates[0]=0;
		keyStates[11]=0;
		keyStates[18]=0;
		keyStates[1]=0;
		clearKeys();
	}


	// ------------------
	private void recalcPeopleScores()
	{
		// attraction = (10+bit4)*(A+B)/100 + (10+bit2)*(C+D)/100 + (10+bit1)*(E+F)/100 +
		// 20*affection. With traits 5, A+B 2000, C+D 1000, E+F 3000 and affection 30, this is
		// 280+100+330+600 = 1310, the lowest tier.
		for(byte i=0; i<PERSON_COUNT; i++)
		{
			// -- A+B / C+D / E+F
			attraction[i]=(10+(people[i][PERSON_TRAITS]&4))*(skillA+skillB)/100;
			attraction[i]+=(10+(people[i][PERSON_TRAITS]&2))*(skillC+skillD)/100;
			attraction[i]+=(10+(people[i][PERSON_TRAITS]&1))*(skillE+skillF)/100;
			// Affection is capped at 110 for every person here, so it adds at most 2200.
			if(people[i][PERSON_AFFECTION]>110) people[i][PERSON_AFFECTION]=110;
			attraction[i]+=people[i][PERSON_AFFECTION]*20;
		}
	}


	// ------------------
	private void handleActionInput()
	{
		// Picks where to take an accepted date. The cursor runs over 1 to 7, skips 4, and wraps at
		// both ends.
		int confirm=(keyStates[18]!=1&&keyStates[0]!=1&&keyStates[11]!=1?0:1);
		int cancel=keyStates[1]==1?1:0;
		int left=(keyStates[4]!=1&&keyStates[10]!=1?0:1);
		int right=(keyStates[5]!=1&&keyStates[12]!=1?0:1);
		if(left==1)
		{
			cursor--;
			// Stepping left from 5 lands on 4, which is moved to 3; stepping left from 1 wraps to
			// 7.
			if(cursor<1) cursor=7;
			if(cursor==4) cursor=3;
		}
		if(right==1)
		{
			cursor++;
			if(cursor>7) cursor=1;
			if(cursor==4) cursor=5;
		}
		if(confirm==1)
		{
			// The first confirm only dismisses the acceptance bubble. It uses a time slot and
			// loads the map sprites, and the screen stays on the picker.
			if(lastResult==200)
			{
				lastResult=0;
				energy>>=1;
				keyStates[0]=0;
				keyStates[11]=0;
				keyStates[18]=0;
				keyStates[1]=0;
				clearKeys();
				loadImages(23);
				return;
			}
			// Snapshot for the result panel, as in applyAction.
			prevSkillA=skillA;
			prevSkillB=skillB;
			prevSkillD=skillD;
			prevSkillC=skillC;
			prevSkillF=skillF;
			prevSkillE=skillE;
			prevMood=mood;
			prevMoney=money;
			prevAffection=people[selectedPerson][PERSON_AFFECTION];
			switch(cursor)
			{
				case 1:
					// Each location raises affection by 10 and lowers two skills by amounts scaled
					// by the points; for example, cursor 1 with pointsA 5 and pointsC 3 lowers
					// skillA by 160.
					people[selectedPerson][PERSON_AFFECTION]+=10;
					skillA-=20*pointsA+20*pointsC;
					skillB-=20*pointsA+20*pointsB;
					break;
				case 2:
					people[selectedPerson][PERSON_AFFECTION]+=10;
					skillC-=20*pointsB+20*pointsC;
					skillD-=20*pointsC+20*pointsB;
					break;
				case 3:
					people[selectedPerson][PERSON_AFFECTION]+=10;
					skillB-=20*pointsA+20*pointsB;
					skillE-=20*pointsB+20*pointsA;
					break;
				case 5:
					people[selectedPerson][PERSON_AFFECTION]+=10;
					skillF-=20*pointsC+20*pointsA;
					skillE-=20*pointsB+20*pointsA;
					break;
				case 6:
					people[selectedPerson][PERSON_AFFECTION]+=10;
					skillD-=20*pointsC+20*pointsB;
					skillA-=20*pointsA+20*pointsC;
					break;
				case 7:
					people[selectedPerson][PERSON_AFFECTION]+=10;
					skillF-=20*pointsC+20*pointsA;
					skillC-=20*pointsB+20*pointsC;
					break;
				default:
					break;
			}
			// Every date costs 15 mood and 15 money, whatever the location.
			mood-=15;
			money-=15;
			clampStats();
			screen=SCREEN_TOWN;
			// Returns to the town, where menuState still holds building 5. It loads set 15, whose
			// heart sprite the result panel needs, and opens that panel the way validateChoice
			// does.
			loadImages(15);
			cursor=0;
			inDialog=true;
			dialogTimer=1;
			dialogType=DIALOG_RESULT;
		}
		// Cancel goes back to the conversation with the dialog set for the person's gender.
		if(cancel==1)
		{
			if(selectedPerson>=0&&selectedPerson<PERSONS_PER_GENDER)
			{
				loadImages(20);
			}else{
				loadImages(21);
			}
			screen=SCREEN_TALK;
			cursor=0;
		}
		keyStates[0]=0;
		keyStates[11]=0;
		keyStates[18]=0;
		keyStates[1]=0;
		clearKeys();
	}


	// ------------------
	private void handleDialogInput(Graphics g, boolean shop)
	{
		// Drives both the conversation (shop false) and the gift choice (shop true). All four
		// directions move the cursor over the four choices.
		int confirm=(keyStates[18]!=1&&keyStates[0]!=1&&keyStates[11]!=1?0:1);
		int cancel=(keyStates[1]==1?1:0);
		int left=(keyStates[4]!=1&&keyStates[10]!=1?0:1);
		int right=(keyStates[5]!=1&&keyStates[12]!=1?0:1);
		int down=(keyStates[14]!=1&&keyStates[3]!=1?0:1);
		int up=(keyStates[8]!=1&&keyStates[2]!=1?0:1);
		// -- Greeting when the conversation starts
		if(actionTimer==0)
		{
			// actionTimer 0 marks a new conversation: the greeting is chosen once and costs a time
			// slot.
			actionTimer++;
			lastResult=chooseResponse(selectedPerson,REACTION_GREETING,(byte)0);
			energy>>=1;
		}
		if(left==1||up==1)
		{
			cursor--;
			if(cursor<0) cursor=3;
		}
		if(right==1||down==1)
		{
			cursor++;
			if(cursor>3) cursor=0;
		}
		if(confirm==1)
		{
			if(shop)
			{
				// A gift is offered only if one of that type is in stock; the reply decides
				// whether it is used up and how much affection it adds.
				if(giftCounts[cursor]>0)
				{
					screen=SCREEN_TALK;
					lastResult=chooseResponse(selectedPerson,REACTION_GIFT,cursor);
					// 138 is the refusal, which keeps the gift. 196, the wanted gift, adds 6
					// affection, and 198, any other gift, adds 2.
					if(lastResult!=138) giftCounts[cursor]--;
					cursor=0;
					if(lastResult==196) people[selectedPerson][PERSON_AFFECTION]+=6;
					if(lastResult==198) people[selectedPerson][PERSON_AFFECTION]+=2;
				}
			} else if(cursor==1)
			{
				// Cursor 1 is the gift choice, which switches to the gift screen without asking
				// for a reply.
				screen=SCREEN_GIFT;
				cursor=0;
			} else
			{
				actionTimer++;
				// actionTimer is 1 after the greeting and rises by one with each choice, so from
				// the eighth choice on the reply is always 142.
				if(actionTimer>8) lastResult=142;
				else
				lastResult=chooseResponse(selectedPerson,cursor,(byte)0);
				// 201 is the accepted proposal: the ending set for the person's gender is loaded,
				// and the ending starts at page 0.
				if(lastResult==201)
				{
					if(selectedPerson>=0&&selectedPerson<PERSONS_PER_GENDER)
					{
						loadImages(22);
					} else
					{
						loadImages(25);
					}
					screen=SCREEN_END;
					cursor=0;
					actionTimer=0;
				}
				// 200 is an accepted date, which moves to the location picker with the first
				// location selected.
				if(lastResult==200)
				{
					screen=SCREEN_ACTION;
					cursor=1;
					actionTimer=0;
				}
			}
		}
		if(cancel==1)
		{
			// Leaving the conversation returns to building 5 with its set and clears the reply and
			// the counter, so the next conversation greets again. Leaving the gift screen only
			// goes back to the conversation.
			if(!shop)
			{
				loadImages(15);
				menuState=5;
				screen=SCREEN_TOWN;
				actionTimer=0;
				lastResult=0;
			} else
			screen=SCREEN_TALK;
			cursor=0;
		}
		keyStates[0]=0;
		keyStates[11]=0;
		keyStates[18]=0;
		keyStates[1]=0;
		clearKeys();
	}


	// ------------------
	private void handleEndInput()
	{
		// Any confirm key turns the page. After page 1 of a proposal ending, or page 10 of the
		// time-out ending, the save is deleted and the about pages are shown.
		int confirm=(keyStates[18]!=1&&keyStates[0]!=1&&keyStates[11]!=1?0:1);
		if(confirm==1)
		{
			cursor++;
			if(cursor==2||cursor==11)
			{
				deleteSaveRecord();
				loadImages(1);
				screen=SCREEN_MENU;
				cursor=0;
				menuState=0;
				subMenu=SUBMENU_ABOUT;
			}
		}
		keyStates[0]=0;
		keyStates[11]=0;
		keyStates[18]=0;
		keyStates[1]=0;
		clearKeys();
	}


	// ------------------
	private void handleMainInput()
	{
		// Town input: an open dialog takes all keys first. Otherwise the keys move over the map or
		// a building's choices, confirm enters a building or runs an action, and cancel opens the
		// stats or help overlay.
		int confirm=(keyStates[18]!=1&&keyStates[0]!=1&&keyStates[11]!=1?0:1);
		int cancel=(keyStates[1]==1?1:0);
		int left=(keyStates[4]!=1&&keyStates[10]!=1?0:1);
		int right=(keyStates[5]!=1&&keyStates[12]!=1?0:1);
		int up=(keyStates[2]!=1&&keyStates[8]!=1?0:1);
		int down=(keyStates[3]!=1&&keyStates[14]!=1?0:1);
		if(inDialog)
		{
			if(dialogType==DIALOG_STATS)
			{
				if(keyStates[7]==1)
				{
				}
				// In the stats dialog, cursor 1 saves and returns to the main menu; cursor 0 or
				// cancel closes the dialog.
				if(confirm==1&&cursor==1)
				{
					saveGame();
					loadImages(1);
					screen=SCREEN_MENU;
					subMenu=SUBMENU_MAIN;
					cursor=0;
					selectedPerson=0;
					dialogType=0;
					dialogTimer=0;
				} else if(cancel==1||confirm==1&&cursor==0)
				{
					inDialog=false;
					cursor=0;
				}
				// Up and down toggle between the two options.
				if(up==1)
				{
					cursor--;
					if(cursor<0) cursor=1;
				}
				if(down==1)
				{
					cursor++;
					if(cursor>1) cursor=0;
				}
			} else
			{
				// Other panels close on either ok or cancel; their timer then runs out on the next
				// draw.
				if(cancel==1||confirm==1) inDialog=false;
			}
			keyStates[0]=0;
			keyStates[11]=0;
			keyStates[18]=0;
			keyStates[1]=0;
			clearKeys();
			return;
		}
		// On the map, up and down jump between the building rows
		if(menuState==0)
		{
			// Down maps 0→3, 1→4, 2→7, 3→5, 4→6, and 5, 6, 7 back to 0, 1, 2; up below is its
			// exact inverse.
			if(down==1)
			{
				if(cursor==0||cursor==1) cursor+=3;
				else
				if(cursor==2) cursor=7;
				else
				if(cursor==3||cursor==4) cursor+=2;
				else
				if(cursor==5||cursor==6||cursor==7) cursor-=5;
			}
			if(up==1)
			{
				if(cursor==3||cursor==4) cursor-=3;
				else
				if(cursor==7) cursor=2;
				else
				if(cursor==5||cursor==6) cursor-=2;
				else
				if(cursor==0||cursor==1||cursor==2) cursor+=5;
			}
		}else{
			if(down==1)
			{
				// Inside a building, down jumps straight to the way-back choice.
				cursor=(byte)(choiceCounts[menuState]-1);
			}
		}
		// Left and right wrap within the choice count of the current menuState, which is 8 on the
		// map.
		if(left==1)
		{
			cursor--;
			if(cursor<0) cursor=(byte)(choiceCounts[menuState]-1);
		}
		if(right==1)
		{
			cursor++;
			if(cursor>choiceCounts[menuState]-1) cursor=0;
		}
		if(confirm==1)
		{
			switch(menuState)
			{
				case 0:
					switch(cursor)
					{
						// Map cursor k enters building k+1 and loads sprite set 11+k.
						case 0:
							menuState=1;
							loadImages(11);
							break;
						case 1:
							menuState=2;
							loadImages(12);
							break;
						case 2:
							menuState=3;
							loadImages(13);
							break;
						case 3:
							menuState=4;
							loadImages(14);
							break;
						case 4:
							menuState=5;
							loadImages(15);
							break;
						case 5:
							menuState=6;
							loadImages(16);
							break;
						case 6:
							menuState=7;
							loadImages(17);
							break;
						case 7:
							menuState=8;
							loadImages(18);
							break;
						default:
							break;
					}
					cursor=0;
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					// The action code is computed after validateChoice returns. For the way back,
					// validateChoice has already reset menuState and cursor, so the code is 0 and
					// applyAction changes nothing.
					if(validateChoice()) applyAction((byte)(menuState*10+cursor));
					break;
				default:
					System.err.println("where are you ?");
					break;
			}
		}
		if(cancel==1)
		{
			inDialog=true;
			// Cancel opens the stats in building 1, and elsewhere the help for the current map or
			// building choice.
			if(menuState==1)
			{
				cursor=0;
				dialogType=DIALOG_STATS;
				dialogTimer=1;
			} else{
				dialogType=DIALOG_HELP;
				dialogTimer=1;
			}
		}
		keyStates[0]=0;
		keyStates[11]=0;
		keyStates[18]=0;
		keyStates[1]=0;
		clearKeys();
	}


	// ------------------
	private void handleStartMenuInput()
	{
		// Main menu input: up and down move over cursor 0 to 6, skipping 3; confirm opens the
		// chosen entry, and on help or about pages it turns the page.
		int confirm=(keyStates[18]!=1&&keyStates[0]!=1&&keyStates[11]!=1?0:1);
		int cancel=(keyStates[1]==1?1:0);
		int up=(keyStates[8]!=1&&keyStates[2]!=1?0:1);
		int down=(keyStates[14]!=1&&keyStates[3]!=1?0:1);
		// Counts the load-failure panel down, never below 0.
		dialogTimer--;
		if(dialogTimer<0) dialogTimer=0;
		if(up==1&&subMenu==SUBMENU_MAIN)
		{
			cursor--;
			if(cursor<0) cursor=6;
			if(cursor==3) cursor=2;
		}
		if(down==1&&subMenu==SUBMENU_MAIN)
		{
			cursor++;
			if(cursor>6) cursor=0;
			if(cursor==3) cursor=4;
		}
		if(confirm==1)
		{
			switch(subMenu)
			{
				case SUBMENU_MAIN:
					switch(cursor)
					{
						case 0:
							// The tutorial starts with the map set, which its first step draws.
							loadImages(2);
							screen=SCREEN_TUTORIAL;
							cursor=0;
							break;
						case 1:
							// A new game starts on the budget screen with all 20 points free.
							screen=SCREEN_BUDGET;
							cursor=0;
							pointsC=0;
							pointsB=0;
							pointsA=0;
							pointsFree=20;
							subMenu=SUBMENU_MAIN;
							break;
						case 2:
							// Continue reloads the save; without one, it shows the failure panel
							// for 30 frames instead.
							if(!loadSave())
							{
								dialogTimer=30;
								break;
							}
							loadImages(23);
							screen=SCREEN_TOWN;
							menuState=0;
							cursor=0;
							inDialog=false;
							break;
						case 4:
							subMenu=SUBMENU_HELP;
							cursor=0;
							break;
						case 5:
							subMenu=SUBMENU_ABOUT;
							cursor=0;
							break;
						case 6:
							// Ends the loop in run at its next check.
							screen=SCREEN_EXIT;
							break;
						default:
							break;
					}
					break;
				case SUBMENU_HELP:
				case SUBMENU_ABOUT:
					// The first confirm shows page 2; the second returns to the main menu.
					if(cursor==0)
					{
						cursor++;
					}else{
						subMenu=SUBMENU_MAIN;
						cursor=0;
					}
					break;
				default:
					break;
			}
		}
		if(cancel==1)
		{
			// Cancel returns to the main menu but keeps the cursor value.
			subMenu=SUBMENU_MAIN;
		}
		keyStates[0]=0;
		keyStates[11]=0;
		keyStates[18]=0;
		keyStates[1]=0;
		clearKeys();
	}


	// ------------------
	private void handleSelectInput()
	{
		// Cycles through all twelve people. Crossing between 5 and 6 in either direction, or
		// wrapping between 0 and 11, reloads the selection set for the other gender.
		int confirm=(keyStates[18]!=1&&keyStates[0]!=1&&keyStates[11]!=1?0:1);
		int cancel=(keyStates[1]==1?1:0);
		int left=(keyStates[4]!=1&&keyStates[10]!=1?0:1);
		int right=(keyStates[5]!=1&&keyStates[12]!=1?0:1);
		if(left==1)
		{
			// The set is loaded before the index changes, so moving left from 6 loads the gender 0
			// parts for person 5.
			if(selectedPerson==6) loadImages(19);
			selectedPerson--;
			if(selectedPerson<0)
			{
				selectedPerson=11;
				loadImages(24);
			}
		}
		if(right==1)
		{
			if(selectedPerson==5) loadImages(24);
			selectedPerson++;
			if(selectedPerson>11)
			{
				selectedPerson=0;
				loadImages(19);
			}
		}
		if(confirm==1)
		{
			// Confirm opens the conversation with the dialog set for that person's gender.
			if(selectedPerson>=0&&selectedPerson<PERSONS_PER_GENDER)
			{
				loadImages(20);
			} else
			{
				loadImages(21);
			}
			screen=SCREEN_TALK;
			cursor=0;
		}
		if(cancel==1)
		{
			// Cancel returns to building 5 with its sprite set.
			loadImages(15);
			screen=SCREEN_TOWN;
			cursor=0;
		}
		keyStates[0]=0;
		keyStates[11]=0;
		keyStates[18]=0;
		keyStates[1]=0;
		clearKeys();
	}


	// ------------------
	private void handleSliderInput()
	{
		// Budget input: up and down pick point A, B or C; left gives a point back and right spends
		// one.
		int confirm=(keyStates[18]!=1&&keyStates[0]!=1&&keyStates[11]!=1?0:1);
		int cancel=(keyStates[1]==1?1:0);
		int left=(keyStates[4]!=1&&keyStates[10]!=1?0:1);
		int right=(keyStates[5]!=1&&keyStates[12]!=1?0:1);
		int up=(keyStates[2]!=1&&keyStates[8]!=1?0:1);
		int down=(keyStates[3]!=1&&keyStates[14]!=1?0:1);
		if(up==1)
		{
			cursor--;
			if(cursor<0) cursor=2;
		}
		if(down==1)
		{
			cursor++;
			if(cursor>2) cursor=0;
		}
		if(left==1)
		{
			switch(cursor)
			{
				case 0:
					// Lowering below 0 is undone, and a free point is returned only when a point
					// was actually removed.
					pointsA--;
					if(pointsA<0)
						pointsA=0;
					else
					pointsFree++;
					break;
				case 1:
					pointsB--;
					if(pointsB<0)
						pointsB=0;
					else
					pointsFree++;
					break;
				case 2:
					pointsC--;
					if(pointsC<0)
						pointsC=0;
					else
					pointsFree++;
					break;
				default:
					break;
			}
		}
		if(right==1&&pointsFree>0)
		{
			switch(cursor)
			{
				case 0:
					pointsA++;
					// Each point stops at 10; the increment past 10 is undone without spending a
					// free point.
					if(pointsA>10)
						pointsA=10;
					else
					pointsFree--;
					break;
				case 1:
					pointsB++;
					if(pointsB>10)
						pointsB=10;
					else
					pointsFree--;
					break;
				case 2:
					pointsC++;
					if(pointsC>10)
						pointsC=10;
					else
					pointsFree--;
					break;
				default:
					break;
			}
		}
		// The game starts only with all 20 points spent and each of A, B and C at least 1.
		// generatePeople then uses these points for the traits of persons 5 and 11.
		if(confirm==1&&pointsFree==0&&pointsC>0&&pointsA>0&&pointsB>0)
		{
			generatePeople();
			loadImages(23);
			screen=SCREEN_TOWN;
			inDialog=false;
			menuState=0;
			cursor=0;
		}
		// Automatic distribution of the points
		if(cancel==1)
		{
			// Auto: A and B are each 1 to 9 and are redrawn until their sum is at least 10, so C =
			// 20-A-B lies in 2 to 10; e.g. A=7, B=6 gives C=7.
			do
			{
				pointsA=(byte)(randomInt(9)+1);
				pointsB=(byte)(randomInt(9)+1);
			} while(pointsA+pointsB<10);
			pointsC=(byte)(20-pointsA-pointsB);
			pointsFree=0;
		}
		keyStates[0]=0;
		keyStates[11]=0;
		keyStates[18]=0;
		keyStates[1]=0;
		clearKeys();
	}


	// ------------------
	private void handleIntroInput()
	{
		// Fire, either soft key or 5 skips the tutorial and returns to the main menu.
		int confirm=(keyStates[18]!=1&&keyStates[0]!=1&&keyStates[11]!=1&&keyStates[1]!=1?0:1);
		if(confirm==1)
		{
			screen=SCREEN_MENU;
			loadImages(1);
			subMenu=SUBMENU_MAIN;
			cursor=0;
			introTimer=0;
			introStep=0;
			blinkOffset=0;
		}
		// The timer advances after the skip check and before drawOpening runs, so the first
		// tutorial frame is drawn at introTimer 1.
		introTimer++;
		keyStates[0]=0;
		keyStates[11]=0;
		keyStates[18]=0;
		keyStates[1]=0;
		clearKeys();
	}


}
