package pelvator;
import javax.swing.JPanel;
import javax.swing.JTextField;
/** SKELETON (elements helper replaces it) */
public class DuraPicLabel extends DuraElement {
    public String imagepfad = "";
    public Control control = new Control();
    public static class Control extends JPanel { public JTextField pfad = new JTextField(); }
    public DuraPicLabel(DuraFormat format, DuraManager manager) {}
    public void loadImage(String pfad) { imagepfad = pfad; }
    public void initControls() {}
    public void twix() {}
}
