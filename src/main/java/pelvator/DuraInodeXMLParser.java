/*
 * Reads an XML list of print formats into DuraInode records and checks the file against a numeric
 * code stored on its file element. The constructor reads the whole file as ISO-8859-1 text and
 * passes it to a Xerces SAX parser, with this object as the handler. startDocument resets the list
 * and the text buffer. startElement and endElement build one record per format element, and
 * characters collects element text. When the file element closes, encrypt derives a number from
 * the records read so far, and decrypt compares it with the code to set file_ok; lookup methods
 * then search the finished list.
 */
package pelvator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class DuraInodeXMLParser extends DefaultHandler{

    private static final boolean DEBUG = false;

    /**
     * Record being filled; replaced at each format start tag and added to the list only when that
     * format closes, so field tags outside a format write into the previous record, or throw a
     * NullPointerException before the first one.
     */
    public DuraInode actualinode;

    /**
     * Records in document order; raw type, so every element is cast to DuraInode.
     */
    protected LinkedList inodes = new LinkedList();
    /**
     * Code attribute of the file element; stays -1 if the attribute is absent or not a whole
     * number.
     */
    protected long cryptvalue = -1;
    /**
     * Set only when the file element closes; false until then, or if the parse stops earlier.
     */
    public boolean file_ok = false;
    /**
     * Created in startDocument, so characters relies on a parse having started.
     */
    StringBuffer textBuffer;

    public DuraInodeXMLParser() {
    }

    /**
     * Reads and parses the file at once; any exception, including a number format error thrown
     * from a handler, is printed and swallowed, leaving inodes with the records completed so far
     * and file_ok possibly false.
     */
    public DuraInodeXMLParser(String filename) {

        BufferedReader bufferedreader = null;
        FileReader filereader = null;

        StringBuffer content = new StringBuffer();

       try {
			// Create the parser
            XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // With both features off, entity references to outside resources are not fetched
            // during the parse.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setContentHandler(this);

			// Parse the file
            filereader = new FileReader(filename, StandardCharsets.ISO_8859_1);
            bufferedreader = new BufferedReader(filereader);

            String line;
            // readLine strips line breaks and lines are joined with nothing between them, so text
            // split over two lines runs together, e.g. "12" and "34" become "1234".
            while ((line = bufferedreader.readLine()) != null) {
                content.append(line);
            }

            InputSource is = new InputSource(new StringReader(content.toString()));
            is.setEncoding("ISO-8859-1");
            parser.parse(is);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println( "Error parsing");
        }
       finally {
            if(bufferedreader != null) {
                try { bufferedreader.close(); bufferedreader=null; } catch (Exception ignore) { }
            }
            if(filereader != null) {
                try { filereader.close(); filereader=null;} catch (Exception ignore) { }
            }
        }
    }

    public void endDocument() throws SAXException {

    }

    public void startDocument() throws SAXException {
        // Resetting here means a handler reused for a second parse starts from an empty list.
        inodes = new LinkedList();
        textBuffer = new StringBuffer();
    }


    /**
     * Only file and format get their own handling; every other start tag clears the buffer, so it
     * holds just the innermost element's text when its end tag arrives.
     */
    public void startElement(String uri, String tag, String qName, Attributes attributes) throws SAXException {
        if(tag.equals("file")) {
            String str = attributes.getValue("code");
            try {
                // A missing attribute gives null, which parseLong also rejects with
                // NumberFormatException, so the previous cryptvalue is kept.
                cryptvalue = Long.parseLong(attributes.getValue("code"));
            } catch (NumberFormatException exc) {
                System.out.println("Error (parseLong): " + String.valueOf(str));
            }
        } else if(tag.equals("format")) {
            actualinode = new DuraInode();
        } else {
            textBuffer.setLength(0);
        }
    }

    /**
     * Matches on the local name; integer fields go through Integer.parseInt, whose
     * NumberFormatException on empty or padded text ends the parse, while text fields keep the
     * buffer unchanged and unknown tags are ignored.
     */
    public void endElement(String uri, String tag, String qName) throws SAXException {
        // The file end tag follows all its format children, so decrypt sees every record.
        if(tag.equals("format"))
            inodes.add(actualinode);
        else if (tag.equals("file"))
            file_ok = decrypt(cryptvalue);
        else if (tag.equals("artno"))
            actualinode.artno = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("zweiteartno"))
            actualinode.zweiteartno = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("hauptgruppe"))
            actualinode.hauptgruppe = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("untergruppe"))
            actualinode.untergruppe = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("randoben"))
            actualinode.randoben = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("randlinks"))
            actualinode.randlinks = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("formatheight"))
            actualinode.formatheight = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("formatwidth"))
            actualinode.formatwidth = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("posklapper"))
            actualinode.posklapper = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("distrechts"))
            actualinode.distrechts = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("distunten"))
            actualinode.distunten = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("paperheight"))
            actualinode.paperheight = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("paperwidth"))
            actualinode.paperwidth = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("paperorientation"))
            actualinode.paperorientation = this.textBuffer.toString();
        else if (tag.equals("programmorientation"))
            actualinode.programmorientation = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("noprintstart"))
            actualinode.noprintstart = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("noprintend"))
            actualinode.noprintend = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("colourcolcount"))
            actualinode.colourcolcount = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("spaltenanzahl"))
            actualinode.spaltenanzahl = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("reihenanzahl"))
            actualinode.reihenanzahl = Integer.parseInt(this.textBuffer.toString());
        else if (tag.equals("picseite"))
            actualinode.picseite = this.textBuffer.toString();
        else if (tag.equals("piceinzel"))
            actualinode.piceinzel = this.textBuffer.toString();
        else if (tag.equals("piceinzelrot"))
            actualinode.piceinzelrot = this.textBuffer.toString();
        else if (tag.equals("piceinzelgelb"))
            actualinode.piceinzelgelb = this.textBuffer.toString();
        else if (tag.equals("piceinzelgruen"))
            actualinode.piceinzelgruen = this.textBuffer.toString();
        else if (tag.equals("piceinzelblau"))
            actualinode.piceinzelblau = this.textBuffer.toString();
        else if (tag.equals("piceinzelschwarz"))
            actualinode.piceinzelschwarz = this.textBuffer.toString();
        else if (tag.equals("picrueckseite"))
            actualinode.picrueckseite = this.textBuffer.toString();
        else if (tag.equals("beschreibung"))
            actualinode.beschreibung = this.textBuffer.toString();
    }

    /**
     * SAX may deliver one element's text in several calls, so chunks are appended rather than
     * assigned.
     */
    public void characters(char buf[],int offset,int len) throws SAXException {
        textBuffer.append(buf,offset, len);
    }

    /**
     * Returns the first record whose artno matches, or null; for subgroups 42, 43 and 72
     * prepareDeckblatt runs on the record at every lookup before it is returned.
     */
    public DuraInode getInode(int artno) {
        DuraInode el;
        for(Iterator i=inodes.iterator(); i.hasNext(); ) {
            el = (DuraInode)i.next();
            if(el.artno == artno ) {
                if(el.untergruppe == 42 || el.untergruppe == 43 || el.untergruppe == 72) {
                    el.prepareDeckblatt();
                }
                return el;
            }
        }
        return null;
    }

    /**
     * Main group and subgroup numbers go as decimal strings into one set, so a value used as both
     * appears once; records (1,42) and (1,43) give {"1","42","43"}.
     */
    public Set getMaingroups() {
        Set groups = new HashSet();
        DuraInode el;
        for(Iterator i=inodes.iterator(); i.hasNext(); ) {
            el = (DuraInode)i.next();
            groups.add( ""+el.hauptgruppe);
            groups.add( ""+el.untergruppe);
        }
        return groups;
    }

    /**
     * First record whose zweiteartno matches, or null; unlike getInode it runs no preparation.
     */
    public DuraInode getSecondInode(int secondartno) {
        DuraInode el;
        for(Iterator i=inodes.iterator(); i.hasNext(); ) {
            el = (DuraInode)i.next();
            if(el.zweiteartno == secondartno )
                return el;
        }
        return null;
    }

    /**
     * Per record, randoben, randlinks, formatwidth and formatheight are raised to the third power
     * when hauptgruppe is 3 or less, else to the second, and added into running sums. Each
     * iteration adds all running sums plus distunten and distrechts times hauptgruppe to value.
     * The total is split into prime factors whose digits are joined and read back as a long.
     */
    public long encrypt(){

        long value = 0;
        long value1 = 0;
        long value2 = 0;
        long value3 = 0;
        long value4 = 0;
        int x;
        DuraInode el;
        for(Iterator i=inodes.iterator(); i.hasNext(); ) {
            el = (DuraInode)i.next();

            long value1t = (long)el.randoben;
            long value2t = (long)el.randlinks;
            long value3t = el.formatwidth;
            long value4t = el.formatheight;
            // Each loop multiplies x more times, so randoben 4 gives 64 when x is 2 and 16 when x
            // is 1.
            if(el.hauptgruppe <= 3 )
                x = 2;
            else
                x = 1;
            for(int k=0; k<x; k++ )
                value1t = (long)( value1t * el.randoben);
            for(int k=0; k<x; k++ )
                value2t = (long)( value2t * el.randlinks);
            for(int k=0; k<x; k++ )
                value3t = value3t * el.formatwidth;
            for(int k=0; k<x; k++ )
                value4t = value4t * el.formatheight;
            // Sums are cumulative, so with two records the first record's powers enter value
            // twice, once per iteration.
            value1 = value1 + value1t;
            value2 = value2 + value2t;
            value3 = value3 + value3t;
            value4 = value4 + value4t;
            // Long arithmetic wraps silently on overflow, and a zero or negative total makes
            // primfaktor return just 1.
            value = (long)value + (el.distunten*el.hauptgruppe + el.distrechts*el.hauptgruppe + value1 + value2 + value3 + value4);
        }
        // A total of 60 factors into 2, 2, 3, 5, giving the result 2235.
        Vector v = primfaktor(value);

        // concatenate the prime factors into one number
        Enumeration en = v.elements();
        String s = "";
        while(en.hasMoreElements()) {
            s = s + (en.nextElement()).toString();
        }
        // If the joined digits exceed the long range, parseLong throws NumberFormatException,
        // which escapes from endElement and ends the parse.
        value = Long.parseLong(s);

        return value;
    }

    /**
     * True only when the checksum of the records parsed so far equals the given code.
     */
    public boolean decrypt(long decvalue){

        long value = encrypt();

        if (value == decvalue)
            return true;
        else
            return false;
    }

    /**
     * Returns the list itself, so a caller's changes show up in later lookups and in encrypt.
     */
    public LinkedList getInodeList() {
        return inodes;
    }

