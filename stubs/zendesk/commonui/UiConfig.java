package zendesk.commonui;

// Stand-in for Zendesk SDK's zendesk.commonui.UiConfig: how a support screen is set up.

public interface UiConfig {
}
