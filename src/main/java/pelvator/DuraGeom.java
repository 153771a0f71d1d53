package pelvator;
import java.awt.Color;
/** SKELETON (elements helper replaces it) */
public class DuraGeom extends DuraElement {
    public Color color = Color.black;
    public double linesize = 1;
    public String shapename = "rectangle";
    public DuraGeom(DuraFormat format, DuraManager manager) {}
    public void showControls() {}
    public void initControls() {}
    public void twix() {}
}
