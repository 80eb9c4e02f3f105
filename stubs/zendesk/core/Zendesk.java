package zendesk.core;

// Stand-in for Zendesk SDK's zendesk.core.Zendesk: holds the identity support requests are sent as.

public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
