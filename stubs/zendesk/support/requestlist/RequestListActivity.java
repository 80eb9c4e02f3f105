package zendesk.support.requestlist;

// Stand-in for Zendesk SDK's zendesk.support.requestlist.RequestListActivity. There is no Zendesk
// server here: showing it opens a message to send instead, with the request's subject, and its
// custom fields, tags and the identity as text.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import zendesk.commonui.UiConfig;
import zendesk.core.Zendesk;
import zendesk.support.request.RequestActivity;

public class RequestListActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public void show(Context context, UiConfig config) {
            RequestActivity.Config request = (RequestActivity.Config) config;
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, request.subject)
                    .putExtra(Intent.EXTRA_TEXT, "From: " + Zendesk.INSTANCE.getIdentity()
                            + "\nTags: " + request.tags + "\n" + request.customFields);
            Intent chooser = Intent.createChooser(send, request.subject);
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        }
    }
}
