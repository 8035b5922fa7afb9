/**
 * Fixed-point trigonometry. An angle unit is 1/16 degree, so a turn is 5760, and sin and cos give
 * 16 for 1.0.
 */
public final class Trig
{
 private static final int TURN=360<<4;

 /**
  * Degrees, brought into 0..360 (360 itself stays a whole turn), as angle units.
  */
 public static int toAngle(int degrees)
 {
  while(degrees>360) degrees-=360;
  while(degrees<0) degrees+=360;
  return degrees<<4;
 }

 public static int sin(int angle)
 {
  return (int)Math.floor(Math.sin(angle*Math.PI/(TURN>>1))*16+0.5);
 }

 public static int cos(int angle)
 {
  return sin(angle+(TURN>>2));
 }
}
