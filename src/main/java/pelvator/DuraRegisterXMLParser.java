/*
 * Reads the address list of register.xml into addresses, one DuraRegisterAddress per "address"
 * element. Text is collected between tags. At each closing field tag, the trimmed text is stored
 * in the field of the current address. getAddress then picks an address by region.
 */
package pelvator;

import java.util.Iterator;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SAX handler, der für jedes "address"-Element von register.xml eine DuraRegisterAddress
 * anlegt. Die Kindelemente tragen die Namen der Felder (region, server, mail, ...).
 */
public class DuraRegisterXMLParser extends DefaultHandler {

    public LinkedList addresses = new LinkedList();
    DuraRegisterAddress actualaddress;
    StringBuffer textBuffer = new StringBuffer();

    public DuraRegisterXMLParser(String filename) {
        try {
            XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setContentHandler(this);
            // The string is taken as a system identifier, that is, a URI or file path. On error
            // the addresses read up to that point are kept.
            parser.parse(filename);
        } catch (Exception e) {
            // The stack trace and the file name go to the console.
            e.printStackTrace();
            System.out.println("Error parsing " + filename);
        }
    }

    public void startElement(String uri, String tag, String qName, Attributes attributes) throws SAXException {
        if (tag.equals("address"))
            actualaddress = new DuraRegisterAddress();
        // The buffer is reset at every start tag, so at an end tag it holds only the text since
        // the most recent start tag.
        textBuffer.setLength(0);
    }

    public void endElement(String uri, String tag, String qName) throws SAXException {
        // Surrounding whitespace and line breaks from indented XML are trimmed away.
        String s = textBuffer.toString().trim();
        if (tag.equals("address"))
            addresses.add(actualaddress);
        else if (actualaddress == null)
            return;
        else if (tag.equals("region"))
            actualaddress.region = s;
        else if (tag.equals("server"))
            actualaddress.server = s;
        else if (tag.equals("mail"))
            actualaddress.mail = s;
        else if (tag.equals("name"))
            actualaddress.name = s;
        else if (tag.equals("name2"))
            actualaddress.name2 = s;
        else if (tag.equals("name3"))
            actualaddress.name3 = s;
        else if (tag.equals("name4"))
            actualaddress.name4 = s;
        else if (tag.equals("street"))
            actualaddress.street = s;
        else if (tag.equals("zipcode"))
            actualaddress.zipcode = s;
        else if (tag.equals("city"))
            actualaddress.city = s;
        else if (tag.equals("country"))
            actualaddress.country = s;
        else if (tag.equals("phone"))
            actualaddress.phone = s;
        else if (tag.equals("fax"))
            actualaddress.fax = s;
    }

    public void characters(char buf[], int offset, int len) throws SAXException {
        textBuffer.append(buf, offset, len);
    }

    /**
     * Die erste Adresse dieser Region; eine unbekannte oder leere Region gibt eine Adresse mit
     * leeren Feldern.
     */
    public DuraRegisterAddress getAddress(String region) {
        // Returns the first address whose region matches exactly; case matters. A null region
        // matches nothing, so it gets the fresh empty address below. Example: with addresses "de"
        // and "at", getAddress("AT") returns an address with every field empty.
        for (Iterator i = addresses.iterator(); i.hasNext(); ) {
            DuraRegisterAddress el = (DuraRegisterAddress)i.next();
            if (el.region.equals(region))
                return el;
        }
        return new DuraRegisterAddress();
    }
}
