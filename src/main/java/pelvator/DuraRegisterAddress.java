package pelvator;

/**
 * Eine Adresse aus register.xml: wohin die Registrierung geschickt (mail, server) oder
 * gedruckt (Post- und Kontaktzeilen) wird. region ist zugleich ein Schlüssel der Bundles.
 */
public class DuraRegisterAddress {

    public String region = "";
    public String server = "";
    public String mail = "";
    public String name = "";
    public String name2 = "";
    public String name3 = "";
    public String name4 = "";
    public String street = "";
    public String zipcode = "";
    public String city = "";
    public String country = "";
    public String phone = "";
    public String fax = "";
}
