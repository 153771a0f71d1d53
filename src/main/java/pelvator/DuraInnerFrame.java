package pelvator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Ein Rahmen auf dem Desktop des Formats, der ein DuraElement trägt.
 *
 * originalxpos/ypos/width/height beschreiben die Fläche des Elements im ungezoomten, ungedrehten
 * Etikett. winkel ist der Winkel des Formats, in dem das Element aufrecht steht (der Winkel des
 * Formats beim Anlegen). Im Designer hat der Rahmen statt einer Titelleiste einen schmalen Griff
 * zum Verschieben und einen Rand zum Ändern der Größe; Griff und Rand liegen außerhalb der Fläche
 * des Elements. Auf den Kopien für Vorschau und Druck (ohne Manager) fehlen beide.
 */
public class DuraInnerFrame extends JInternalFrame {

    /** Höhe des Griffs, an dem der Rahmen verschoben wird */
    static final int GRIFF = 6;
    static final Color AKTIV = new Color(0, 90, 200);
    static final Color INAKTIV = Color.lightGray;

    public DuraElement element;
    public String name;
    public int originalxpos, originalypos, originalwidth, originalheight, winkel;
    String contenttype;
    DuraFormat format;
    DuraManager manager;
    JPanel griff;
    /** true, solange transform den Rahmen setzt; sonst kommt jede neue Lage von der Maus */
    boolean platzieren = false;

    public DuraInnerFrame(DuraFormat format) {
        super("", true, false, false, false);
        this.format = format;
        this.manager = format.manager;
        this.winkel = format.winkel;
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        setOpaque(false);
        ((JComponent)getContentPane()).setOpaque(false);
        BasicInternalFrameUI ui = (BasicInternalFrameUI)getUI();
        if (manager != null) {
            griff = new JPanel();
            griff.setPreferredSize(new Dimension(GRIFF, GRIFF));
            griff.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            // der Griff gehört neben die RootPane, nicht in die ContentPane
            setRootPaneCheckingEnabled(false);
            ui.setNorthPane(griff);
            setRootPaneCheckingEnabled(true);
            markiere(INAKTIV);
        }
        else {
            ui.setNorthPane(null);
            setBorder(null);
        }
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameActivated(InternalFrameEvent e) {
                if (format.actualpanel != DuraInnerFrame.this) {
                    setActive();
                }
            }
        });
        setVisible(true);
    }

    /** Ein DuraElement, das in den Rahmen gelegt wird, wird dessen element. */
    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        if (comp instanceof DuraElement) {
            element = (DuraElement)comp;
            element.frame = this;
            horche(element);
        }
    }

    /** ein Klick in das Element aktiviert den Rahmen */
    private void horche(Component c) {
        c.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                setActive();
            }
        });
        if (c instanceof Container) {
            Component[] kinder = ((Container)c).getComponents();
            for (int i = 0; i < kinder.length; i++) {
                horche(kinder[i]);
            }
        }
    }

    /** Die Controls gehören ins workingpanel, wenn dies der aktive Rahmen des angezeigten Formats ist. */
    boolean zeigtControls() {
        return manager != null && format.actualpanel == this && manager.showingpanel.actualformat == format;
    }

    private void markiere(Color farbe) {
        Border rand;
        if (farbe == AKTIV) {
            rand = new LineBorder(AKTIV, 3);
        }
        else {
            rand = new CompoundBorder(new EmptyBorder(1, 1, 1, 1), new CompoundBorder(new LineBorder(farbe, 1), new EmptyBorder(1, 1, 1, 1)));
        }
        setBorder(rand);
        griff.setBackground(farbe);
    }

    public void setActive() {
        if (format.actualpanel != null && format.actualpanel != this) {
            format.actualpanel.setInactive();
        }
        format.actualpanel = this;
        format.actualControl = element;
        if (manager != null) {
            markiere(AKTIV);
        }
        try {
            setSelected(true);
        }
        catch (PropertyVetoException e) {
        }
        if (element != null) {
            element.showControls();
        }
    }

    public void setInactive() {
        if (manager != null) {
            markiere(INAKTIV);
        }
        try {
            setSelected(false);
        }
        catch (PropertyVetoException e) {
        }
        if (zeigtControls()) {
            format.removeControls();
        }
    }

    public String getContentType() {
        return contenttype;
    }

    public void setContentType(String t) {
        contenttype = t;
    }

    public void setOriginalLocation(int x, int y) {
        originalxpos = x;
        originalypos = y;
    }

    public void setOriginalSize(int w, int h) {
        originalwidth = w;
        originalheight = h;
    }

    public void toFront(boolean aktivieren) {
        moveToFront();
    }

    /** Rand und Griff um die Fläche des Elements */
    Insets rand() {
        Insets i = getInsets();
        int oben = i.top + (((BasicInternalFrameUI)getUI()).getNorthPane() != null ? GRIFF : 0);
        return new Insets(oben, i.left, i.bottom, i.right);
    }

    /**
     * Dreht das Rechteck x, y, w, h, das in einer Fläche der Breite cw und Höhe ch liegt, mit dieser
     * Fläche um winkel (0, 90, 180, 270) im Uhrzeigersinn, wie DuraFormat.transform das Hintergrundbild.
     */
    static double[] drehe(double x, double y, double w, double h, int winkel, double cw, double ch) {
        if (winkel == 90) {
            return new double[] {ch - y - h, x, h, w};
        }
        if (winkel == 180) {
            return new double[] {cw - x - w, ch - y - h, w, h};
        }
        if (winkel == 270) {
            return new double[] {y, cw - x - w, h, w};
        }
        return new double[] {x, y, w, h};
    }

    /**
     * Setzt den Rahmen für Zoom und Winkel des Formats; winkel ist der Winkel, in dem das Element
     * aufrecht steht. Das Element zeichnet sich danach neu.
     */
    public void transform(int winkel) {
        this.winkel = (winkel % 360 + 360) % 360;
        double[] r = drehe(originalxpos, originalypos, originalwidth, originalheight, (format.winkel % 360 + 360) % 360, format.width, format.height);
        double z = format.zoom;
        Insets i = rand();
        platzieren = true;
        setBounds((int)Math.round(r[0] * z) - i.left, (int)Math.round(r[1] * z) - i.top,
                (int)Math.round(r[2] * z) + i.left + i.right, (int)Math.round(r[3] * z) + i.top + i.bottom);
        platzieren = false;
        if (element != null) {
            element.transform();
        }
        validate();
        repaint();
    }

    /**
     * Rechnet die Lage auf dem Desktop zurück ins ungezoomte, ungedrehte Etikett; winkel ist die
     * Gegendrehung zum Winkel des Formats, also (360 - format.winkel) % 360.
     */
    public void untransform(int winkel) {
        Insets i = rand();
        double z = format.zoom;
        double cw = format.width, ch = format.height;
        if (format.winkel % 180 != 0) {
            cw = format.height;
            ch = format.width;
        }
        double[] r = drehe((getX() + i.left) / z, (getY() + i.top) / z, (getWidth() - i.left - i.right) / z,
                (getHeight() - i.top - i.bottom) / z, (winkel % 360 + 360) % 360, cw, ch);
        originalxpos = (int)Math.round(r[0]);
        originalypos = (int)Math.round(r[1]);
        originalwidth = (int)Math.round(r[2]);
        originalheight = (int)Math.round(r[3]);
    }

    /** Jede Lage, die nicht transform setzt (Verschieben und Größe mit der Maus), folgt in die Originalwerte. */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (!platzieren && getParent() != null && element != null) {
            untransform((360 - format.winkel) % 360);
            transform(winkel);
        }
    }
}
