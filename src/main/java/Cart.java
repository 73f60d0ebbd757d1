import javax.microedition.lcdui.Graphics;

public final class Cart extends Player
{
   // blink state of the center dot
   private boolean filled = true;
   
   // colors to draw this object
   private static int[] colors2 = pickColors();
   
   public Cart(int pathSize) {
      super(pathSize);
   }
   
   private static int[] pickColors() {
      // returned colors
      int[] cols;
      // check if the color display is allowed
      if (GameScreen.colorDisplay) {
         cols = new int[]{0,255,255};
      } else {
         cols = new int[]{255,255,255};
      }
      // return the color array
      return cols;
   }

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
      g.setColor(colors2[0],colors2[1],colors2[2]);
   }

   protected void drawOutline(Graphics g, int orig, int origRight, int right, int middle, Point offset) {
      // draw the body as two rotated triangles
      g.setGrayScale(0);
      shape.setVertices(orig,origRight,right,origRight,right,middle);
      shape.rotate(offset,direction);
      shape.fillTriangle(g);
      shape.setVertices(orig,origRight,orig,middle,right,middle);
      shape.rotate(offset,direction);
      shape.fillTriangle(g);
      drawDot(g,offset);
   }

   private void drawDot(Graphics g, Point offset) {
      g.setGrayScale(255);
      if (filled = !filled) {
         g.fillArc(offset.posX - 1,offset.posY - 1,2,2,0,360);
      } else {
         g.drawArc(offset.posX - 1,offset.posY - 1,2,2,0,360);
      }
   }
}
