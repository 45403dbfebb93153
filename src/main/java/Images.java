/*
 * Keeps shared header and footer Image references as mutable static fields.
 */
import javax.microedition.lcdui.Image;

public final class Images {

    public static Image headerImage;
    public static Image footerImage;
    
    static {
        int[] toLoad = {36, 37, 12, 392, 1, 68};
    }
    
}
