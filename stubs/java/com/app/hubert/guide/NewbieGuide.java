/*
 * Small working replacement for NewbieGuide (com.app.hubert.guide.NewbieGuide), which no registry
 * serves: builds a guide for a fragment's screen; core.Controller shows it.
 */
package com.app.hubert.guide;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public final class NewbieGuide {

    private NewbieGuide() {
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    public static class Builder {
        private final Fragment fragment;
        private final List<GuidePage> pages = new ArrayList<>();
        private String label = "default";

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /** Names the guide; each label is shown once. */
        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        public Controller show() {
            Controller controller = new Controller(fragment.requireActivity(), label, pages);
            controller.show();
            return controller;
        }
    }
}
