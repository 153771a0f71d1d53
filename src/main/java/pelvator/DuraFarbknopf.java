/*
 * Shows actualcolor as a small framed swatch on the button and opens a JColorChooser when pressed.
 * After a confirmed choice it stores the colour, repaints and runs aenderung so the owner can take
 * the new colour.
 */
package pelvator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * Knopf der Controls, der actualcolor als Farbfeld zeigt und sie mit dem JColorChooser wählen
 * lässt; nach einer Wahl läuft aenderung.
 */
public class DuraFarbknopf extends JButton {

    static ResourceBundle res = DuraResourceBundle.getBundle();

    public Color actualcolor;
    Runnable aenderung;

    public DuraFarbknopf(Color farbe, Runnable aenderung) {
        this.actualcolor = farbe;
        this.aenderung = aenderung;
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(actualcolor);
                // The swatch fills 28 by 14 pixels. The frame uses 27 by 13 because drawRect
                // covers one pixel more than its width and height.
                g.fillRect(x, y, 28, 14);
                g.setColor(Color.black);
                g.drawRect(x, y, 27, 13);
            }

            public int getIconWidth() {
                return 28;
            }

            public int getIconHeight() {
                return 14;
            }
        });
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                waehleFarbe();
            }
        });
    }

    void waehleFarbe() {
        Color c = JColorChooser.showDialog(this, res.getString("elem_farbe_waehlen"), actualcolor);
        // JColorChooser.showDialog returns null on cancel; then the colour stays and aenderung
        // does not run.
        if (c != null) {
            actualcolor = c;
            repaint();
            aenderung.run();
        }
    }
}
