package com.obrito.plugin;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dratara.sdk.pushnotification.GpPushNotification;
import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * This is the internal implementation of the History service that is used to track flow controls for the SDK.
 * The object tracks a collection of stacks, one per enumerated flow section, that can track views for each section.
 */
public final class NavigationController {


    //save and restore the view hierarchy using this collection.
    public final SparseArray savedStates = new SparseArray();

    public final Object lock = new Object();

    /**
     * Saved state is applied once, then cleared so a later view does not receive it again.
     */
    public void restoreHierarchy(View view) {
        if(view == null || savedStates.size() <= 0)
            return;
        view.restoreHierarchyState(savedStates);
        savedStates.clear();
    }

    public void saveHierarchy(View view) {
        if(view == null)
            return;
        view.saveHierarchyState(savedStates);
    }

    /**
     * Rejects a null section or control. The section's root stays at the bottom of the stack,
     * under rootControl.
     */
    public NavigationState navigateTo(FlowScreen screenGroup, ViewProvider rootControl) {
        synchronized (lock) {
            if (screenGroup == null || rootControl == null)
                throw new IllegalArgumentException();

            replaceControl(screenGroup, rootControl);
            return buildState();
        }
    }

    /**
     * Snapshot returned to callers. changed means the shown control differs from the previous one.
     */
    public static final class NavigationState {
        public final FlowScreen screen;
        public final ViewProvider control;
        public final boolean changed;
        public final boolean stackEmpty;

        public NavigationState(FlowScreen screen, ViewProvider control, boolean changed, boolean stackEmpty) {
            this.screen = screen;
            this.control = control;
            this.changed = changed;
            this.stackEmpty = stackEmpty;
        }

        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder();

            builder.append("Current Section ");
            if (screen != null) {
                builder.append(screen.name());
            } else {
                builder.append("null");
            }
            builder.append("\n");

            builder.append("Current Ctrl ");
            if (control != null) {
                builder.append(control.getClass().getSimpleName());
            } else {
                builder.append("null");
            }

            builder.append("\n");

            builder.append("changed ")
                   .append(changed);

