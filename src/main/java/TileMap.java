import javax.microedition.lcdui.Image;

// the city map: square blocks of wall between streets, walled all round
public final class TileMap
{
   // width and height of a tile in pixels
   public static final int tileSize = 16;
   // tile values, under 5 is road, 5 and over is wall
   private static final byte ROAD = 0;
   public static final byte WALL = 5;
   // street width and block width in tiles
   private static final int STREET = 2;
   private static final int BLOCK = 3;
   // one image for each tile value
   public static final Image[] tileImages = new Image[WALL + 1];

   static {
      tileImages[ROAD] = GameUtils.loadImage("road");
      tileImages[WALL] = GameUtils.loadImage("wall");
   }

   private TileMap() {
   }

   // a city of blocks x blocks blocks, some of them left open as squares
   public static byte[][] generate(int blocks) {
      // A wall ring on each side, then a street before every block and one after the last. For 2
      // blocks: 2 * (2 + 3) + 2 + 2 = 14 tiles.
      int size = blocks * (STREET + BLOCK) + STREET + 2;
      byte[][] grid = new byte[size][size];
      // the outer ring is wall
      for (int i = 0; i < size; i++) {
         grid[i][0] = grid[i][size - 1] = grid[0][i] = grid[size - 1][i] = WALL;
      }
      // the blocks between the streets
      for (int bx = 0; bx < blocks; bx++) {
         for (int by = 0; by < blocks; by++) {
            // One block in four on average stays road, leaving an open square.
            if (GameUtils.randomInt(4) == 0)
               continue;
            for (int x = 0; x < BLOCK; x++) {
               for (int y = 0; y < BLOCK; y++) {
                  // Block bx starts at 3 + 5 * bx, past the ring and its street, so every block
                  // has a two-tile street on all sides.
                  grid[1 + STREET + bx * (STREET + BLOCK) + x][1 + STREET + by * (STREET + BLOCK) + y] = WALL;
               }
            }
         }
      }
      return grid;
   }
}
