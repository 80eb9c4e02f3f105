package zendesk.support.request;

// Stand-in for Zendesk SDK's zendesk.support.request.RequestActivity: the set-up of a new support
// request (tags, subject, custom fields).

import java.util.List;

import zendesk.commonui.UiConfig;
import zendesk.support.CustomField;

public class RequestActivity {

    public static Builder builder() {
        return new Builder();
    }

    /** A new request's set-up. */
    public static class Config implements UiConfig {
        public final List<String> tags;
        public final String subject;
        public final List<CustomField> customFields;

        Config(Builder builder) {
            tags = builder.tags;
            subject = builder.subject;
            customFields = builder.customFields;
        }
    }

    public static class Builder {
        private List<String> tags;
        private String subject;
        private List<CustomField> customFields;

        public Builder withTags(List<String> tags) {
            this.tags = tags;
            return this;
        }

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withCustomFields(List<CustomField> customFields) {
            this.customFields = customFields;
            return this;
        }

        public UiConfig config() {
            return new Config(this);
        }
    }
}
