// this is a comfort class to control 2D points / pixels
public final class Point {
   // screen coordinates
   public int posX, posY;

   // origo constructor
   public Point() {
      this(0,0);
   }
   
   // simple constructor
   public Point(int x, int y) {
      setPosition(x,y);
   }

   // rotate this point around another one by a table angle
   public void rotateAround(Point rotatePoint, int angle) {
      // no rotation for a zero or full angle
      if (angle==0 || angle==FixedMath.segmentCount) return;
      // convert to fixed point
      long xFixed = FixedMath.toFixed(posX - rotatePoint.posX);
      long yFixed = FixedMath.toFixed(posY - rotatePoint.posY);
      // the sinus and cosinus of the angle
      long sinA = FixedMath.sinTable[angle];
      long cosA = FixedMath.cosTable[angle];
      // rotate (in 2D) with precomputed sine and cosinus values, then readjust back
      long xRot = FixedMath.toInt(FixedMath.mul(xFixed, cosA) - FixedMath.mul(yFixed, sinA));
      long yRot = FixedMath.toInt(FixedMath.mul(yFixed, cosA) + FixedMath.mul(xFixed, sinA));
      // adjust back to the rotatePoint
      posX = (int) (xRot + rotatePoint.posX);
      posY = (int) (yRot + rotatePoint.posY);
   }

   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * Equivalent to setPosition(P1x, P1y) followed by rotateAround with P2 as the center.
    */
   public void setRotated(int P1x, int P1y, int P2x, int P2y, int angle) {
      // set position
      posX = P1x;
      posY = P1y;
      // and rotate
      // no rotation for a zero or full angle
      if (angle==0 || angle==FixedMath.segmentCount) return;
      // convert to fixed point
      long xFixed = FixedMath.toFixed(posX - P2x);
      long yFixed = FixedMath.toFixed(posY - P2y);
      // the sinus and cosinus of the angle
      long sinA = FixedMath.sinTable[angle];
      long cosA = FixedMath.cosTable[angle];
      // rotate (in 2D) with precomputed sine and cosinus values, then readjust back
      long xRot = FixedMath.toInt(FixedMath.mul(xFixed, cosA) - FixedMath.mul(yFixed, sinA));
      long yRot = FixedMath.toInt(FixedMath.mul(yFixed, cosA) + FixedMath.mul(xFixed, sinA));
      // adjust back to the rotatePoint
      posX = (int) (xRot + P2x);
      posY = (int) (yRot + P2y);
   }

   // comfort method to check coordinates
   public boolean contains(int x, int y, int width, int height) {
      // Half-open box: the right and bottom edges are excluded.
      return posX >= x && posX < x + width && posY >= y && posY < y + height;
   }
}
