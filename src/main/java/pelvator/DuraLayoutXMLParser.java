/*
 * Saves a sheet's formats as one XML layout file and rebuilds them from such a file through SAX
 * callbacks. The inode fields of each format go to the superclass handler. The end of each "inode"
 * element creates a new DuraFormat and appends it to formats. Later element tags add inner frames
 * to that format and fill in their settings. For this to work, a format's inode must come before
 * its frames, and each colour or content child must follow the start tag of the frame it belongs
 * to, because it is applied to format.actualpanel.
 */
package pelvator;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.text.StyleConstants;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Speichert die Etiketten eines Bogens mit DuraFormat.toXML und baut sie beim Öffnen wieder auf.
 * Die Felder des Inode liest DuraInodeXMLParser, die Rahmen entstehen über addInnerFrame.
 */
public class DuraLayoutXMLParser extends DuraInodeXMLParser {

    /**
     * The formats read so far, in file order. After any parse error this list is left empty, so
     * callers get either the whole layout or nothing.
     */
    public LinkedList formats = new LinkedList();
    DuraManager man;
    DuraFormat format;
    String beschreibung;

    public static void save(LinkedList formatlist, String filename) throws IOException {
        // The file is always written as UTF-8, which matches the encoding declared in the header
        // line.
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<layout>");
        for (Iterator i = formatlist.iterator(); i.hasNext(); ) {
            out.print(((DuraFormat)i.next()).toXML());
        }
        out.println("</layout>");
        out.close();
        // PrintWriter never throws on write errors, so a failed write or close shows up only
        // through checkError. The file name is passed on as the exception message.
        if (out.checkError()) {
            throw new IOException(filename);
        }
    }

    public DuraLayoutXMLParser(String filename, DuraManager man) {
        this.man = man;
        FileInputStream in = null;
        try {
            // Asks for the Xerces SAX parser by class name, with external general and parameter
            // entities turned off. This handler then receives every callback.
            XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setContentHandler(this);
            in = new FileInputStream(filename);
            parser.parse(new InputSource(in));
        } catch (Exception e) {
            e.printStackTrace();
            // A bad number, a missing numeric attribute or an unknown frame type ends the parse
            // here. Clearing the list drops the formats that had already been built.
            formats.clear();
        } finally {
            if (in != null) {
                try { in.close(); } catch (Exception ignore) { }
            }
        }
    }

