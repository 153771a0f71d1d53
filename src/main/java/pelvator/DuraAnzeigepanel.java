package pelvator;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * Zeigt das aktuelle Etikett des Bogens; actualFormatList hält alle Etiketten des Bogens.
 */
public class DuraAnzeigepanel extends JPanel {

    public DuraFormat actualformat;
    public LinkedList actualFormatList = new LinkedList();
    public DuraHauptfenster hauptfenster;

    public DuraAnzeigepanel(DuraHauptfenster hauptfenster) {
        this.hauptfenster = hauptfenster;
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        setLayout(new FlowLayout(FlowLayout.CENTER, 20, 20));
        setBackground(Color.lightGray);
    }

    /** Zeigt das Etikett an der Stelle idx (ab 1) der Liste. */
    public void zeigeFormat(int idx) {
        removeAll();
        actualformat = (DuraFormat)actualFormatList.get(idx - 1);
        add(actualformat);
        revalidate();
        repaint();
    }
}
