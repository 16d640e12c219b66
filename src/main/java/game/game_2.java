package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet {


    public static String language = null;   // the current language

  
    // constructor
    public game_2() {
	
	// If the application descriptor does not set this attribute, "en" is used. MultiOutPut reads
	// this field to choose its text section.
	language = getAppProperty("gamelet-Language");
  	if (language == null) {
	    language = "en";	
	}

    }

    // called if the app is destroyed
    public void destroyApp(boolean unconditional) {
	this.notifyDestroyed();

    }

    // called when the app is paused
    public void pauseApp() {

    }

    // called on program start
    public void startApp() {	
    	// startApp also runs after a pause, so the screen is created only once.
    	if (Display.getDisplay(this).getCurrent() == null) {
    	    GameScreen game = new GameScreen(this);
    	    Display.getDisplay(this).setCurrent(game);
    	}
    }

}
