/*
 * Fills its area with a linear gradient from firstcolor to secondcolor along the unrotated width,
 * so the gradient turns with the frame. The Control panel holds one DuraFarbknopf per colour;
 * choosing a colour in either copies both into the element and repaints it.
 */
package pelvator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Ein Farbverlauf von firstcolor (links) nach secondcolor (rechts), im Winkel des Rahmens.
 */
public class DuraFarbverlauf extends DuraElement {

    public Color firstcolor = Color.white, secondcolor = Color.blue;
    /** entsteht mit showControls */
    public Control control;

    public DuraFarbverlauf(DuraFormat format, DuraManager manager) {
        super(format, manager);
    }

    public void jbInit() throws Exception {
        setOpaque(false);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g.create();
        Dimension d = drehe(g2);
        // The gradient runs across the area returned by drehe(), so after a 90 degree rotation it
        // runs along the component's height. GradientPaint is not cyclic, so both colours go right
        // to the edges.
        g2.setPaint(new GradientPaint(0, 0, firstcolor, d.width, 0, secondcolor));
        g2.fillRect(0, 0, d.width, d.height);
        g2.dispose();
    }

    public void showControls() {
        if (control == null) {
            control = new Control();
        }
        initControls();
        zeigeControls(control);
    }

    public void initControls() {
        if (control != null) {
            // The buttons paint actualcolor directly, so setting it and repainting the panel is
            // enough to show the element's colours.
            control.color1.actualcolor = firstcolor;
            control.color2.actualcolor = secondcolor;
            control.repaint();
        }
    }

    public void transform() {
        repaint();
    }

    /** die beiden Farben des Verlaufs */
    public class Control extends JPanel {
        /**
         * Field initializers run when the panel is created and take the colours current at that
         * moment; initControls keeps them in step afterwards.
         */
        public DuraFarbknopf color1 = new DuraFarbknopf(firstcolor, new Runnable() {
            public void run() {
                uebernehme();
            }
        });
        public DuraFarbknopf color2 = new DuraFarbknopf(secondcolor, new Runnable() {
            public void run() {
                uebernehme();
            }
        });

        Control() {
            try {
                jbInit();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        void jbInit() throws Exception {
            baueControl(this, "elem_verlauf_titel", new Object[][] {{"elem_farbe1", color1, "elem_farbe2", color2}});
        }

        void uebernehme() {
            // Both colours are read from the buttons, so a change in one button also copies the
            // unchanged colour of the other.
            firstcolor = color1.actualcolor;
            secondcolor = color2.actualcolor;
            DuraFarbverlauf.this.repaint();
        }
    }
}
