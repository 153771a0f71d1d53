/*
 * A text element with one style for the whole text. The style's font size is scaled by the
 * format's zoom. The JTextPane has two possible parents. It is a direct child, and thus editable
 * in place, when the frame is not rotated. It sits inside the CellRendererPane when rotated, and
 * paintComponent then paints it turned. transform moves it between the two and reapplies the
 * style. The Control panel edits the same fields, and its setze flag keeps programmatic updates
 * from writing back.
 */
package pelvator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.CellRendererPane;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Ein Textelement. Der Text wird im Rahmen getippt; Schrift, Größe, Fett, Kursiv, Unterstrichen,
 * Ausrichtung und Farbe gelten für den ganzen Text (style, die Farbe mit
 * StyleConstants.setForeground(style, c)) und werden mit setStyles() angewandt, die Schriftgröße
 * mit dem Zoom des Formats. Steht der Text gedreht, wird er über einen CellRendererPane gedreht
 * gezeichnet und kann erst im Winkel seines Rahmens wieder im Rahmen bearbeitet werden.
 */
public class DuraTextPane extends DuraElement {

    /**
     * The system font families are looked up once, on the first Control, and shared by every text
     * element after that.
     */
    private static String[] schriften;

    public JTextPane jtextpane = new JTextPane();
    public StyleContext sc = new StyleContext();
    public Style style = sc.addStyle("text", null);
    public String fontname = "Dialog";
    public int fontsize = 12;
    public boolean bold, italic, underline;
    public int paragraphalignment = StyleConstants.ALIGN_LEFT;
    public Control control;
    CellRendererPane renderer = new CellRendererPane();

    public DuraTextPane(DuraFormat format, DuraManager manager) {
        super(format, manager);
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        setLayout(null);
        jtextpane.setOpaque(false);
        // Editing is possible only in the designer, where manager is set.
        jtextpane.setEditable(manager != null);
        StyleConstants.setForeground(style, Color.black);
        // The renderer is added as a child so the pane can later be moved into it for rotated
        // painting.
        add(renderer);
        add(jtextpane);
        setStyles();
    }

