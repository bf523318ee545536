/*
 * Stand-in for the Facebook SDK's GameRequestContent (a sign-in service, not rebuilt here).
 */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent {
    /** Stand-in only: the content as the game request screen gets it. */
    public final Bundle extras = new Bundle();

    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setTitle(String title) {
            content.extras.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            content.extras.putString("message", message);
            return this;
        }

        public Builder setData(String data) {
            content.extras.putString("data", data);
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.extras.putStringArrayList("to", recipients == null ? null : new ArrayList<>(recipients));
            return this;
        }

        public Builder setFilters(Filters filters) {
            content.extras.putString("filters", filters == null ? null : filters.name());
            return this;
        }

        /**
         * Returns the builder's own content, so setters called after build still change it, where
         * the SDK's build makes a new GameRequestContent each time.
         */
        public GameRequestContent build() {
            return content;
        }
    }
}
