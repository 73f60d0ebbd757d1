import javax.microedition.lcdui.Graphics;

/**
 * Carts are the computer-driven units; PlayScreen steers every unit after index 0 toward the
 * player through moveToward.
 */
public final class Cart extends Player
{
   // blink state of the center dot
   private boolean filled = true;
   
   // colors to draw this object
   private static int[] colors = pickColors();
   
   public Cart(int pathSize) {
      super(pathSize);
   }
   
   private static int[] pickColors() {
      // check if the color display is allowed
      if (GameScreen.colorDisplay) {
         return new int[]{0,255,255};
      }
      return new int[]{255,255,255};
   }

   /**
    * Steers on each axis only while the coordinate differs, so a matching axis gets no steer call,
    * then moves exactly once.
    */
   public void moveToward(Point dest) {
      // check in which direction should this ship steers
      if (position.posX < dest.posX) {
         steerRight();
      }
      if (position.posY < dest.posY) {
         steerBack();
      }
      if (position.posY > dest.posY) {
         steerForward();
      }
      if (position.posX > dest.posX) {
         steerLeft();
      }
      move();
   }
   
   protected void applyColor(Graphics g) {
      g.setColor(colors[0],colors[1],colors[2]);
   }

   protected void drawOutline(Graphics g, int left, int top, int right, int bottom, Point point) {
      // draw the body as two rotated triangles
      g.setGrayScale(0);
      shape.setVertices(left,top,right,top,right,bottom);
      shape.rotate(point,direction);
      shape.fillTriangle(g);
      shape.setVertices(left,top,left,bottom,right,bottom);
      shape.rotate(point,direction);
      shape.fillTriangle(g);
      drawDot(g,point);
   }

   private void drawDot(Graphics g, Point point) {
      g.setGrayScale(255);
      // The assignment toggles filled on every draw, so the dot alternates between filled and
      // outlined from frame to frame.
      if (filled = !filled) {
         g.fillArc(point.posX - 1,point.posY - 1,2,2,0,360);
      } else {
         g.drawArc(point.posX - 1,point.posY - 1,2,2,0,360);
      }
   }
}