/**
 * Trial division: removes 2s and 3s, tries candidates up to the ceiling of the square root of what
 * remains, and adds any leftover above 1 as a final factor. Factors come out ascending, with
 * repeats; inputs of 1 or less give the single entry 1.
 */
public static Vector primfaktor(long l) {
  long divident = 5;
  long i = 2;
  Vector back = new Vector();
  if (l<=1) {
    back.add(new Long(1));
    return back;
  }
  while (l % 2 == 0) {
    back.add(new Long(2));
    l = l / 2;
  }
  while (l % 3 == 0) {
    back.add(new Long(3));
    l = l / 3;
  }
  // The bound is taken once, after the 2s and 3s are removed, and is not lowered as l shrinks; a
  // prime above it is caught by the leftover check.
  long lWurzel = (long)java.lang.Math.ceil(java.lang.Math.sqrt(l));
  // test the candidates 5, 7, 11, 13, ... (steps alternate between 2 and 4)
  while (divident <= lWurzel) {
    while (l % divident == 0) {
      back.add(new Long(divident));
      l = l / divident;
    }
    divident = divident + i;
    // 6 ^ 2 is 4 and 6 ^ 4 is 2, which is what flips the step.
    i = 6 ^ i;
  }
  // For 22 the loop never runs (11 left, bound 4, first candidate 5), so 11 is added here after
  // the 2.
  if (l>1)
    back.add(new Long(l));
  return back;
}
}
