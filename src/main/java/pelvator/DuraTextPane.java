package pelvator;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;
/** SKELETON (elements helper replaces it) */
public class DuraTextPane extends DuraElement {
    public JTextPane jtextpane = new JTextPane();
    public StyleContext sc = new StyleContext();
    public Style style = sc.addStyle("text", null);
    public String fontname = "Dialog";
    public int fontsize = 12;
    public boolean bold, italic, underline;
    public int paragraphalignment;
    public DuraTextPane(DuraFormat format, DuraManager manager) {}
    public void setStyles() {}
    public void changeText(String t) { jtextpane.setText(t); }
    public void copyStyles(DuraTextPane other) {}
    public void twix() {}
    public void initControls() {}
    public String toXML() { return XMLEncoder.encode(jtextpane.getText()); }
}
