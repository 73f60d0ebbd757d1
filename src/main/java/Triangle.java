import javax.microedition.lcdui.Graphics;

// This is a FixedPoint triangle implementation
public final class Triangle {
   /**
    * Triangle rows use 16 fraction bits, independent of the 24 in FixedMath.
    */
   private static final int FIXED_ONE = 1 << 16;
   // vertices coordinate
   public final Point vertex1 = new Point();
   public final Point vertex2 = new Point();
   public final Point vertex3 = new Point();
   
   // manually set the vertices
   public void setVertices(int x1, int y1, int x2, int y2, int x3, int y3) {
      vertex1.setPosition(x1,y1);
      vertex2.setPosition(x2,y2);
      vertex3.setPosition(x3,y3);
   }

   // rotate the triangle by +angle, fixed point direction
   public void rotate(Point rotatePoint, int angle) {
      vertex1.rotateAround(rotatePoint,angle);
      vertex2.rotateAround(rotatePoint,angle);
      vertex3.rotateAround(rotatePoint,angle);
   }

   // draw outlines
   public void drawEdges(Graphics g) {
      g.drawLine(vertex1.posX,vertex1.posY,vertex2.posX,vertex2.posY);
      g.drawLine(vertex2.posX,vertex2.posY,vertex3.posX,vertex3.posY);
   }

   // fast triangle filler
   public void fillTriangle(Graphics g) {
      // sort vertices vertically with bubble sort
      if (vertex1.posY > vertex2.posY) {
         int TmpX = vertex1.posX;
         vertex1.posX = vertex2.posX;
         vertex2.posX = TmpX;
         int TmpY = vertex1.posY;
         vertex1.posY = vertex2.posY;
         vertex2.posY = TmpY;
      }
      if (vertex1.posY > vertex3.posY) {
         int TmpX = vertex1.posX;
         vertex1.posX = vertex3.posX;
         vertex3.posX = TmpX;
         int TmpY = vertex1.posY;
         vertex1.posY = vertex3.posY;
         vertex3.posY = TmpY;
      }
      if (vertex2.posY > vertex3.posY) {
         int TmpX = vertex2.posX;
         vertex2.posX = vertex3.posX;
         vertex3.posX = TmpX;
         int TmpY = vertex2.posY;
         vertex2.posY = vertex3.posY;
         vertex3.posY = TmpY;
      }

      // edge slopes, zero for horizontal edges
      long slope12 = 0; // my special fixed-point variable
      // A horizontal edge keeps slope 0 to avoid dividing by zero. From (0,0) to (10,5) the slope
      // is 65536 * 10 / 5 = 131072, that is 2.0 pixels per row.
      if (vertex2.posY != vertex1.posY)
         slope12 = FIXED_ONE * (vertex2.posX - vertex1.posX) / (vertex2.posY - vertex1.posY);
      long slope23 = 0; // my special fixed-point variable
      if (vertex3.posY != vertex2.posY)
         slope23 = FIXED_ONE * (vertex3.posX - vertex2.posX) / (vertex3.posY - vertex2.posY);
      long slope13 = 0; // my special fixed-point variable
      if (vertex3.posY != vertex1.posY)
         slope13 = FIXED_ONE * (vertex3.posX - vertex1.posX) / (vertex3.posY - vertex1.posY);
      long LY = vertex1.posY;
      long LW = FIXED_ONE * vertex1.posX;
      long RW = LW;
      // With a flat top the right edge starts at vertex2, and the first loop draws nothing.
      if (vertex1.posY == vertex2.posY)
         RW = FIXED_ONE * vertex2.posX;
      // Upper half: rows from vertex1 up to, but not including, vertex2, between edges 1-3 and
      // 1-2. drawLine accepts either end first.
      while (LY < vertex2.posY) {
         g.drawLine((int)(LW >> 16),(int)(LY),(int)(RW >> 16),(int)(LY));
         LW += slope13;
         RW += slope12;
         LY++;
      }
      // go with the second part of edge
      while (LY <= vertex3.posY) {
         g.drawLine((int)(LW >> 16),(int)(LY),(int)(RW >> 16),(int)(LY));
         LW += slope13;
         RW += slope23;
         LY++;
      }
   }
}
