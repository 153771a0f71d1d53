/*
 * Draws one outline shape in the element's area (a rectangle, an ellipse or a line) in the stored
 * color, with a stroke width that scales with the label's zoom. A Control panel edits these three
 * values. showControls builds the panel once, fills it from the fields through initControls and
 * hands it to zeigeControls. Edits in the panel flow back through uebernehme into the fields and
 * trigger a repaint, and paintComponent reads the fields anew on each paint.
 */
package pelvator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Eine Form im Rahmen: "rectangle" und "ellipse" innen am Rand, "line" mittig längs der längeren
 * Seite. linesize ist die Linienstärke im ungezoomten Etikett.
 */
public class DuraGeom extends DuraElement {

    /**
     * The combo box items in Control are built in this same order, so a selected index maps
     * straight to one of these names.
     */
    static final String[] FORMEN = {"rectangle", "ellipse", "line"};

    public Color color = Color.black;
    public double linesize = 1;
    public String shapename = "rectangle";
    /** entsteht mit showControls */
    public Control control;

    public DuraGeom(DuraFormat format, DuraManager manager) {
        super(format, manager);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g.create();
        Dimension d = drehe(g2);
        // Stroke width in screen pixels: linesize 2 at zoom 1.5 gives 3.
        double s = linesize * format.zoom;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);
        g2.setStroke(new BasicStroke((float)s));
        if (shapename.equals("ellipse")) {
            // Inset by half the stroke so the outer edge of the stroke stays inside d; with s = 4
            // and width 100 the ellipse starts at x 2 with width 96, and its stroke covers 0 to
            // 100.
            g2.draw(new Ellipse2D.Double(s / 2, s / 2, d.width - s, d.height - s));
        }
        else if (shapename.equals("line")) {
            // The line follows the longer side; a square area gets a horizontal line.
            if (d.width >= d.height) {
                g2.draw(new Line2D.Double(0, d.height / 2.0, d.width, d.height / 2.0));
            }
            else {
                g2.draw(new Line2D.Double(d.width / 2.0, 0, d.width / 2.0, d.height));
            }
        }
        else {
            // Any other shapename falls back to the rectangle.
            g2.draw(new Rectangle2D.Double(s / 2, s / 2, d.width - s, d.height - s));
        }
        // Only the copy from g.create is disposed; g itself belongs to the caller.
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
        if (control == null) {
            return;
        }
        // While setze is true uebernehme returns at once, because setSelectedIndex and setValue
        // fire the listeners and would otherwise write half-filled widget values back into the
        // fields.
        control.setze = true;
        // indexOf gives -1 for an unknown name; max turns that into 0, the rectangle, matching the
        // fallback in paintComponent.
        control.form.setSelectedIndex(Math.max(0, java.util.Arrays.asList(FORMEN).indexOf(shapename)));
        control.staerke.setValue(Double.valueOf(linesize));
        control.farbe.actualcolor = color;
        control.farbe.repaint();
        control.setze = false;
    }

    public void transform() {
        // Nothing to recompute: paintComponent derives stroke and geometry from the current zoom
        // each time.
        repaint();
    }

    /** Form, Linienstärke und Farbe */
    public class Control extends JPanel {
        public JComboBox form = new JComboBox(new String[] {res.getString("elem_rectangle"),
                res.getString("elem_ellipse"), res.getString("elem_line")});
        /**
         * Starts at 1.0, with a range of 0.1 to 100 and a step of 0.5; the model is built from
         * doubles, which the Double cast in uebernehme relies on.
         */
        public JSpinner staerke = new JSpinner(new SpinnerNumberModel(1.0, 0.1, 100.0, 0.5));
        public DuraFarbknopf farbe = new DuraFarbknopf(color, new Runnable() {
            public void run() {
                uebernehme();
            }
        });
        boolean setze = false;

        Control() {
            try {
                jbInit();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        void jbInit() throws Exception {
            form.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    uebernehme();
                }
            });
            staerke.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    uebernehme();
                }
            });
            baueControl(this, "elem_form_titel", new Object[][] {{"elem_form", form, "elem_linesize", staerke, "elem_farbe", farbe}});
        }

        void uebernehme() {
            if (setze) {
                return;
            }
            // Reads all three widgets at once, so a change to any one of them also stores the
            // other two again.
            shapename = FORMEN[form.getSelectedIndex()];
            linesize = ((Double)staerke.getValue()).doubleValue();
            color = farbe.actualcolor;
            DuraGeom.this.repaint();
        }
    }
}