    public void doLayout() {
        // Sizes the pane only while it is a direct child. Inside the renderer, its size comes from
        // each paint call instead.
        if (jtextpane.getParent() == this) {
            jtextpane.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // When the pane is not a direct child, it is inside the renderer and is painted here, at
        // the size drehe returns for the rotated graphics.
        if (jtextpane.getParent() != this) {
            Graphics2D g2 = (Graphics2D)g.create();
            Dimension d = drehe(g2);
            renderer.paintComponent(g2, jtextpane, this, 0, 0, d.width, d.height, true);
            g2.dispose();
        }
    }

    /** wendet Schrift, Größe (mal Zoom), Schnitt, Ausrichtung und Farbe auf den ganzen Text an */
    public void setStyles() {
        StyleConstants.setFontFamily(style, fontname);
        // The stored size is in points at zoom 1. Example: 12 pt at zoom 0.5 gives 6. At zoom
        // 0.03, 12 × 0.03 = 0.36 rounds to 0 and is raised to the minimum of 1.
        StyleConstants.setFontSize(style, Math.max(1, (int)Math.round(fontsize * format.zoom)));
        StyleConstants.setBold(style, bold);
        StyleConstants.setItalic(style, italic);
        StyleConstants.setUnderline(style, underline);
        StyleConstants.setAlignment(style, paragraphalignment);
        StyledDocument doc = jtextpane.getStyledDocument();
        // Replacing the character and paragraph attributes over the full length removes any
        // formatting that pasted or typed text carried in.
        doc.setCharacterAttributes(0, doc.getLength(), style, true);
        doc.setParagraphAttributes(0, doc.getLength(), style, true);
        // Without this line, newly typed characters would keep the attributes of the text around
        // the caret instead of the current style.
        jtextpane.getInputAttributes().addAttributes(style);
        repaint();
    }

    public void changeText(String t) {
        jtextpane.setText(t);
        setStyles();
    }

    /** gibt Schrift, Größe, Schnitt, Ausrichtung und Farbe an ziel weiter */
    public void copyStyles(DuraTextPane ziel) {
        // Only copies the values and the colour. The target still needs setStyles or transform
        // before its text shows them.
        ziel.fontname = fontname;
        ziel.fontsize = fontsize;
        ziel.bold = bold;
        ziel.italic = italic;
        ziel.underline = underline;
        ziel.paragraphalignment = paragraphalignment;
        StyleConstants.setForeground(ziel.style, sc.getForeground(style));
    }

    /** Im Winkel des Rahmens steht der Text im Rahmen, sonst zeichnet paintComponent ihn gedreht. */
    public void transform() {
        // Adding a component to a new parent removes it from the old one, so each branch moves the
        // pane rather than duplicating it.
        if (drehung() == 0) {
            if (jtextpane.getParent() != this) {
                add(jtextpane);
            }
        }
        else if (jtextpane.getParent() != renderer) {
            // While inside the renderer, the pane is no longer a direct child. doLayout then
            // leaves it alone, and paintComponent draws it.
            renderer.add(jtextpane);
        }
        setStyles();
        revalidate();
        repaint();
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
        // The setters below fire the action and change listeners. While setze is true, uebernehme
        // returns without touching the fields.
        control.setze = true;
        // A font from a saved layout that is not installed here is added to the list, so it can be
        // selected and shown as it stands.
        if (((DefaultComboBoxModel)control.schrift.getModel()).getIndexOf(fontname) < 0) {
            control.schrift.addItem(fontname);
        }
        control.schrift.setSelectedItem(fontname);
        // The spinner model accepts only values from 1 to 999.
        control.groesse.setValue(Integer.valueOf(fontsize));
        control.fett.setSelected(bold);
        control.kursiv.setSelected(italic);
        control.unterstrichen.setSelected(underline);
        // The combo index is used directly as the StyleConstants alignment: left 0, centred 1,
        // right 2, justified 3. The item order must stay the same.
        control.ausrichtung.setSelectedIndex(paragraphalignment);
        control.farbe.actualcolor = sc.getForeground(style);
        control.farbe.repaint();
        control.setze = false;
    }

    /** der Text, für XML maskiert */
    public String toXML() {
        // Only the text is written here. The font settings and colour are written separately, as
        // attributes and a fontcolor child.
        return XMLEncoder.encode(jtextpane.getText());
    }

    /** Schrift, Größe, Fett, Kursiv, Unterstrichen, Ausrichtung und Farbe des Textes */
    public class Control extends JPanel {
        public JComboBox schrift;
        public JSpinner groesse = new JSpinner(new SpinnerNumberModel(12, 1, 999, 1));
        public JCheckBox fett = new JCheckBox(res.getString("elem_fett"));
        public JCheckBox kursiv = new JCheckBox(res.getString("elem_kursiv"));
        public JCheckBox unterstrichen = new JCheckBox(res.getString("elem_unterstrichen"));
        public JComboBox ausrichtung = new JComboBox(new String[] {res.getString("elem_links"),
                res.getString("elem_zentriert"), res.getString("elem_rechts"), res.getString("elem_blocksatz")});
        public DuraFarbknopf farbe = new DuraFarbknopf(Color.black, new Runnable() {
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
            // Reads the font list from the local graphics environment. This happens only when the
            // first text control is built.
            if (schriften == null) {
                schriften = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            }
            schrift = new JComboBox(schriften);
            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    uebernehme();
                }
            };
            schrift.addActionListener(listener);
            groesse.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    uebernehme();
                }
            });
            fett.addActionListener(listener);
            kursiv.addActionListener(listener);
            unterstrichen.addActionListener(listener);
            ausrichtung.addActionListener(listener);
            baueControl(this, "elem_text_titel", new Object[][] {
                {"elem_schrift", schrift, "elem_groesse", groesse, "elem_farbe", farbe},
                {fett, kursiv, unterstrichen, "elem_ausrichtung", ausrichtung}});
        }

        void uebernehme() {
            // Every control change reads all controls back into the fields at once. This guard
            // blocks the partial states that initControls would otherwise produce.
            if (setze) {
                return;
            }
            fontname = (String)schrift.getSelectedItem();
            fontsize = ((Integer)groesse.getValue()).intValue();
            bold = fett.isSelected();
            italic = kursiv.isSelected();
            underline = unterstrichen.isSelected();
            paragraphalignment = ausrichtung.getSelectedIndex();
            StyleConstants.setForeground(style, farbe.actualcolor);
            setStyles();
        }
    }
}
