package com.obrito.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A route through the history service: the steps NavigationController.handleRoute applies in
 * order, each on one section's stack. Built with {@link ActionBuilderBase}.
 */
public final class NavigationEvent {

    public enum Action {
        /** Pops the section's top control. */
        BACK,
        /** Makes the section the shown one. */
        TO_SECTION,
        /** Pushes a control onto the section and shows the section. */
        TO_VIEW_CONTROL,
        /** Pops the section until the control tagged with tag. */
        POP_TO_TAG,
        /** Empties the section, its root included. */
        POP_ALL,
        /** Pops the section down to its root. */
        POP_TO_ROOT,
        /** Empties the section and makes control its root. */
        POP_ALL_THEN_VC
    }

    public static final class Step {
        public final Action action;
        public final FlowScreen screen;
        public final ViewProvider control;
        public final String tag;

        public Step(Action action, FlowScreen screen, ViewProvider control, String tag) {
            if (action == null || screen == null) {
                throw new IllegalArgumentException("A step needs an action and a section");
            }
            this.action = action;
            this.screen = screen;
            this.control = control;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return action + " " + screen + (control != null ? " " + control.getClass().getSimpleName() : "")
                    + (tag != null ? " #" + tag : "");
        }
    }

    public final List<Step> steps;

    public NavigationEvent(List<Step> steps) {
        this.steps = Collections.unmodifiableList(new ArrayList<>(steps));
    }

    /**
     * The section the route ends on: the last section it shows or pushes onto, or null when it
     * only pops.
     */
    public FlowScreen getScreen() {
        FlowScreen target = null;
        for (Step step : steps) {
            if (step.action == Action.TO_SECTION || step.action == Action.TO_VIEW_CONTROL
                    || step.action == Action.POP_ALL_THEN_VC) {
                target = step.screen;
            }
        }
        return target;
    }

    @Override
    public String toString() {
        return "NavigationEvent" + steps;
    }

    /**
     * Collects steps. The screens call the same step under several names; each group below
     * adds one kind of step.
     */
    public static class ActionBuilderBase {
        public final List<Step> steps = new ArrayList<>();

        public ActionBuilderBase add(Action action, FlowScreen screen, ViewProvider control, String tag) {
            steps.add(new Step(action, screen, control, tag));
            return this;
        }

        // Show a section.

        public ActionBuilderBase setSection(FlowScreen screen) {
            return add(Action.TO_SECTION, screen, null, null);
        }

        /** Brings the section's root to the front (e.g. the account screen after a finished step). */
        public ActionBuilderBase setScreen(FlowScreen screen) {
            return backTo(screen);
        }

        public ActionBuilderBase screen(FlowScreen screen) {
            return setSection(screen);
        }

        /** Returns to the section's root (e.g. account home after a finished payment or AutoPay step). */
        public ActionBuilderBase goTo(FlowScreen screen) {
            return backTo(screen);
        }

        public ActionBuilderBase target(FlowScreen screen) {
            return setSection(screen);
        }

        public ActionBuilderBase setTarget(FlowScreen screen) {
            return setSection(screen);
        }

        public ActionBuilderBase setTargetScreen(FlowScreen screen) {
            return setSection(screen);
        }

        public ActionBuilderBase setTab(FlowScreen screen) {
            return setSection(screen);
        }

        public ActionBuilderBase destination(FlowScreen screen) {
            return setSection(screen);
        }

        public ActionBuilderBase setDestination(FlowScreen screen) {
            return setSection(screen);
        }

        public ActionBuilderBase withScreen(FlowScreen screen) {
            return setSection(screen);
        }

        public ActionBuilderBase forScreen(FlowScreen screen) {
            return setSection(screen);
        }

        public ActionBuilderBase to(FlowScreen screen) {
            return setSection(screen);
        }

        public ActionBuilderBase setFlow(FlowScreen screen) {
            return setSection(screen);
        }

        public ActionBuilderBase setStartScreen(FlowScreen screen) {
            return setSection(screen);
        }

