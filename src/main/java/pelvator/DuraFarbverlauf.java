package pelvator;
import java.awt.Color;
import javax.swing.JPanel;
/** SKELETON (elements helper replaces it) */
public class DuraFarbverlauf extends DuraElement {
    public Color firstcolor = Color.white, secondcolor = Color.black;
    public Control control;
    public static class Control extends JPanel { public Farbe color1 = new Farbe(), color2 = new Farbe(); }
    public static class Farbe { public Color actualcolor; }
    public DuraFarbverlauf(DuraFormat format, DuraManager manager) {}
    public void jbInit() throws Exception {}
    public void showControls() {}
    public void twix() {}
}
