import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Marker
{
   // position in the map
   public final Point position = new Point();

   public Marker(byte[][] map, int size) {
      placeRandomly(map,size);
   }

   /**
    * Retries until the tile under the position is below TileMap.WALL, so the map needs at least
    * one such tile within size.
    */
   public void placeRandomly(byte[][] map, int size) {
      // find a random location which is not on a wall tile
      do {
         position.setPosition(GameUtils.randomInt(size),GameUtils.randomInt(size));
      } while (map[position.posX / TileMap.tileSize][position.posY
            / TileMap.tileSize] >= TileMap.WALL);
   }
   
   /**
    * position is in map pixels and x, y is the view offset; the touch test is a box of cellSize on
    * each axis.
    */
   public boolean drawAndTouches(Graphics g, Image img, int x, int y, Player player) {
      // draw the actual marker then
      g.drawImage(img,position.posX - x,position.posY - y,Graphics.HCENTER | Graphics.VCENTER);
      // check if the player touches the marker
      return Math.abs(position.posX - player.position.posX) < Player.cellSize
            && Math.abs(position.posY - player.position.posY) < Player.cellSize;
   }
}
