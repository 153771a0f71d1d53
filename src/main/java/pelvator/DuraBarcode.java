/*
 * Draws a one-dimensional barcode generated with zxing, scaled to its frame and rotated with the
 * frame. The bars fill the upper part of the area and the code is printed below them.
 * makeBarcode() encodes the text and swaps in the new Code only when encoding succeeds. The
 * Control panel lets the user edit code and type and reports codes that do not fit the selected
 * type.
 */
package pelvator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * Ein Barcode, mit zxing erzeugt; bartype ist der Index in TYPEN. Die Module werden auf die Größe
 * des Rahmens gezeichnet, mit dem Code als Klartext darunter.
 */
public class DuraBarcode extends DuraElement {

    /**
     * bartype indexes this array, and the combo box in Control lists it in the same order, so
     * selected index and bartype match.
     */
    static final BarcodeFormat[] TYPEN = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8};

    public String bctext = "";
    public int bartype = 0;
    /** der gezeichnete Barcode */
    public Code bc = new Code();
    /** entsteht mit showControls */
    public Control control;

    /** der Code und seine Module */
    public static class Code {
        public String code = "";
        BitMatrix matrix;
    }

    public DuraBarcode(DuraFormat format, DuraManager manager) {
        this(format, manager, "12345678", 0);
    }

    public DuraBarcode(DuraFormat format, DuraManager manager, String text, int type) {
        super(format, manager);
        setOpaque(false);
        bartype = type;
        try {
            // If the initial text does not fit the type, bc stays an empty Code without a matrix
            // and paintComponent draws nothing.
            makeBarcode(text, format.forprint);
        }
        catch (Exception e) {
        }
    }

    /**
     * Erzeugt den Barcode des Typs bartype; passt code nicht zum Typ, wirft zxing und der bisherige
     * Barcode bleibt. Die Module werden erst beim Zeichnen skaliert, für Bildschirm und Druck gleich.
     */
    public void makeBarcode(String code, boolean forprint) throws Exception {
        Code neu = new Code();
        // With a requested size of 0 by 0, zxing returns its smallest matrix, one pixel per module
        // and one row high, so paintComponent reads only row 0. The new Code is built completely
        // before bc is replaced, so a throwing encode leaves the old barcode in place.
        neu.matrix = new MultiFormatWriter().encode(code, TYPEN[bartype], 0, 0);
        neu.code = code;
        bc = neu;
        bctext = code;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (bc.matrix == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D)g.create();
        Dimension d = drehe(g2);
        g2.setColor(Color.white);
        g2.fillRect(0, 0, d.width, d.height);
        g2.setColor(Color.black);
        BitMatrix m = bc.matrix;
        // The text takes a sixth of the height, at least 1 pixel. The bars stop a quarter of that
        // higher: at 60 pixels the font is 10 and the bars are 60-10-2 = 48 pixels high.
        int schrift = Math.max(1, d.height / 6);
        double modul = (double)d.width / m.getWidth();
        for (int x = 0; x < m.getWidth(); x++) {
            if (m.get(x, 0)) {
                // Both edges are rounded from the fractional module width, so neighbouring bars
                // meet with no gaps. With a module width of 1.5, module 1 runs from round(1.5)=2
                // to round(3.0)=3, which is 1 pixel wide.
                int l = (int)Math.round(x * modul);
                g2.fillRect(l, 0, (int)Math.round((x + 1) * modul) - l, d.height - schrift - schrift / 4);
            }
        }
        g2.setFont(new Font("SansSerif", Font.PLAIN, schrift));
        FontMetrics fm = g2.getFontMetrics();
        // The code is centred horizontally with its baseline raised by the font descent, so
        // descenders stay inside the area.
        g2.drawString(bc.code, (d.width - fm.stringWidth(bc.code)) / 2, d.height - fm.getDescent());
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
        // setze stops the listeners from re-encoding while the fields are filled, since
        // setSelectedIndex fires the combo box's ActionListener.
        control.setze = true;
        control.code.setText(bc.code);
        control.typ.setSelectedIndex(bartype);
        control.meldung.setText(" ");
        control.setze = false;
    }

    public void transform() {
        repaint();
    }

    /** Code und Typ; ein Code, der nicht zum Typ passt, wird gemeldet und nicht übernommen */
    public class Control extends JPanel {
        public JTextField code = new JTextField(20);
        public JComboBox typ = new JComboBox(TYPEN);
        public JLabel meldung = new JLabel(" ");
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
            meldung.setForeground(Color.red);
            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    uebernehme();
                }
            };
            code.addActionListener(listener);
            code.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    uebernehme();
                }
            });
            typ.addActionListener(listener);
            baueControl(this, "elem_barcode_titel", new Object[][] {{"elem_code", code, "elem_typ", typ}, {meldung}});
        }

        void uebernehme() {
            // Returns when nothing changed, so losing focus without an edit does not encode again.
            if (setze || (code.getText().equals(bc.code) && typ.getSelectedIndex() == bartype)) {
                return;
            }
            int alt = bartype;
            // bartype is set first because makeBarcode reads TYPEN[bartype]. If encoding throws,
            // the old type is restored, the rejected text stays in the field and the message is
            // shown.
            bartype = typ.getSelectedIndex();
            try {
                makeBarcode(code.getText(), format.forprint);
                meldung.setText(" ");
            }
            catch (Exception e) {
                bartype = alt;
                meldung.setText(res.getString("elem_barcode_fehler"));
            }
        }
    }
}
