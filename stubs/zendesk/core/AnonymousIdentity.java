package zendesk.core;

// Stand-in for Zendesk SDK's zendesk.core.AnonymousIdentity: a user known only by a name and an
// email address.

public class AnonymousIdentity implements Identity {

    final String email;
    final String name;

    private AnonymousIdentity(String email, String name) {
        this.email = email;
        this.name = name;
    }

    @Override public String toString() {
        return name + " <" + email + ">";
    }

    public static class Builder {
        private String email;
        private String name;

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(email, name);
        }
    }
}
