package zendesk.core;

// Stand-in for Zendesk SDK's zendesk.core.Identity: who asks for support.

public interface Identity {
}
