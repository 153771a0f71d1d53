package pelvator;
import javax.swing.JPanel;
/** SKELETON (elements helper replaces it) */
public abstract class DuraElement extends JPanel {
    public boolean dbconnected;
    public boolean dbConnected() { return dbconnected; }
}
