/*
 * Runs the game's MIDlet lifecycle and its menus. startApp does its setup only once, while screen
 * is null: it prepares GameUtils, loads the icon and the saved settings under the class name,
 * builds the PlayScreen and shows the main menu. commandAction dispatches on command labels: any
 * command from the game screen pauses, while menu and form commands start, resume, edit options or
 * show alerts. destroyApp stops the loop, saves SaveStore and releases GameUtils before ending.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/*
 * this is a MIDlet template with a multi purpose screen
 * only some minimalist menus and message boxes
 * are provided in this class
 */
public abstract class GameMidlet extends MIDlet implements CommandListener
{
   /**
    * Set only while the Options form is open; the OK branch reads it and then clears it.
    */
   private Gauge speedGauge;

   private Gauge levelGauge;

   private Image iconImage;

   private GameScreen screen;

   public final void showScreen(Displayable d) {
      Display.getDisplay(this).setCurrent(d);
      System.gc();
   }

   protected final void startApp() throws MIDletStateChangeException {
      // resumed after a pause: the Paused form stays
      if (screen != null)
         return;
      // clean up memory
      System.gc();
      GameUtils.init();
      iconImage = GameUtils.loadImage(getClass().getName());
      // Fills SaveStore's static fields, which the Options form and Best score alert then read.
      SaveStore.load(getClass().getName());
      screen = new PlayScreen(this);
      showScreen(buildMenu());
   }

   public final void startGame() {
      // stop the game thread and start the screen
      screen.stopLoop();
      // Start and New both stop any running loop before start() begins a game on the same screen
      // object.
      screen.start();
   }

   protected final void pauseApp() {
      // stop the game and show the pause form
      screen.stopLoop();
      showScreen(null);
      Form f = new Form("Paused");
      // Menu matches no branch in commandAction, so it falls to the final else and rebuilds the
      // main menu.
      f.addCommand(new Command("Continue", Command.OK,1));
      f.addCommand(new Command("Menu", Command.CANCEL,2));
      f.append(new ImageItem(null,iconImage,ImageItem.LAYOUT_CENTER,"[icon]"));
      f.setCommandListener(this);
      showScreen(f);
   }

   protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      // stop the game loop
      if (screen != null)
         screen.stopLoop();
      screen = null;
      iconImage = null;
      levelGauge = null;
      speedGauge = null;
      showScreen(null);
      // save the settings and release the resources
      SaveStore.save();
      GameUtils.release();
      System.gc();
      // terminate the Midlet
      this.notifyDestroyed();
   }

   /**
    * Command labels are matched as strings in commandAction, so a renamed label needs its branch
    * renamed too.
    */
   private final Form buildMenu() {
      Form f = new Form(this.getClass().getName());
      f.append("by Alex Sample");
      f.append(new ImageItem(null,iconImage,ImageItem.LAYOUT_CENTER,"[icon]"));
      f.addCommand(new Command("Start", Command.OK,0));
      f.addCommand(new Command("Options", Command.ITEM,1));
      f.addCommand(new Command("Best score", Command.ITEM,2));
      f.addCommand(new Command("About", Command.ITEM,3));
      f.addCommand(new Command("Exit", Command.ITEM,4));
      f.setCommandListener(this);
      return f;
   }

   public final synchronized void commandAction(Command c, Displayable d) {
      if (d == screen) {
         pauseApp();
         return;
      }
      String cmd = c.getLabel();
      if (cmd.equals("Start") || cmd.equals("New")) {
         startGame();
      } else if (cmd.equals("Continue")) {
         // Unlike Start, this restarts only the thread, without start(), and returns to the
         // screen.
         screen.startThread();
         showScreen(screen);
      } else if (cmd.equals("Exit")) {
         try {
            destroyApp(true);
         } catch (Exception e) {
         }
      } else if (cmd.equals("About")) {
         String str = getClass().getName() + "\nversion: 1.0" + "\nauthor:\nAlex Sample" + "\nweb:\nsample.example/alex" + "\nwap:\nweb+/index.wml" + "\nmail:\nalex@sample.example" + "\nlicense: GNU-GPL"
               + "\ncopyright (c) 2003";
         Alert a = new Alert(cmd,str,iconImage,null);
         a.setTimeout(Alert.FOREVER);
         // The alert waits for dismissal, then the display returns to d, the form that issued
         // About.
         Display.getDisplay(this).setCurrent(a,d);
      } else if (cmd.equals("Options")) {
         Form f = new Form(cmd);
         // Level ranges 0 to 5 and speed 0 to 10, both starting from the stored values.
         f.append(levelGauge = new Gauge("Level",true,5,SaveStore.level));
         f.append(speedGauge = new Gauge("Speed",true,10,SaveStore.speed));
         f.addCommand(new Command("OK", Command.BACK,1));
         f.setCommandListener(this);
         showScreen(f);
      } else if (cmd.equals("Best score")) {
         Calendar cal = Calendar.getInstance();
         cal.setTime(new Date(SaveStore.scoreDate));
         Alert a = new Alert(cmd,"score: " + SaveStore.score + "\ndate: " + cal.getTime(), null,null);
         a.setTimeout(Alert.FOREVER);
         Display.getDisplay(this).setCurrent(a,d);
      } else if (cmd.equals("OK")) {
         // Values go into SaveStore fields only; they reach the record store when destroyApp calls
         // save.
         SaveStore.speed = speedGauge.getValue();
         SaveStore.level = levelGauge.getValue();
         levelGauge = null;
         speedGauge = null;
         showScreen(buildMenu());
      } else {
         showScreen(buildMenu());
      }
   }
}