        // Push a control onto a section and show it.

        public ActionBuilderBase setControl(FlowScreen screen, ViewProvider control) {
            return add(Action.TO_VIEW_CONTROL, screen, control, null);
        }

        /** Makes control the section's root and brings it to the front. */
        public ActionBuilderBase setScreen(FlowScreen screen, ViewProvider control) {
            return clear(screen, control);
        }

        public ActionBuilderBase open(FlowScreen screen, ViewProvider control) {
            return setControl(screen, control);
        }

        public ActionBuilderBase put(FlowScreen screen, ViewProvider control) {
            return setControl(screen, control);
        }

        public ActionBuilderBase push(FlowScreen screen, ViewProvider control) {
            return setControl(screen, control);
        }

        public ActionBuilderBase addScreen(FlowScreen screen, ViewProvider control) {
            return setControl(screen, control);
        }

        // Pop a section to a tagged control and show the section.

        public ActionBuilderBase popTo(FlowScreen screen, String tag) {
            add(Action.POP_TO_TAG, screen, null, tag);
            return setSection(screen);
        }

        public ActionBuilderBase pop(FlowScreen screen, String tag) {
            return popTo(screen, tag);
        }

        public ActionBuilderBase target(FlowScreen screen, String tag) {
            return popTo(screen, tag);
        }

        public ActionBuilderBase targetWithTag(FlowScreen screen, String tag) {
            return popTo(screen, tag);
        }

        public ActionBuilderBase destination(FlowScreen screen, String tag) {
            return popTo(screen, tag);
        }

        public ActionBuilderBase setDestination(FlowScreen screen, String tag) {
            return popTo(screen, tag);
        }

        public ActionBuilderBase setScreenWithArgument(FlowScreen screen, String tag) {
            return popTo(screen, tag);
        }

        // Pop a section to its root.

        public ActionBuilderBase reset(FlowScreen screen) {
            return add(Action.POP_TO_ROOT, screen, null, null);
        }

        public ActionBuilderBase add(FlowScreen screen) {
            return reset(screen);
        }

        public ActionBuilderBase from(FlowScreen screen) {
            return reset(screen);
        }

        public ActionBuilderBase setOrigin(FlowScreen screen) {
            return reset(screen);
        }

        /** Pops the section to its root and shows it. */
        public ActionBuilderBase backTo(FlowScreen screen) {
            reset(screen);
            return setSection(screen);
        }

        public ActionBuilderBase root(FlowScreen screen) {
            return backTo(screen);
        }

        /** Pops the section's top control. */
        public ActionBuilderBase back(FlowScreen screen) {
            return add(Action.BACK, screen, null, null);
        }

        /** Empties the section, its root included. */
        public ActionBuilderBase popAll(FlowScreen screen) {
            return add(Action.POP_ALL, screen, null, null);
        }

        /** Empties the section, makes control its only entry and shows the section. */
        public ActionBuilderBase clear(FlowScreen screen, ViewProvider control) {
            add(Action.POP_ALL_THEN_VC, screen, control, null);
            return setSection(screen);
        }

        public ActionBuilderBase add(FlowScreen screen, ViewProvider control) {
            return clear(screen, control);
        }

        public ActionBuilderBase setTabScreen(FlowScreen screen, ViewProvider control) {
            return clear(screen, control);
        }

        public ActionBuilderBase a(FlowScreen screen, ViewProvider control) {
            return clear(screen, control);
        }

        public NavigationEvent build() {
            return new NavigationEvent(steps);
        }

        public NavigationEvent create() {
            return build();
        }

        public NavigationEvent a() {
            return build();
        }

        /** Builds the route and hands it to the active navigator. */
        public void execute(PlugInManager app) {
            app.getActiveView().navigate(build());
        }

        public void send(PlugInManager app) {
            execute(app);
        }
    }

    /** The builder under its other name. */
    public static class Builder extends ActionBuilderBase {
    }
}
