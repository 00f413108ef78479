package rs.lib.mp;

/** An error the user may see: an id, a summary, details and a description to translate. */
public class RsError extends Exception {
    private final String id;
    private final String details;

    public RsError(String id, String summary, String details) {
        super(summary);
        this.id = id;
        this.details = details;
    }

    public String getId() { return id; }
    public String getSummary() { return getMessage(); }
    public String getDetails() { return details; }
    public String getDescription() { return getMessage(); }

    @Override
    public String toString() { return "RsError " + id + ": " + getMessage(); }
}
