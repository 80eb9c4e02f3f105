package zendesk.support;

// Stand-in for Zendesk SDK's zendesk.support.CustomField: a numbered field of a support request.

public class CustomField {

    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override public String toString() {
        return id + ": " + value;
    }
}
