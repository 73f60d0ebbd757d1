/*
 * drives the CityRush MIDlet inside MicroEmulator's headless mode, the way a user would. Before
 * each test the SaveStore statics are reset and the MIDlet is launched; the test then waits for
 * the menu. Tests press soft-key commands through the emulator's display access, then poll with
 * await until the expected screen or value appears. After each test the app is destroyed. Private
 * fields are read and written by reflection through get and set. Some tests skip the menu and call
 * the game screen directly through world(), so no game loop changes what they check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// the jobs of the game, driven in MicroEmulator as a user drives them
public class CityRushTest
{
   /**
    * the running MIDlet that host() and shown() look up through; the exit test swaps in the
    * relaunched instance, so the After method destroys that one
    */
   CityRush midlet;

   @Before
   public void launch() {
      // what a new run of the phone's VM starts with
      SaveStore.score = SaveStore.level = 0;
      SaveStore.speed = 5;
      SaveStore.scoreDate = 0L;
      // the system class loader makes the MIDlet share this test's classes, so SaveStore values
      // set here are the ones the game reads; record stores are kept in memory
      Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "CityRush"});
      // null accepts any CityRush instance, since none is known before the first launch
      midlet = awaitMenu(null);
   }

   @After
   public void exit() throws Exception {
      // destroying the app after each test lets the next launch start from the menu again
      host().destroyApp(true);
   }

   @Test
   public void launchShowsTheMenu() {
      Form menu = (Form) shown();
      assertEquals("by Alex Sample", ((StringItem) menu.get(0)).getText());
      assertNotNull(((ImageItem) menu.get(1)).getImage());
      // labels puts a comma after every label, the last one included
      assertEquals("Start,Options,Best score,About,Exit,", labels(menu));
   }

   @Test
   public void startShowsTheCityWithTheCarAtTheCentre() {
      PlayScreen screen = start();
      byte[][] grid = (byte[][]) get(screen, "grid");
      // generate always builds a square grid
      assertEquals(grid.length, grid[0].length);
      // at the default level 0 there are four units; index 0 is the player's car and the rest are
      // carts
      assertEquals(4, ((Player[]) get(screen, "units")).length);
      assertEquals(4, ((Marker[]) get(screen, "moneyMarkers")).length);
      assertEquals(4, ((Marker[]) get(screen, "repairMarkers")).length);
      // paints one frame into an offscreen image and reads back the single pixel at the screen's
      // centre
      Image frame = Image.createImage(screen.getWidth(),screen.getHeight());
      screen.paint(frame.getGraphics());
      int[] centre = new int[1];
      frame.getRGB(centre,0,1,screen.getWidth() / 2,screen.getHeight() / 2,1,1);
      // the mask drops the alpha byte, so the check is for opaque yellow, the car's colour
      assertEquals(0xFFFF00, centre[0] & 0xFFFFFF);
      // a cart that does not move crashes
      Player cart = ((Player[]) get(screen, "units"))[1];
      // a cart counts as driving if either its position or its wear changes
      int x = cart.position.posX, y = cart.position.posY, wear = cart.wear;
      await("the carts drive", () -> cart.position.posX != x || cart.position.posY != y || cart.wear != wear);
   }

   @Test
   public void keysDriveTheCarUntilItCrashesIntoAWall() {
      PlayScreen screen = carFree(start());
      Player car = ((Player[]) get(screen, "units"))[0];
      // at the foot of the street along the west wall, heading north
      car.position.setPosition(2 * TileMap.tileSize,(int) get(screen, "mapSize") - 2 * TileMap.tileSize);
      for (int i = 0; i < 6; i++)
         host().getDisplayAccess().keyPressed('2');
      await("the car crashes", () -> car.wear > 0);
      // the crash leaves the car in its column, stopped in tile row 1, the street just below the
      // northern ring
      assertEquals(2 * TileMap.tileSize, car.position.posX);
      assertTrue(car.position.posY >= TileMap.tileSize && car.position.posY < 2 * TileMap.tileSize);
   }

   @Test
   public void markersPayAndRepair() {
      PlayScreen screen = carFree(start());
      Player car = ((Player[]) get(screen, "units"))[0];
      // repair must bring wear from 20 down to 15 or lower
      car.wear = 20;
      Marker money = ((Marker[]) get(screen, "moneyMarkers"))[0];
      Marker repair = ((Marker[]) get(screen, "repairMarkers"))[0];
      int x = car.position.posX, y = car.position.posY;
      // both markers go right under the car, so the running loop touches them on its own
      money.position.setPosition(x,y);
      repair.position.setPosition(x,y);
      await("both markers are touched", () -> car.wear <= 15 && (int) get(screen, "money") >= 1);
      // a money marker that has been touched moves somewhere else
      assertTrue(money.position.posX != x || money.position.posY != y);
   }

   @Test
   public void fullWearEndsTheGameWithARecord() {
      PlayScreen screen = start();
      set(screen, "money", 3);
      ((Player[]) get(screen, "units"))[0].wear = 58;
      // with wear at 58 the game reaches Game Over without any more input
      Form over = awaitForm("Game Over");
      // 3, or more where a marker lay under the car
      int money = (int) get(screen, "money");
      assertEquals("score: " + money + "\n", ((StringItem) over.get(0)).getText());
      // launch reset the saved score to 0, so any score is a new record
      assertEquals("NEW RECORD!", ((StringItem) over.get(1)).getText());
      assertEquals(money, SaveStore.score);
      assertTrue(SaveStore.scoreDate > 0);
      // the old units array is kept, so a new game can be recognised by its new array
      Object units = get(screen, "units");
      press("New");
      await("a new game", () -> shown() == screen && get(screen, "units") != units);
      ((Player[]) get(screen, "units"))[0].wear = 58;
      // the second game ends on the same score, which no longer beats the saved one, so the second
      // item shows the record instead
      assertEquals("record: " + money, ((StringItem) awaitForm("Game Over").get(1)).getText());
      press("Menu");
      // passing the same instance proves the menu came back without a relaunch
      awaitMenu(midlet);
   }

   @Test
   public void pauseKeepsTheGameForContinue() throws Exception {
      PlayScreen screen = carFree(start());
      Player[] units = (Player[]) get(screen, "units");
      press("Pause");
      assertNotNull(((ImageItem) awaitForm("Paused").get(0)).getImage());
      press("Continue");
      await("the game goes on", () -> shown() == screen && screen.running);
      // the very same units array means the paused game was kept, not rebuilt
      assertSame(units, get(screen, "units"));
      // the loop paused within its frame does not go on beside the new one
      await("one game loop", () -> loops() == 1);
      // the host pauses and resumes the MIDlet
      host().pauseApp();
      host().startApp();
      awaitForm("Paused");
      press("Continue");
      await("the game goes on", () -> shown() == screen && screen.running);
      assertSame(units, get(screen, "units"));
      press("Pause");
      awaitForm("Paused");
      press("Menu");
      awaitMenu(midlet);
   }

   @Test
   public void optionsSetTheNextGame() {
      press("Options");
      Form options = awaitForm("Options");
      // the level gauge comes first and the speed gauge second
      Gauge level = (Gauge) options.get(0), speed = (Gauge) options.get(1);
      assertEquals(0, level.getValue());
      assertEquals(5, speed.getValue());
      assertEquals(5, level.getMaxValue());
      assertEquals(10, speed.getMaxValue());
      level.setValue(3);
      speed.setValue(8);
      press("OK");
      awaitMenu(midlet);
      PlayScreen screen = start();
      // level 3 gives a grid 29 tiles wide, generate's size for 5 blocks: 5 * (2 + 3) + 2 + 2 = 29
      assertEquals(29, ((byte[][]) get(screen, "grid")).length);
      // three more units than the four at level 0
      assertEquals(7, ((Player[]) get(screen, "units")).length);
      assertEquals(20, screen.frameDelay);
   }

   @Test
   public void bestScoreShowsScoreAndDate() {
      SaveStore.score = 12;
      SaveStore.scoreDate = 1234567890000L;
      press("Best score");
      await("the alert", () -> shown() instanceof Alert);
      // the expected text is built with Date.toString in the test's own time zone, so the alert
      // must format the date the same way
      assertEquals("score: 12\ndate: " + new Date(1234567890000L), ((Alert) shown()).getString());
   }

   @Test
   public void aboutShowsNameVersionAndIcon() {
      Image icon = ((ImageItem) ((Form) shown()).get(1)).getImage();
      press("About");
      await("the alert", () -> shown() instanceof Alert);
      Alert about = (Alert) shown();
      assertTrue(about.getString().startsWith("CityRush\nversion: 1.0\nauthor:\nAlex Sample"));
      // the About alert must reuse the very image object that the menu shows
      assertSame(icon, about.getImage());
   }

   @Test
   public void exitSavesWhatTheNextLaunchLoads() {
      // these values differ from launch's defaults, so finding them after the relaunch shows they
      // were saved
      SaveStore.level = 4;
      SaveStore.speed = 9;
      SaveStore.score = 21;
      SaveStore.scoreDate = 99L;
      press("Exit");
      await("the MIDlet ends", () -> !(MIDletBridge.getCurrentMIDlet() instanceof CityRush));
      // exiting drops the sine table
      assertTrue(FixedMath.sinTable == null);
      // clearing the statics means only loading at the relaunch can bring the values back
      SaveStore.level = SaveStore.speed = SaveStore.score = 0;
      SaveStore.scoreDate = 0L;
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      // a new instance, so any CityRush counts, and the field now points at it
      midlet = awaitMenu(null);
      assertEquals(4, SaveStore.level);
      assertEquals(9, SaveStore.speed);
      assertEquals(21, SaveStore.score);
      assertEquals(99L, SaveStore.scoreDate);
   }

   @Test
   public void fixedMathTablesAndArithmetic() {
      // one is fixed-point 1; every check below scales by it
      long one = FixedMath.toFixed(1);
      for (int i = 0; i < FixedMath.segmentCount; i++) {
         // table entry i holds the sine and cosine of 45 * i degrees, to within a thousandth of
         // one
         assertEquals(Math.sin(Math.toRadians(45 * i)) * one, FixedMath.sinTable[i], one / 1000.0);
         assertEquals(Math.cos(Math.toRadians(45 * i)) * one, FixedMath.cosTable[i], one / 1000.0);
      }
      assertEquals(FixedMath.toFixed(-6), FixedMath.mul(FixedMath.toFixed(3), FixedMath.toFixed(-2)));
      // -1.5 times 0.5 gives -0.75, so mul keeps the sign and the scale
      assertEquals(-one * 3 / 4, FixedMath.mul(-one * 3 / 2, one / 2));
      assertEquals(one / 4, FixedMath.divide(one, FixedMath.toFixed(4)));
      // 1.5 divided by -0.5 gives -3
      assertEquals(-one * 3, FixedMath.divide(one * 3 / 2, -one / 2));
      // toInt of 2.5 gives 3, so it rounds rather than truncating
      assertEquals(3, FixedMath.toInt(one * 5 / 2));
   }

   @Test
   public void rotationTurnsThroughTheEightHeadings() {
      // heading 8 is included and must match heading 0, a full turn
      for (int heading = 0; heading <= 8; heading++) {
         Point p = new Point(50,40);
         p.rotateAround(new Point(50,50),heading);
         assertEquals(50 + 10 * Math.sin(Math.toRadians(45 * heading)), p.posX, 1);
         // a point 10 px north of the centre ends at angle 45 * heading, measured clockwise on
         // screen with y going down; heading 2 puts it at (60, 50)
         assertEquals(50 - 10 * Math.cos(Math.toRadians(45 * heading)), p.posY, 1);
      }
   }

   @Test
   public void steeringTurnsThroughTheHeadingsWithinTheSpeedLimits() {
      // world() sets up the car without a running loop, so only the steering calls below change it
      Player car = ((Player[]) get(world(), "units"))[0];
      String keys = "RRRBBBLLLFFFRLL";
      // each key turns one 45 degree step toward its own heading (R 2, B 4, L 6, F 8) and leaves
      // the heading as it is once there; north is both 8 and 0, so R from 8 gives 1 and L from 0
      // gives 7
      int[] headings = {1, 2, 2, 3, 4, 4, 5, 6, 6, 7, 8, 8, 1, 0, 7};
      for (int i = 0; i < keys.length(); i++) {
         switch (keys.charAt(i)) {
            case 'R': car.steerRight(); break;
            case 'L': car.steerLeft(); break;
            case 'F': car.steerForward(); break;
            default: car.steerBack();
         }
         assertEquals("after " + keys.substring(0,i + 1), headings[i], car.direction);
      }
      assertEquals(5, get(car, "speed"));
      car.direction = 0;
      for (int i = 0; i < 9; i++)
         car.steerForward();
      // nine forward presses while heading 0 stop at the top speed of 6
      assertEquals(6, get(car, "speed"));
      for (int i = 0; i < 9; i++)
         car.steerBack();
      // nine back presses stop at the lowest speed of -1
      assertEquals(-1, get(car, "speed"));
   }

   @Test
   public void wallsStopCarsCrashesWearBothAndCartsCloseIn() {
      PlayScreen screen = world();
      Player[] units = (Player[]) get(screen, "units");
      Player car = units[0], cart = units[1];
      int wear = cart.wear;
      assertTrue(screen.placeUnit(car));
      // putting the car on the cart makes placeUnit fail and adds one wear to each
      car.position.setPosition(cart.position.posX,cart.position.posY);
      assertFalse(screen.placeUnit(car));
      assertEquals(1, car.wear);
      assertEquals(wear + 1, cart.wear);
      set(screen, "unitCount", 1);
      // (24, 24) lies in tile (1, 1), the street corner just inside the ring
      car.position.setPosition(24,24);
      set(car, "speed", 6);
      assertTrue(car.move());
      assertFalse(car.move());
      // the first step at speed 6 took y from 24 to 18; the second would run into the ring, so the
      // car stays put, gains one wear and stops
      assertEquals(18, car.position.posY);
      assertEquals(2, car.wear);
      assertEquals(0, get(car, "speed"));
      // an open square: the cart drives up to the car
      byte[][] grid = (byte[][]) get(screen, "grid");
      // every tile inside the ring becomes road, leaving an open square
      for (int x = 1; x < grid.length - 1; x++)
         for (int y = 1; y < grid.length - 1; y++)
            grid[x][y] = 0;
      set(screen, "unitCount", 2);
      car.position.setPosition(200,180);
      cart.position.setPosition(30,40);
      for (int i = 0; i < 100; i++)
         ((Cart) cart).moveToward(car.position);
      // the starting distance along the axes is 170 + 140 = 310; after 100 steps the cart must be
      // closer than 155
      assertTrue(200 - cart.position.posX + 180 - cart.position.posY < (200 - 30 + 180 - 40) / 2);
   }

   @Test
   public void citiesAreSquareWalledAndAllTheirRoadsJoin() {
      // generate(7) is 39 tiles wide and generate(2) is 14
      assertTrue(TileMap.generate(7).length > TileMap.generate(2).length);
      byte[][] grid = TileMap.generate(7);
      int roads = 0;
      for (int x = 0; x < grid.length; x++) {
         assertEquals(grid.length, grid[x].length);
         for (int y = 0; y < grid.length; y++) {
            boolean ring = x == 0 || y == 0 || x == grid.length - 1 || y == grid.length - 1;
            // every ring tile is wall, a value of 5 or more
            assertTrue(!ring || grid[x][y] >= 5);
            // every value in the grid must have an image
            assertNotNull(TileMap.tileImages[grid[x][y]]);
            roads += grid[x][y] < 5 ? 1 : 0;
         }
      }
      // a flood fill from the corner street tile must reach every road tile, so the streets all
      // join; reach overwrites the grid, which is why this comes last
      assertEquals(roads, reach(grid, 1, 1));
   }

   // counts the road tiles that can be reached from this one
   private static int reach(byte[][] grid, int x, int y) {
      // walls and tiles already visited stop the fill; the ring keeps it inside the grid
      if (grid[x][y] >= 5)
         return 0;
      // marking the tile as wall counts it only once
      grid[x][y] = 5;
      return 1 + reach(grid,x - 1,y) + reach(grid,x + 1,y) + reach(grid,x,y - 1) + reach(grid,x,y + 1);
   }

   // the MIDlet's city, set up for the saved level and speed, not yet running
   private PlayScreen world() {
      // the MIDlet's game screen, taken before any game is started
      PlayScreen screen = (PlayScreen) get(midlet, "screen");
      // sets up a city from the saved speed, level and score; no loop runs it
      screen.setup(SaveStore.speed,SaveStore.level,SaveStore.score);
      return screen;
   }

   // starts a game from the menu and waits for the city
   private PlayScreen start() {
      press("Start");
      // the screen must also be running, so its first frame has begun
      await("the city", () -> shown() instanceof PlayScreen && ((PlayScreen) shown()).running);
      return (PlayScreen) shown();
   }

   // leaves the player alone in the city
   private static PlayScreen carFree(PlayScreen screen) {
      set(screen, "unitCount", 1);
      ((Player[]) get(screen, "units"))[0].wear = 0;
      return screen;
   }

   private MIDletAccess host() {
      return MIDletBridge.getMIDletAccess(midlet);
   }

   private Displayable shown() {
      return Display.getDisplay(midlet).getCurrent();
   }

   // sends the shown command with this label, as its soft key does
   private void press(String label) {
      // only the commands of the screen shown now can be pressed
      Displayable d = shown();
      for (Object c : commands(d)) {
         if (((Command) c).getLabel().equals(label)) {
            host().getDisplayAccess().commandAction((Command) c,d);
            return;
         }
      }
      // the failure lists the labels that were there
      fail("no " + label + " in " + labels(d));
   }

   private static Vector<?> commands(Displayable d) {
      try {
         // the command list is read through Displayable's declared getCommands method
         Method m = Displayable.class.getDeclaredMethod("getCommands");
         m.setAccessible(true);
         return (Vector<?>) m.invoke(d);
      } catch (Exception e) {
         // any reflection failure fails the test
         throw new AssertionError(e);
      }
   }

   private static String labels(Displayable d) {
      StringBuilder b = new StringBuilder();
      for (Object c : commands(d))
         b.append(((Command) c).getLabel()).append(',');
      return b.toString();
   }

   private static CityRush awaitMenu(CityRush same) {
      // the shown screen must be a Form titled CityRush, the same instance if one was given
      await("the menu", () -> MIDletBridge.getCurrentMIDlet() instanceof CityRush
            && (same == null || same == MIDletBridge.getCurrentMIDlet())
            && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Form
            && "CityRush".equals(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent().getTitle()));
      return (CityRush) MIDletBridge.getCurrentMIDlet();
   }

   private Form awaitForm(String title) {
      await(title, () -> shown() instanceof Form && title.equals(shown().getTitle()));
      return (Form) shown();
   }

   // the threads that run a game loop
   private static int loops() {
      int n = 0;
      // counts stack frames of GameScreen.run across all live threads
      for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
         for (StackTraceElement e : stack)
            if (e.getClassName().equals("GameScreen") && e.getMethodName().equals("run"))
               n++;
      return n;
   }

   static void await(String what, BooleanSupplier done) {
      // gives each wait up to 20 s
      long end = System.currentTimeMillis() + 20000;
      while (!done.getAsBoolean()) {
         if (System.currentTimeMillis() > end)
            fail("waited in vain for " + what);
         try {
            // checks the condition again every 5 ms
            Thread.sleep(5);
         } catch (InterruptedException e) {
            throw new AssertionError(e);
         }
      }
   }

   static Object get(Object o, String name) {
      try {
         // the field may be private and declared on a superclass
         return field(o.getClass(), name).get(o);
      } catch (IllegalAccessException e) {
         throw new AssertionError(e);
      }
   }

   static void set(Object o, String name, Object value) {
      try {
         // Field.set unboxes an Integer into an int field, so callers pass plain numbers
         field(o.getClass(), name).set(o, value);
      } catch (IllegalAccessException e) {
         throw new AssertionError(e);
      }
   }

   private static Field field(Class<?> c, String name) {
      try {
         Field f = c.getDeclaredField(name);
         f.setAccessible(true);
         return f;
      } catch (NoSuchFieldException e) {
         // a field not found here is looked for in the superclass
         return field(c.getSuperclass(), name);
      }
   }
}
