/*
 * Binds the activity_view_all_media layout: it finds nine child views by id and keeps them, along
 * with the FrameLayout root, in final fields. inflate builds the view tree from the layout and
 * always finishes through bind, so both paths check the same ids. bind looks the ids up one after
 * another and stops at the first one absent from the tree, throwing an exception with that id's
 * resource name. An instance therefore exists only when every field is non-null, and it never
 * changes after construction.
 */
package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telnevia.apptvghbanty.tv.R;
import com.telnevia.apptvghbanty.ui.VoltraLoadingView;

public final class ActivityViewAllMediaBinding implements ViewBinding {

    /**
     * Reached only through getRoot, whose return type is FrameLayout rather than the plain View
     * declared by ViewBinding.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatImageButton viewAllBack;

    /**
     * Distinct from viewAllMoreProgress: each is looked up under its own id.
     */
    @NonNull
    public final VoltraLoadingView viewAllInitialProgress;

    @NonNull
    public final VoltraLoadingView viewAllMoreProgress;

    @NonNull
    public final MaterialButton viewAllMoreRetry;

    @NonNull
    public final RecyclerView viewAllResults;

    @NonNull
    public final MaterialButton viewAllRetry;

    @NonNull
    public final TextView viewAllStatus;

    @NonNull
    public final LinearLayout viewAllStatusContainer;

    @NonNull
    public final TextView viewAllTitle;

    /**
     * Only bind calls this, after confirming every argument is non-null.
     */
    private ActivityViewAllMediaBinding(
            @NonNull FrameLayout rootView,
            @NonNull AppCompatImageButton viewAllBack,
            @NonNull VoltraLoadingView viewAllInitialProgress,
            @NonNull VoltraLoadingView viewAllMoreProgress,
            @NonNull MaterialButton viewAllMoreRetry,
            @NonNull RecyclerView viewAllResults,
            @NonNull MaterialButton viewAllRetry,
            @NonNull TextView viewAllStatus,
            @NonNull LinearLayout viewAllStatusContainer,
            @NonNull TextView viewAllTitle) {
        this.rootView = rootView;
        this.viewAllBack = viewAllBack;
        this.viewAllInitialProgress = viewAllInitialProgress;
        this.viewAllMoreProgress = viewAllMoreProgress;
        this.viewAllMoreRetry = viewAllMoreRetry;
        this.viewAllResults = viewAllResults;
        this.viewAllRetry = viewAllRetry;
        this.viewAllStatus = viewAllStatus;
        this.viewAllStatusContainer = viewAllStatusContainer;
        this.viewAllTitle = viewAllTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for inflating with no parent and no attaching; placing the root in a container is
     * left to the caller.
     */
    @NonNull
    public static ActivityViewAllMediaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityViewAllMediaBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so the inflater returns the layout's own root. When parent
        // is given, the root's layout params are still built for it.
        View root = inflater.inflate(R.layout.activity_view_all_media, parent, false);
        // Adding to the parent happens here instead of inside inflate. A null parent together with
        // attachToParent true throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityViewAllMediaBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets each missing-view check jump straight to the throw with id still
        // holding the failed lookup.
        missingId: {
            // Lookups run in a fixed order, so if several views are missing, only the first is
            // reported. For example, with view_all_results and view_all_title both absent, the
            // message names view_all_results.
            id = R.id.view_all_back;
            AppCompatImageButton viewAllBack = ViewBindings.findChildViewById(rootView, id);
            if (viewAllBack == null) {
                break missingId;
            }

            id = R.id.view_all_initial_progress;
            VoltraLoadingView viewAllInitialProgress = ViewBindings.findChildViewById(rootView, id);
            if (viewAllInitialProgress == null) {
                break missingId;
            }

            id = R.id.view_all_more_progress;
            VoltraLoadingView viewAllMoreProgress = ViewBindings.findChildViewById(rootView, id);
            if (viewAllMoreProgress == null) {
                break missingId;
            }

            id = R.id.view_all_more_retry;
            MaterialButton viewAllMoreRetry = ViewBindings.findChildViewById(rootView, id);
            if (viewAllMoreRetry == null) {
                break missingId;
            }

            id = R.id.view_all_results;
            RecyclerView viewAllResults = ViewBindings.findChildViewById(rootView, id);
            if (viewAllResults == null) {
                break missingId;
            }

            id = R.id.view_all_retry;
            MaterialButton viewAllRetry = ViewBindings.findChildViewById(rootView, id);
            if (viewAllRetry == null) {
                break missingId;
            }

            id = R.id.view_all_status;
            TextView viewAllStatus = ViewBindings.findChildViewById(rootView, id);
            if (viewAllStatus == null) {
                break missingId;
            }

            id = R.id.view_all_status_container;
            LinearLayout viewAllStatusContainer = ViewBindings.findChildViewById(rootView, id);
            if (viewAllStatusContainer == null) {
                break missingId;
            }

            id = R.id.view_all_title;
            TextView viewAllTitle = ViewBindings.findChildViewById(rootView, id);
            if (viewAllTitle == null) {
                break missingId;
            }

            // Only reached after all nine lookups succeed. The cast fails with ClassCastException
            // if bind was given a root that is not a FrameLayout.
            return new ActivityViewAllMediaBinding((FrameLayout) rootView, viewAllBack,
                    viewAllInitialProgress, viewAllMoreProgress, viewAllMoreRetry, viewAllResults,
                    viewAllRetry, viewAllStatus, viewAllStatusContainer, viewAllTitle);
        }
        // The resource name from getResourceName makes the message identify the missing view
        // instead of showing a raw int.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
