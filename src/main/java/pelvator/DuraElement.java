package pelvator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.geom.AffineTransform;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Der Inhalt eines DuraInnerFrame. Jedes Element zeichnet sich selbst für die Größe seines Rahmens,
 * den Zoom und die Drehung des Formats; seine Controls zeigt es im workingpanel des Managers.
 */
public abstract class DuraElement extends JPanel {

    static ResourceBundle res = DuraResourceBundle.getBundle();

    public boolean dbconnected;
    public DuraFormat format;
    /** null auf den Kopien für Vorschau und Druck */
    public DuraManager manager;
    /** der Rahmen, gesetzt, sobald das Element in ihn gelegt wird */
    public DuraInnerFrame frame;

    public DuraElement(DuraFormat format, DuraManager manager) {
        this.format = format;
        this.manager = manager;
        setOpaque(false);
    }

    public boolean dbConnected() {
        return dbconnected;
    }

    /** baut die Controls bei Bedarf, füllt sie und zeigt sie, wenn der Rahmen der aktive ist */
    public abstract void showControls();

    /** stellt die Controls auf die Werte des Elements */
    public abstract void initControls();

    /** zeichnet das Element neu für Größe, Zoom und Winkel */
    public abstract void transform();

    /**
     * Der Inhalt steht im Winkel des Rahmens aufrecht: er wird um den Winkel des Formats minus den
     * des Rahmens gedreht gezeichnet, im Uhrzeigersinn wie das Hintergrundbild.
     */
    int drehung() {
        int w = frame == null ? format.winkel : frame.winkel;
        return ((format.winkel - w) % 360 + 360) % 360;
    }

    /** dreht g um drehung(); gibt die ungedrehte Fläche zurück, in die dann gezeichnet wird */
    Dimension drehe(Graphics2D g) {
        int c = drehung();
        int w = getWidth(), h = getHeight();
        if (c == 90) {
            g.translate(w, 0);
        }
        else if (c == 180) {
            g.translate(w, h);
        }
        else if (c == 270) {
            g.translate(0, h);
        }
        g.transform(AffineTransform.getQuadrantRotateInstance(c / 90));
        return (c == 90 || c == 270) ? new Dimension(h, w) : new Dimension(w, h);
    }

    /** legt die Controls unter das naviPanel, wenn dieser Rahmen des angezeigten Formats aktiv ist */
    void zeigeControls(JComponent control) {
        if (frame != null && frame.zeigtControls()) {
            format.removeControls();
            manager.workingpanel.add(control, BorderLayout.CENTER);
            manager.workingpanel.revalidate();
            manager.workingpanel.repaint();
        }
    }

    /** ein Control-Panel mit Titel aus Zeilen von Beschriftungen und Feldern */
    static void baueControl(JPanel control, String titel, Object[][] zeilen) {
        control.setLayout(new GridLayout(0, 1));
        control.setBorder(new TitledBorder(res.getString(titel)));
        for (int i = 0; i < zeilen.length; i++) {
            JPanel zeile = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
            for (int j = 0; j < zeilen[i].length; j++) {
                if (zeilen[i][j] instanceof String) {
                    zeile.add(new JLabel(res.getString((String)zeilen[i][j])));
                }
                else {
                    zeile.add((JComponent)zeilen[i][j]);
                }
            }
            control.add(zeile);
        }
    }
}
