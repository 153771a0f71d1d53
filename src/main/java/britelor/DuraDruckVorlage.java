package britelor;

/**
 * Die Druckvorlage (das Hauptfenster des Designers), mit der das Datenbankfenster arbeitet:
 * Felder werden mit Rahmen verknüpft und wieder gelöst.
 */
public interface DuraDruckVorlage {
    /** Verknüpfungen nach dem Namen der Felder herstellen (true) oder aufheben (false). */
    void proceedconnections(boolean on);

    /** Verknüpft den aktiven Rahmen mit dem Feld; type ist der Feldtyp (DuraDBModel.IMAGE oder Text). */
    void connect(String field, int type);

    /** Löst alle Rahmen, die mit dem Feld verknüpft sind. */
    void disconnect(String field, int type);

    /** Das Datenbankfenster wurde geschlossen. */
    void removeDBWindow();
}
