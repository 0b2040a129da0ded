/*
 * Base for presenters that serve several views at once: each attached view gets a state from
 * buildState, and while the controller is resumed each view also receives onViewAttached and
 * onViewRefresh, replayed for all views on every resume.
 */
package com.quarorix.in.controller;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class MultiViewController<U extends MultiViewController.ViewCallback<UC>, UC> extends ResumableController {
    /**
     * Copy-on-write, so loops over views see a snapshot and tolerate attach or detach meanwhile;
     * readonlyViews wraps this same set.
     */
    private final Set<U> views = new CopyOnWriteArraySet();
    private final Set<U> readonlyViews;

    public interface ViewCallback<UC> {
        void setState(UC state);

        boolean isActive();
    }

    public MultiViewController() {
        this.readonlyViews = Collections.unmodifiableSet(this.views);
    }

    public final synchronized void attachView(U view) {
        this.views.add(view);
        view.setState(buildState(view));
        if (isResumed()) {
            onViewAttached(view);
            onViewRefresh(view);
        }
    }

    protected String describeView(U view) {
        return null;
    }

    public final synchronized void detachView(U view) {
        // The hook runs before the state is cleared and the view removed, so subclasses still see
        // it attached.
        onViewDetached(view);
        view.setState(null);
        this.views.remove(view);
    }

    protected final Set<U> getViews() {
        return this.readonlyViews;
    }

    @Override
    protected void onResume() {
        if (!this.views.isEmpty()) {
            for (U view : this.views) {
                onViewAttached(view);
                onViewRefresh(view);
            }
        }
    }

    protected void onViewAttached(U view) {
    }

    protected void onViewDetached(U view) {
    }

    protected final synchronized void refreshAll() {
        for (U view : this.views) {
            onViewRefresh(view);
        }
    }

    protected void onViewRefresh(U view) {
    }

    protected abstract UC buildState(U u);

    protected int hashOf(U view) {
        return view.hashCode();
    }

    /**
     * Returns the first view whose hashOf equals hash, or null.
     */
    protected synchronized U findViewByHash(int hash) {
        U v = null;
        Iterator<U> iterator = this.views.iterator();
        while (iterator.hasNext()) {
            U view = iterator.next();
            if (hashOf(view) == hash) {
                v = view;
                break;
            }
        }
        return v;
    }
}
