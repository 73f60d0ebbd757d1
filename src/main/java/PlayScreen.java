import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen extends GameScreen
{
   // money marker icon
   private static final Image moneyIcon = GameUtils.loadImage("money");
   // repair marker icon
   private static final Image repairIcon = GameUtils.loadImage("repair");

   // anchor of the tile images
   private static final int TILE_ANCHOR = Graphics.LEFT | Graphics.TOP;
   // anchor of the money counter image
   private static final int COUNTER_ANCHOR = Graphics.RIGHT | Graphics.TOP;

   // the map
   private byte[][] grid;

   // current map width and height in pixels
   private int mapSize;
   
   // the current money level
   private int money = 0;
   // the money indicator
   private Image counterImage;
   // blink state, used for the wear indicator
   private boolean blink = false;
   // the center of the screen, where the player is drawn
   private final Point view = new Point(width / 2,height / 2);
   
   // number of elements in the units array
   private int unitCount;
   // player and computer units (0 the player ship)
   private Player[] units;
   
   // money icons used in the game
   private Marker[] moneyMarkers;
   
   // repair icons used in the game
   private Marker[] repairMarkers;
   
   // in how many tiles can fit on screen
   private final int visibleCols = width / TileMap.tileSize + 3;
   // in how many tiles can fit on screen
   private final int visibleRows = height / TileMap.tileSize + 3;

   public PlayScreen(GameMidlet midlet) {
      super(midlet);
   }

   // this is where the game starts
   protected void setup(int speedP, int levelP, int scoreP) {
      // a higher value gives a shorter frame delay
      frameDelay = (10 - speedP) * 10;
      // allocate and fill the new map
      grid = null;
      // mapSize and drawGrid use grid.length for both axes, so the generated grid is treated as
      // square.
      grid = TileMap.generate(levelP + 2);
      // calculate real map size in pixels
      mapSize = TileMap.tileSize * grid.length;
      // tell the objects who collides with them
      Player.collider = this;
      // make the ships, remove the old content first
      units = null;
      // Index 0 is the player and every later entry is a Cart, which update relies on when
      // casting.
      units = new Player[4 + levelP];
      unitCount = 0;
      units[unitCount] = new Player(mapSize);
      // After this loop unitCount equals units.length.
      while (++unitCount < units.length) {
         units[unitCount] = new Cart(mapSize);
      }
      // player ship starts with no wear
      units[0].wear = 0;

      // make money markers, remove first
      moneyMarkers = null;
      moneyMarkers = new Marker[4];
      for (int i = 0; i < moneyMarkers.length; i++) {
         // Each marker lands on a random tile below TileMap.WALL; markers may share a tile.
         moneyMarkers[i] = new Marker(grid,mapSize);
      }
      // make repair markers, remove first
      repairMarkers = null;
      repairMarkers = new Marker[4];
      for (int i = 0; i < repairMarkers.length; i++) {
         repairMarkers[i] = new Marker(grid,mapSize);
      }

      // start with no money
      showMoney(0);
      update();
   }

   private void showMoney(int moneyP) {
      // level counter change
      money = moneyP;
      // create the description string
      String moneyS = money + "$";
      // create the image where it should be painted
      int moneyW = Font.getDefaultFont().stringWidth(moneyS) + 4;
      int moneyX = width - moneyW + 1;
      int moneyH = Font.getDefaultFont().getHeight() - 2;
      // store the counter image
      counterImage = Image.createImage(moneyW,moneyH + 1);
      Graphics moneyG = counterImage.getGraphics();
      moneyG.drawRect(0,0,moneyW - 2,moneyH);
      moneyG.drawString(moneyS,2,0,Graphics.LEFT | Graphics.TOP);
   }

   protected void update() {
      // move the player unit
      units[0].move();
      // move the other units to the ship
      for (int i = 1; i < unitCount; i++) {
         ((Cart)units[i]).moveToward(units[0].position);
      }
   }

   public void paint(Graphics g) {
      // clear the buffer, white background
      g.setGrayScale(255);
      g.fillRect(0,0,width,height);

      // view offset that keeps the player at the center of the screen
      int x = units[0].position.posX - view.posX;
      int y = units[0].position.posY - view.posY;

      // draw the map of current position
      drawGrid(g,x,y);
      
      // check which money markers was touched
      for (int i = 0; i < moneyMarkers.length; i++) {
         // Only markers inside the screen are drawn, and only those can be collected.
         if (moneyMarkers[i].position.contains(x,y,width,height)) {
            // is the tile touched by the player ship?
            if (moneyMarkers[i].drawAndTouches(g,moneyIcon,x,y,units[0])) {
               moneyMarkers[i].placeRandomly(grid,mapSize);
               // The counter image is rebuilt on every pickup.
               showMoney(money + 1);
            }
         }
      }
      // check which repair markers was touched
      for (int i = 0; i < repairMarkers.length; i++) {
         if (repairMarkers[i].position.contains(x,y,width,height)) {
            // is the tile touched by the player ship?
            if (repairMarkers[i].drawAndTouches(g,repairIcon,x,y,units[0])) {
               repairMarkers[i].placeRandomly(grid,mapSize);
               // the repair marker reduces the wear
               if ((units[0].wear -= 5) < 0) {
                  units[0].wear = 0;
               }
            }
         }
      }
      // paint the computer ships
      for (int i = 1; i < unitCount; i++) {
         // draw only the visible ones
         if (units[i].position.contains(x,y,width,height))
            units[i].render(g,x,y);
      }
      // the player ship will be drawn later
      units[0].render(g,x,y);

      // draw money level indicator
      g.drawImage(counterImage,width,0,COUNTER_ANCHOR);
      // ship wear indicator
      // frame
      g.setGrayScale(255);
      g.fillRect(0,0,5,30);
      // Half the wear is shown in the 30-pixel bar; above 25 the frame blinks, and blink toggles
      // only then because of the short-circuit.
      int wear = units[0].wear / 2;
      g.setGrayScale((wear > 25 && (blink = !blink)) ? 255 : 0);
      g.drawRect(0,0,4,30);
      // trigger game over mode when the wear indicator is full
      if (wear >= 29) {
         gameOver(money);
      }
      g.setGrayScale(0);
      g.fillRect(1,1,3,wear);
   }

   private void drawGrid(Graphics g, int x, int y) {
      // compute the starting tile of the map
      int startX = (x / TileMap.tileSize) - 1;
      if (startX < 0)
         startX = 0;
      int startY = (y / TileMap.tileSize) - 1;
      if (startY < 0)
         startY = 0;
      // only a portion of the grid is drawn on the screen, calculate which one
      int endX = startX + visibleCols;
      // The end is clamped to grid.length on both axes.
      if (endX >= grid.length)
         endX = grid.length;
      int endY = startY + visibleRows;
      if (endY >= grid.length)
         endY = grid.length;
      // compute the screen position
      int origX = startX * TileMap.tileSize - x;
      int origY = startY * TileMap.tileSize - y;
      for (int ix = startX; ix < endX; ix++) {
         int currentY = origY;
         for (int iy = startY; iy < endY; iy++) {
            // Each tile value is used directly as an index into TileMap.tileImages.
            g.drawImage(TileMap.tileImages[grid[ix][iy]],origX,currentY,TILE_ANCHOR);
            currentY += TileMap.tileSize;
         }
         origX += TileMap.tileSize;
      }
   }

   /**
    * Reached through Player.collider. Returns false for a wall tile or an overlap; on overlap both
    * units gain 1 wear, and only the first overlapping unit counts.
    */
   public boolean placeUnit(Player p) {
      // check if the position is allowed to place the player
      int tileX = p.position.posX / TileMap.tileSize;
      int tileY = p.position.posY / TileMap.tileSize;
      // if the object is in a wall then return
      if (grid[tileX][tileY] >= TileMap.WALL)
         return false;
      // check whether the unit hits another one, both get worn
      for (int i = 0; i < unitCount; i++) {
         if (overlaps(p,units[i])) {
            p.wear++;
            units[i].wear++;
            return false;
         }
      }
      // position is valid
      return true;
   }

   private boolean overlaps(Player p1, Player p2) {
      // A unit never collides with itself, so placeUnit can scan all units, including p.
      if (p1 == p2)
         return false;
      // box collision detection
      return Math.abs(p1.position.posX - p2.position.posX) < Player.cellSize && Math.abs(p1.position.posY - p2.position.posY) < Player.cellSize;
   }
   
   protected void moveRight() {
      units[0].steerRight();
   }

   protected void moveLeft() {
      units[0].steerLeft();
   }

   protected void moveUp() {
      units[0].steerForward();
   }

   protected void moveDown() {
      units[0].steerBack();
   }
}