    public void startElement(String uri, String tag, String qName, Attributes a) throws SAXException {
        // The superclass sees every start tag first, so it can keep collecting the inode fields
        // alongside the frame handling below.
        super.startElement(uri, tag, qName, a);
        if (tag.equals("format")) {
            // Kept until the inode closes, because the DuraFormat is created only at that point.
            beschreibung = a.getValue("beschreibung");
        }
        else if (tag.equals("text") || tag.equals("picture") || tag.equals("gradient") || tag.equals("barcode") || tag.equals("geom")) {
            // Position, size and angle are all required integers. A missing one makes zahl throw,
            // which aborts the whole file. After this call, format.actualpanel is the new frame,
            // and the branches below fill it.
            format.addInnerFrame(tag, zahl(a, "left"), zahl(a, "right"), zahl(a, "width"), zahl(a, "height"), zahl(a, "winkel"));
            DuraInnerFrame dif = format.actualpanel;
            dif.name = a.getValue("name");
            if (tag.equals("text")) {
                DuraTextPane dtp = (DuraTextPane)dif.element;
                dtp.fontsize = zahl(a, "fontsize");
                dtp.fontname = a.getValue("fontname");
                // Boolean.valueOf reads a missing or unrecognised value as false, so bold and
                // italic are optional. Underline, by contrast, is stored as the number 1.
                dtp.bold = Boolean.valueOf(a.getValue("bold")).booleanValue();
                dtp.italic = Boolean.valueOf(a.getValue("italic")).booleanValue();
                dtp.underline = zahl(a, "underline") == 1;
                dtp.paragraphalignment = zahl(a, "alignment");
            }
            else if (tag.equals("picture")) {
                ((DuraPicLabel)dif.element).loadImage(a.getValue("imagepfad"));
                ((DuraPicLabel)dif.element).initControls();
            }
            else if (tag.equals("barcode")) {
                DuraBarcode bc = (DuraBarcode)dif.element;
                bc.bartype = zahl(a, "barcodetype");
                // A barcode text that cannot be encoded is ignored, so the frame is still kept.
                try {
                    bc.makeBarcode(a.getValue("barcodetext"), false);
                } catch (Exception e) {
                }
                bc.initControls();
            }
            else if (tag.equals("geom")) {
                DuraGeom geom = (DuraGeom)dif.element;
                geom.shapename = a.getValue("shapename");
                // linesize must be present and decimal. Unlike the integer attributes, it may
                // carry a fraction such as 0.5.
                geom.linesize = Double.parseDouble(a.getValue("linesize"));
            }
        }
        else if (tag.equals("fontcolor")) {
            // The colour goes into the pane's shared style. It takes effect when setStyles runs at
            // the end of the text element.
            StyleConstants.setForeground(((DuraTextPane)format.actualpanel.element).style, farbe(a));
        }
        else if (tag.equals("firstcolor")) {
            ((DuraFarbverlauf)format.actualpanel.element).firstcolor = farbe(a);
        }
        else if (tag.equals("secondcolor")) {
            ((DuraFarbverlauf)format.actualpanel.element).secondcolor = farbe(a);
        }
        else if (tag.equals("linecolor")) {
            ((DuraGeom)format.actualpanel.element).color = farbe(a);
        }
    }

    public void endElement(String uri, String tag, String qName) throws SAXException {
        // Reads the collected character data before the superclass handles this end tag, so the
        // text used below is exactly what stood in the buffer at this tag.
        String text = textBuffer.toString();
        super.endElement(uri, tag, qName);
        if (tag.equals("inode")) {
            actualinode.beschreibung = beschreibung;
            // The inode is complete at this point. Building the format here is why frames may only
            // follow the inode inside a format element.
            format = new DuraFormat(actualinode, man);
            formats.add(format);
        }
        else if (tag.equals("content")) {
            ((DuraTextPane)format.actualpanel.element).changeText(text);
        }
        else if (tag.equals("text")) {
            // At the end of a text frame, every attribute and the content are known. Styles are
            // applied first, then the rotation, then the controls are synced to the loaded values.
            DuraTextPane dtp = (DuraTextPane)format.actualpanel.element;
            dtp.setStyles();
            dtp.transform();
            dtp.initControls();
        }
        else if (tag.equals("gradient")) {
            // Applies the rotation. It also copies the loaded colours into the colour buttons, but
            // only if the gradient already has its controls.
            DuraFarbverlauf grad = (DuraFarbverlauf)format.actualpanel.element;
            grad.transform();
            if (grad.control != null) {
                grad.control.color1.actualcolor = grad.firstcolor;
                grad.control.color2.actualcolor = grad.secondcolor;
            }
        }
        else if (tag.equals("geom")) {
            ((DuraGeom)format.actualpanel.element).initControls();
            ((DuraGeom)format.actualpanel.element).transform();
        }
        else if (tag.equals("format") && format.actualpanel != null) {
            // Leaves the last loaded frame of each format unselected. A format with no frames is
            // skipped because actualpanel is null.
            format.actualpanel.setInactive();
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for a missing attribute or a non-integer such
     * as "1.5". That exception reaches the constructor's catch.
     */
    private static int zahl(Attributes a, String name) {
        return Integer.parseInt(a.getValue(name));
    }

    /**
     * Each channel must lie in 0 to 255, otherwise java.awt.Color throws IllegalArgumentException.
     */
    private static Color farbe(Attributes a) {
        return new Color(zahl(a, "red"), zahl(a, "green"), zahl(a, "blue"));
    }
}
