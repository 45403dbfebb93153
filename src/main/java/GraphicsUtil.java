/*
 * Small static helpers: a pixel-mask image filter, a float sign test, absolute values, a float
 * maximum and a random int from one shared generator.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

final class GraphicsUtil {
   private static Random random = new Random();

   /**
    * ANDs every ARGB pixel with mask and builds a new image that keeps alpha, so for example mask
    * 0x00FFFFFF gives a fully transparent copy.
    */
   public static Image maskImage(Image image, int mask) {
      int width = image.getWidth();
      int height = image.getHeight();
      int[] source = new int[width * height];
      int[] masked = new int[width * height];
      image.getRGB(source, 0, width, 0, 0, width, height);

      for(int i = 0; i < source.length; ++i) {
         masked[i] = source[i] & mask;
      }

      return Image.createRGBImage(masked, width, height, true);
   }

   /**
    * Also true when either value is exactly zero, so zero matches any sign.
    */
   static boolean signsMatch(float first, float second) {
      return first > 0.0F && second > 0.0F || first < 0.0F && second < 0.0F || first == 0.0F || second == 0.0F;
   }

   public static int absInt(int value) {
      if(value < 0) {
         value = -value;
      }

      return value;
   }

   public static float absFloat(float value) {
      if(value < 0.0F) {
         value = -value;
      }

      return value;
   }

   public static float max(float first, float second) {
      if(first == second) {
         return first;
      } else if(first > second) {
         return first;
      } else {
         return second;
      }
   }

   public static int nextRandom() {
      return absInt(random.nextInt());
   }
}
