// This is a simple, yet fast fixed point implementation
public final class FixedMath {
   /**
    * Number of fraction bits: a value v means v / 2^24, so toFixed(3) is 3 << 24.
    */
   private final static int SHIFT = 24;
   // 1.0
   private final static long ONE = 1 << SHIFT;
   // fraction mask
   private final static long FRACTION_MASK = ONE - 1;
   // 0.0
   private final static long ZERO = 0;
   // pi in fixed point
   private final static long PI = 52707178;
   // pi / 180
   private final static long RADIANS_PER_DEGREE = divide(PI,toFixed(180));
   
   // degrees per table entry
   public static int segmentSize;
   /**
    * Entry count of both tables, 360 / segmentSize; Point treats this index like 0, as a full
    * turn.
    */
   public static int segmentCount;
   // sine table
   public static long[] sinTable;
   // cosine table
   public static long[] cosTable;
   
   // this utility class cannot be instantiated
   private FixedMath() {}

   // builds the sine and cosine tables
   public static void init(int segmentSizeP) {
      segmentSize = segmentSizeP;
      segmentCount = 360/segmentSize;

      sinTable = new long[segmentCount];
      cosTable = new long[sinTable.length];

      for (int i = 0; i < sinTable.length; i++) {
         // Entry i holds i * segmentSize degrees in radians, since sinFixed takes radians; with
         // segmentSize 10, entry 9 is 90 degrees.
         long angle = mul(toFixed(i * segmentSize), RADIANS_PER_DEGREE);
         sinTable[i] = sinFixed(angle);
         cosTable[i] = cosFixed(angle);
      }
   }
   
   public static void release() {
      // Afterwards, table lookups in Point throw NullPointerException until init runs again.
      cosTable = sinTable = null;
   }
   
   public static long sinFixed(long angle) {
      // convert from radian to degree, then keep the angle in range 360
      angle = mul(angle, divide(toFixed(180), PI))%toFixed(360);
      // wrap negative angles
      if (angle<0) angle = toFixed(360) + angle;
      // limit the angle to 90 degree, because of the symetry
      long limitedAngle = angle;
      // Folds the angle into -90..90 using sine symmetry: 120 becomes 60, 300 becomes -60.
      if (angle>=toFixed(90) && angle<toFixed(270)) {
         limitedAngle = toFixed(180) - angle;
      } else if (angle>=toFixed(270) && angle<toFixed(360)) {
         limitedAngle = -(toFixed(360)-angle);
      }

      angle = limitedAngle;
      
      // polynomial approximation
      long result;
      // Dividing the folded degrees by 90 gives a fixed value from -1 to 1 for the odd polynomial.
      long x = angle/90;
      long x2 = mul(x, x);

      result = 
    mul(x, 26353564 + 
        mul(x2, -10836755 + 
            mul(x2, 1333581 + 
                mul(x2, -73190))));

      return result;
   }
   
   public static long cosFixed(long angle) {
      // pi / 2 minus the angle
      return sinFixed(PI / 2 - angle);
   }

   public static long max(long a, long b) {
      return a>=b ? a : b;
   }
   
   public static long divide(long a, long b) {
      boolean negative = false;
      int precision = FixedMath.SHIFT;
      // Dividing by ONE returns a unchanged, and a divisor without fraction bits divides a by its
      // integer part: PI by toFixed(180) gives 52707178 / 180 = 292817.
      if (b == ONE) return a;

      if ((b & FRACTION_MASK) == 0) {
         return a / (b>>precision);
      }
      
      if ((a < 0 && b > 0) || (a > 0 && b < 0)) negative = true;
      if (a < 0) a = -a;
      if (b < 0) b = -b;
      
      // Halves both operands until a << precision fits in a signed long; the final shift restores
      // the 24-bit scale.
      while (max(a, b) >= (1L << (63 - precision))) {
         a>>= 1;
         b>>= 1;
         precision--;
      }
      
      long result = (a << precision) / b << (FixedMath.SHIFT-precision);
      return (negative ? -result : result);
   }
   
   public static long mul(long a, long b) {
      int precision = FixedMath.SHIFT;
      boolean negative = false;
      long FRAC = FRACTION_MASK;

      // An operand with no fraction bits multiplies as a plain integer: toFixed(2) times x is just
      // 2 * x.
      if ((a & FRAC) == 0) {
         return (a>>precision) * b;
      }
      
      if ((b & FRAC) == 0) {
         return (b>>precision) * a;
      }
      
      if ((a < 0 && b > 0) || (a > 0 && b < 0)) negative = true;
      if (a < 0) a = -a;
      if (b < 0) b = -b;

      while (max(a, b) >= (1L << (63 - precision))){
         a>>= 1;
         b>>= 1;
         FRAC>>= 1;
         precision--;
      }
      
      // Splits each operand into integer and fraction parts and sums the four partial products,
      // each cross term rescaled by precision.
      long result = ((a>>precision) * (b>>precision)<<precision) + ((a & FRAC) * (b & FRAC) >> precision) + ((a & ~FRAC) * (b & FRAC) >> precision) + ((a & FRAC) * (b & ~FRAC) >> precision) << (FixedMath.SHIFT - precision);
      
      if (result < 0) {
         throw new ArithmeticException("Float.mul: overflow");
      }
      return (negative ? -result : result);
   }
   
   public static long toFixed(long a) {
      return a << FixedMath.SHIFT;
   }
   
   public static long toInt(long a) {
      // roundDecimals adds one half before the shift drops the fraction, so 2.5 becomes 3.0 and
      // then 3.
      return roundDecimals(a, 0)>>FixedMath.SHIFT;
   }
   
   public static long roundDecimals(long a, int decimals) {
      long dec = 10;
      for (int i = 0; i < decimals; i++)
         dec *= 10;
      
      // Half of the last kept digit: 0.5 for zero decimals, 0.05 for one; only this offset is
      // added, the caller truncates.
      long rounding = divide(toFixed(5), toFixed(dec));
      if (a < 0) rounding = -rounding;
      return a + rounding;
   }
}
