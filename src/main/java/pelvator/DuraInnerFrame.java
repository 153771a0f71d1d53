package pelvator;
import javax.swing.JInternalFrame;
/** SKELETON (elements helper replaces it) */
public class DuraInnerFrame extends JInternalFrame {
    public DuraElement element;
    public String name;
    public int originalxpos, originalypos, originalwidth, originalheight, winkel;
    String contenttype;
    DuraFormat format;
    public DuraInnerFrame(DuraFormat format) { this.format = format; }
    public void setActive() {}
    public void setInactive() {}
    public String getContentType() { return contenttype; }
    public void setContentType(String t) { contenttype = t; }
    public void setOriginalLocation(int x, int y) { originalxpos = x; originalypos = y; }
    public void setOriginalSize(int w, int h) { originalwidth = w; originalheight = h; }
    public void toFront(boolean b) { toFront(); }
    public void twix(int winkel) { this.winkel = winkel; }
    public void untwix(int winkel) {}
}