            return builder.toString();
        }
    }

    public FlowScreen currentScreen;
    public FlowScreen nextScreen;
    public ViewProvider currentControl;

    //check to see if we are niot ready
    public boolean isNotReady() {
        synchronized (lock) {
            return controls == null || stacks == null;
        }
    }

    //cached
    public final ViewProvider[] controls = new ViewProvider[FlowScreen.count];
    /**
     * One ArrayDeque per FlowScreen, indexed by code. The head is the most recent entry and the
     * tail is the root. An empty list means not initialized.
     */
    public final List stacks = new ArrayList();

    //whether the current control is updated when the state is built
    public boolean tracking = false;

    //when a route arrives before the stacks are set up, store the pending decision for later.
    public FlowScreen deferredScreen;
    /**
     * Used with deferredScreen while hasPendingRoute is set. initialize consumes it.
     */
    public ViewProvider pendingControl;
    public boolean hasPendingRoute = false;

    //flag to denote that we want to open apply flow
    public boolean applyFromHost = false;
    //don't do anything until initialize is called again
    public boolean paused = false;
    public AccountManager identityState;
	public ApplyManager tracker;

    public final PlugInManager app;

    public NavigationController(PlugInManager app) {
        this.app = app;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Pauses the service and clears the history stacks so that the next call to initialize sets up a new set of stacks.
     */
    public void pause() {
        synchronized (lock) {
            paused = true;
            clearHistory();
        }
    }

    /**
     * Requests that the apply flow is opened the next time the stacks are initialized.
     */
    public void requestApplyFromHost() {
        synchronized (lock) {
            applyFromHost = true;
        }
    }

    /**
     * Restores each section to its root control and sets the next section to LOGIN.
     */
    public NavigationState resetToLogin() {
        synchronized (lock) {
            restoreControlsFromStacks();
            nextScreen = FlowScreen.LOGIN;
            return buildState();
        }
    }

    /**
     * Puts the root control of every section back in place and empties the substacks. LOGIN always gets a new login control.
     */
    public final void restoreControlsFromStacks() {
        // The tail of each stack is the section's root. Sections with an empty stack keep their
        // current control.
        synchronized (lock) {
            if (stacks.isEmpty()) {
                return;
            }
            for (int i = 0; i < FlowScreen.count; i++) {
                Deque stack = (Deque) stacks.get(i);
                ViewProvider rootControl;
                if (i == FlowScreen.LOGIN.code) {
                    rootControl = new LoginPresenter(app);
                } else if (!stack.isEmpty()) {
                    rootControl = (ViewProvider) stack.pollLast();
                } else {
                    rootControl = null;
                }
                if (rootControl != null) {
                    controls[i] = rootControl;
                    stack.clear();
                }
            }
        }
    }

    /**
     * This is the primary method used with the enumerated sections. Use this method to push a View controller to the history stack for the
     * given screen enumeration.
     *
     * @param screenGroup  the section to push the control onto.
     * @param viewControl the controller for the specific view.
     * @return Current object state.
     */
    public NavigationState showControl(FlowScreen screenGroup, ViewProvider viewControl) {
        synchronized (lock) {
            if (viewControl != null) {
                pushControl(screenGroup, viewControl);
            } else {
                // A null control only switches sections and leaves the stacks unchanged.
                this.currentScreen = screenGroup;
            }
            nextScreen = currentScreen;
            return buildState();
        }
    }

    /**
     * Starts tracking the current control.
     */
    public void startTracking( ) {
        synchronized (lock) {
            tracking = true;
        }
    }

    /**
     * Stops tracking and forgets the current control.
     */
    public void stopTracking( ) {
        synchronized (lock) {
            tracking = false;
            currentControl = null;
        }
    }

    /**
     * Clears all stacks and controls, including any pending routes.
     */
    public void clearHistory() {
        clearStack(true);
    }


     /**
      * Runs only on empty stacks. Priority: a host apply request, then a pending route, then the
      * apply preference, then LOGIN.
      */
     public void initialize() {
        synchronized (lock) {
            if (!stacks.isEmpty())
                return;
            paused = false;
            for (int i = 0; i < FlowScreen.count; i++) {
                stacks.add(new ArrayDeque());
            }
            AccountAction accountFlow = new AccountAction(app);
            controls[FlowScreen.ACCOUNT.code] = accountFlow;
            LoginPresenter loginPresenter = new LoginPresenter(app);
            controls[FlowScreen.LOGIN.code] = loginPresenter;
            ApplyInterstitialPresenter orcPresenter = new ApplyInterstitialPresenter(app);
            controls[FlowScreen.APPLY.code] = orcPresenter;

            //apply action occured while service paused.
            if (applyFromHost) {
                nextScreen = FlowScreen.APPLY;
                SdkState.getInstance().setSource(SdkState.Origin.HOST_APP);
                ApplyFlowPlugin created = new ApplyFlowPlugin(app);
                controls[nextScreen.code] = created;
                applyFromHost = false;
            }
            //use deferred control if it's cached
            else if (hasPendingRoute) {
                showControl(deferredScreen, pendingControl);
                // Cleared so the next buildState reports the deferred control as changed.
                currentControl = null;
                deferredScreen = null;
                pendingControl = null;
                hasPendingRoute = false;
            }
            //default screen based on isApplyPrefSet
            else if (tracker.isApplyPrefSet()) {
                nextScreen = FlowScreen.APPLY;
            } else {
                nextScreen = FlowScreen.LOGIN;
            }
        }
    }

    public ViewProvider getCurrentControl() {
        synchronized (lock) {
            return currentControl;
        }
    }

    /**
     * Called to retrieve the current section where the next navigation is to take place.
     *
     * @return the current section
     */
    public FlowScreen getNextScreen() {
        synchronized (lock) {
            if (nextScreen != null)
                return nextScreen;
            return FlowScreen.LOGIN;
        }

    }

    /**
     * Identifies whether back navigation is possible. This is primarily used to
     * design the behavior for the Back button handling as well as ensuring proper UI states.
     *
     * @return true if the current control or the next section can navigate back.
     */
    public boolean canNavigateBack() {
        synchronized (lock) {
            if (stacks == null || stacks.isEmpty()) {
                return false;
            }

            // Back is blocked while progress is showing.
            if (app.getActiveView().isProgressShowing()) {
                return false;
            }

            if (currentControl != null
                    && currentControl instanceof ToolbarAware
                    && ((ToolbarAware) currentControl).canGoBack()) {
                return true;
            }

            // nextScreen must be set here; the stack check below indexes by it.
            Deque history = (Deque) stacks.get(nextScreen.code);
            //navigate internally
            if (!history.isEmpty()) {
                return true;
            }
            //navigate between Login/Acct
            if (controls != null && nextScreen.isSecured) {
                ViewProvider c = controls[nextScreen.code];
                return (c != null);
            }
            return false;
        }
    }

    public void attachServices() {
        tracker = app.getPreFillManager();
        identityState = app.getStateMachine();
    }

    /**
     * This implementation only updates the current selected section.
     *
     * @param nextScreen the section to display.
     */
    public final void setScreen(FlowScreen nextScreen) {
        synchronized (lock) {
            // Switching to a section with no control is rejected.
            ViewProvider ctrl = controls[nextScreen.code];
            if (ctrl == null) {
                throw new IllegalStateException("Trying to navigate to null View Control " + nextScreen.name());
            }
            this.currentScreen = nextScreen;
        }
    }

    /**
     * This method is called to empty any current views from the substack for an enumerated section.
     *
     * @param screenGroup the section to empty
     */
    public final void clearControl(FlowScreen screenGroup) {
        synchronized (lock) {
            Deque stack = (Deque) stacks.get(screenGroup.code);
            stack.clear();
            controls[screenGroup.code] = null;
        }
    }

    /**
     * This method is called to empty any current views from the substack for an enumerated section
     * and makes its root control the current one.
     *
     * @param screenGroup the section to empty
     */
    @SuppressWarnings("unchecked")
    public final void popControlFor(FlowScreen screenGroup) {
        synchronized (lock) {
            Deque stack = (Deque) stacks.get(screenGroup.code);
            ViewProvider rootOverride;
            if (stack.isEmpty()) {
                rootOverride = controls[screenGroup.code];
            } else {
                rootOverride = (ViewProvider) stack.pollLast();
            }
            stack.clear();
            controls[screenGroup.code] = rootOverride;
        }
    }

    /**
     * This method is used to push views onto the existing substacks. By default, the substack is consumed (not cleared) via a FILO (first-in, last-out)
     * pattern.
     *
     * @param screenGroup the section to push the control onto.
     * @param viewControl the control to display.
     */
    @SuppressWarnings("unchecked")
    public final void pushControl(FlowScreen screenGroup, ViewProvider viewControl) {
        synchronized (lock) {
            int screenCode = screenGroup.code;
            Deque stack = (Deque) stacks.get(screenCode);

            //stash the previous if full screen mode
            ViewProvider top = controls[screenCode];
            if (top != null && top.isFullWidth()) {
                stack.addFirst(controls[screenCode]);
            }
            //replace current view
            controls[screenCode] = viewControl;
            currentScreen = screenGroup;
        }
    }

    /**
     * Reduces the substack to its root control and makes the provided control the current one.
     *
     * @param screenGroup the section to replace the control onto.
     * @param viewControl the control to display.
     */
    @SuppressWarnings("unchecked")
    public final void replaceControl(FlowScreen screenGroup, ViewProvider viewControl) {
        synchronized (lock) {
            int screenCode = screenGroup.code;
            Deque stack = (Deque) stacks.get(screenCode);
            // The current root, or the current control if the stack is empty, becomes the only
            // stacked entry under viewControl. ArrayDeque rejects null, so an empty section with
            // no control throws here.
            ViewProvider rootOverride;
            if (stack.isEmpty()) {
                rootOverride = controls[screenCode];
            } else {
                rootOverride = (ViewProvider) stack.pollLast();
            }
            stack.clear();
            stack.addFirst(rootOverride);
            controls[screenCode] = viewControl;
        }
    }

    /**
     * Describes a mechanism for replacing both the stack and any needed root level control.
     *
     * @param screenGroup the enumeration for the section, which is can be secured or public
     * @param viewControl the control to display as the root control
     */
    @SuppressWarnings("unchecked")
    public final void replaceStack(FlowScreen screenGroup, ViewProvider viewControl) {
        synchronized (lock) {
            int screenCode = screenGroup.code;
            Deque stack = (Deque) stacks.get(screenCode);
            stack.clear();
            controls[screenCode] = viewControl;
        }
    }

    /**
     * Clears all of the cached stacks and controls.
     *
     * @param applyFlag also drops a pending apply request and any deferred route
     */
    @SuppressWarnings("unchecked")
    public void clearStack(boolean applyFlag) {
        synchronized (lock) {
            // Not-ready state restarts the active view instead of clearing.
            if (isNotReady()) {
                SypiLog.e("RLTL", SypiLog.callingMethod() + " historySrvcIsNotReady :: " + isNotReady());
                app.getActiveView().restart();
                return;
            }
            // Emptying the list makes the next initialize rebuild every section.
            stacks.clear();
            Arrays.fill(controls, null);

            // false keeps a pending host apply request or deferred route for the next initialize.
            if(applyFlag) {
                applyFromHost = false;
                hasPendingRoute = false;
            }
        }
    }

    /**
     * Manually clears top-most view controller for the given enumerated section and updates the current displayed section to that new state.
     * This method can be used to trigger any 'back' key behavior.
     *
     * @param secGroup the section to update
     */
    @SuppressWarnings("unchecked")
    public final void popFromStack(FlowScreen secGroup) {
        synchronized (lock) {
            //if the current control handles back itself, let it navigate first.
            if (currentControl != null
                    && currentControl instanceof ToolbarAware
                    && ((ToolbarAware) currentControl).canGoBack()) {
                ((ToolbarAware) currentControl).goBack();
                return;
            }
            // BackHandler is only notified; the pop below still happens.
            if (currentControl != null
                    && currentControl instanceof BackHandler) {
                ((BackHandler) currentControl).onBack();
            }
            //otherwise pop from active stack
            int screenCode = secGroup.code;
            Deque stack = (Deque) stacks.get(screenCode);
            ViewProvider v;
            if (stack.isEmpty()) {
                //a secured section loses its control when the stack is empty.
                if (secGroup.isSecured) {
                    controls[screenCode] = null;
                }
                return;
            } else {
                v = (ViewProvider) stack.pollFirst();
            }
            controls[screenCode] = v;

            // LOGIN becomes current only once its history is exhausted.
            if(secGroup == FlowScreen.LOGIN
                    && stack.isEmpty()){
                currentScreen = secGroup;
            }
        }
    }

    /**
     * Pops until a Titled control whose tag matches ignoring case. With no match, it ends on the
     * root with an empty stack. targetTag must be non-null.
     */
    @SuppressWarnings("unchecked")
    public final void popToTag(FlowScreen root, String targetTag){
        synchronized (lock) {
            int screenCode = root.code;
            Deque stack = (Deque) stacks.get(screenCode);
            if (stack.isEmpty()) {
                return;
            }

            while(!stack.isEmpty()){
                controls[screenCode] = (ViewProvider) stack.pollFirst();

                if(controls[screenCode] instanceof ViewProvider.Titled){
                    ViewProvider.Titled nav = (ViewProvider.Titled)controls[screenCode];
                    if(targetTag.equalsIgnoreCase(nav.getTitle())){
                        return;
                    }
                }
            }
        }
    }

    /**
     * This implementation is used to handle special cases where a requested action is not associated directly with a view group that is currently
     * visible. A {@link QuickScreenAction} routes to the apply section.
     *
     * @param event any action to process and respond to.
     * @return the current object state.
     */
    public NavigationState handleEvent(Processable event) {
        synchronized (lock) {
            // A quick screen resets all history first. The "quickScreen" feature defaults to
            // false, which shows the failure controller.
            if (event instanceof QuickScreenAction) {
                clearHistory();
                initialize();
                QuickScreenAction quickScreenAction = (QuickScreenAction) event;
                ViewProvider screenControl;
                boolean offersEnabled = app.getProfileFlow().getConfigReader().getBoolean("quickScreen", false);
                if(offersEnabled)
                    screenControl = new QuickScreenStep(app, quickScreenAction);
                else
                    screenControl = new OfferFailureController(app);
                return showControl(FlowScreen.APPLY, screenControl);
            }
            return currentState();
        }
    }

    /**
     * Responds to a push notification. URL scripts are shown or opened directly. If the user is logged in and the
     * notification's last four matches, the account section shows the target control. Otherwise the account route is
     * queued and the login page is shown.
     *
     * @param pushEvent the notification to respond to.
     * @return current object state.
     */
    public NavigationState handlePushNotification(GpPushNotification pushEvent) {
        synchronized (lock) {
            // The script type must be non-null; the match is case-insensitive.
            String type = pushEvent.getScriptType().toUpperCase(Locale.US);

            if ("URL".equals(type)) {
                return handleUrlScript(currentState(), type, pushEvent.getScriptValue());

            } else if ("EXTURL".equals(type)) {

                AppUtils.openUrl(pushEvent.getScriptValue());
                return currentState();
            }

            PushNotificationRouter router = new PushNotificationRouter(app, pushEvent);
            ViewProvider actionParam;

            if (identityState.isLoggedIn()) {
                //only take action if the last four matches the logged in account.
                if (!TextUtils.equals(pushEvent.getLastFour(), identityState.getLast4())) {
                    return null;
                }
                clearHistory();
                initialize();
                actionParam = router.resolveScreen();
                return showControl(FlowScreen.ACCOUNT, actionParam);
            }

            actionParam = router.resolveScreen();
            // The account target is passed to the navigator as a route before LOGIN is shown.
            dispatchAccountRoute(actionParam);

            PushAccountSelector selector = new PushAccountSelector(app, pushEvent);
            LoginPresenter loginPresenter = new LoginPresenter(app, selector);
            if (stacks.isEmpty()) {
                navigateOrDefer(FlowScreen.LOGIN, loginPresenter);
                return currentState();
            }
            return navigateTo(FlowScreen.LOGIN, loginPresenter);
        }
    }

    public final void dispatchAccountRoute(ViewProvider accountControl){
        NavigationEvent.ActionBuilderBase routeAction = new NavigationEvent.ActionBuilderBase();
        routeAction.setSection(FlowScreen.ACCOUNT);
        routeAction.setControl(FlowScreen.ACCOUNT, accountControl);
        app.getNavigator().setPendingNavigation(routeAction.build());
    }

    public NavigationState currentState() {
        synchronized (lock) {
            boolean stackIsEmpty = true;
            if (!stacks.isEmpty()) {
                // Before initialization it reports an empty stack without touching nextScreen.
                Deque combination = (Deque) stacks.get(nextScreen.code);
                stackIsEmpty = combination.isEmpty();
            }
            return new NavigationState(nextScreen, currentControl, false, stackIsEmpty);
        }
    }

    public NavigationState handleScript(String scriptType, String url) {
        synchronized (lock) {
            // Empty type or URL leaves navigation unchanged. Types other than URL and EXTURL are
            // ignored.
            if (TextUtils.isEmpty(scriptType) || TextUtils.isEmpty(url)) {
                return currentState();
            }

            NavigationState curState = currentState();
            String type = scriptType.toUpperCase(Locale.US);

            switch (type) {
                case "URL":
                    return handleUrlScript(curState, scriptType, url);
                case "EXTURL":
                    AppUtils.openUrl(url);
                    break;
            }
            return curState;
        }
    }
    public final NavigationState handleUrlScript(NavigationState curState, String scriptType, String url){
        synchronized (lock) {
            HtmlDocumentProvider urlFormatter = new HtmlDocumentProvider(app, "", url);
            // Before initialization the page is deferred to LOGIN. Afterwards it opens in ACCOUNT
            // if logged in, else LOGIN.
            if (stacks.isEmpty()) {
                navigateOrDefer(FlowScreen.LOGIN, urlFormatter);
            } else {
                FlowScreen section = identityState.isLoggedIn() ? FlowScreen.ACCOUNT : FlowScreen.LOGIN;
                return showControl(section, urlFormatter);
            }
            return curState;
        }
    }

    public final void navigateOrDefer(FlowScreen screenGroup, ViewProvider control) {
        synchronized (lock) {
            // Deferred until stacks exist and tracking is on. initialize replays it.
            if (stacks.isEmpty() || !tracking) {
                deferredScreen = screenGroup;
                pendingControl = control;
                hasPendingRoute = true;
                return;
            }

            showControl(screenGroup, control);
            // Cleared so the next buildState reports a change.
            currentControl = null;
        }
    }

    public NavigationState navigateBack() {
        synchronized (lock) {
            // Back acts on the section currently shown.
            currentScreen = nextScreen;
            popFromStack(currentScreen);
            ensureScreen();
            return buildState();
        }

    }

    public NavigationState handleRoute(NavigationEvent route) {
        if (route == null) {
            throw new IllegalArgumentException("Route can not be null");
        }

        synchronized (lock) {

            // Routes that arrive while paused are dropped, and callers get null.
            if (paused) {
                return null;
            }
            currentScreen = nextScreen;
            // Steps apply in order; ensureScreen then corrects a section left without a control.
            for (NavigationEvent.Step action: route.steps) {
                switch (action.action) {
                    case BACK:
                        popFromStack( action.screen);
                        break;
                    case TO_SECTION:
                        setScreen( action.screen);
                        break;
                    case TO_VIEW_CONTROL:
                        pushControl( action.screen, action.control);
                        break;
                    case POP_TO_TAG:
                        popToTag(action.screen, action.tag);
                        break;
                    case POP_ALL:
                        clearControl( action.screen);
                        break;
                    case POP_TO_ROOT:
                        popControlFor( action.screen);
                        break;
                    case POP_ALL_THEN_VC:
                        replaceStack( action.screen, action.control);
                        break;
                    default:
                        break;
                }
            }
            ensureScreen();
            return buildState();
        }

    }

    public NavigationState buildState() {
        synchronized (lock) {
            try {
                ViewProvider tmpCtrl;
                if (nextScreen == null) {
                    nextScreen = getNextScreen();
                }
                tmpCtrl = controls[nextScreen.code];
                if (tmpCtrl == null) {
                    throw new IllegalStateException("Error: Next control is null");
                }

                // Compared by identity. currentControl only advances while tracking, so every call
                // reports a change when tracking is off.
                boolean changedDetected = tmpCtrl != currentControl;
                boolean stackIsEmpty = ((Deque) stacks.get(nextScreen.code)).isEmpty();
                if (tracking) {
                    currentControl = tmpCtrl;
                }
                return new NavigationState(nextScreen, currentControl, changedDetected, stackIsEmpty);
            } catch (Exception e) {
                // Any failure, such as indexing stacks before initialize, surfaces as
                // IllegalStateException with only the message kept.
                throw new IllegalStateException(e.getMessage());
            }
        }
    }

    public final void ensureScreen() {
        synchronized (lock) {
            ViewProvider ctrl = controls[currentScreen.code];
            if (ctrl == null) {
                // A public section without a control is a hard error. A secured one redirects by
                // login state.
                if (!currentScreen.isSecured) {
                    throw new IllegalStateException("Trying to navigate to null View Control " + currentScreen.name());
                }
                this.currentScreen = identityState.isLoggedIn()
                        ? FlowScreen.ACCOUNT : FlowScreen.LOGIN;
            }
            nextScreen = currentScreen;
        }
    }

}
