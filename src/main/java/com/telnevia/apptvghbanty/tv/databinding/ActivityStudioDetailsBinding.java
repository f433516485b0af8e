/*
 * Wraps the view tree inflated from activity_studio_details so that ten child views, each looked
 * up by id, are reachable through typed final fields. Callers either use inflate, which inflates
 * the layout and hands the root to bind, or call bind on a tree they already hold. bind looks up
 * every child in a fixed order and builds the object only when all ten are found. Otherwise it
 * throws, naming the first id that was missing.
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
import com.google.android.material.tabs.TabLayout;
import com.telnevia.apptvghbanty.tv.R;
import com.telnevia.apptvghbanty.ui.VoltraLoadingView;

public final class ActivityStudioDetailsBinding implements ViewBinding {

    /**
     * Kept private and returned only by getRoot, which narrows the View return type of ViewBinding
     * to FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatImageButton studioBack;

    /**
     * Separate from studioMoreProgress: the two are found under different ids and refer to
     * different views in the tree.
     */
    @NonNull
    public final VoltraLoadingView studioInitialProgress;

    @NonNull
    public final VoltraLoadingView studioMoreProgress;

    @NonNull
    public final MaterialButton studioMoreRetry;

    @NonNull
    public final TextView studioName;

    @NonNull
    public final RecyclerView studioResults;

    @NonNull
    public final MaterialButton studioRetry;

    @NonNull
    public final TextView studioStatus;

    @NonNull
    public final LinearLayout studioStatusContainer;

    @NonNull
    public final TabLayout studioTabs;

    /**
     * Private, so bind is the only way to build an instance, and it passes only views it has
     * already checked for null.
     */
    private ActivityStudioDetailsBinding(
            @NonNull FrameLayout rootView,
            @NonNull AppCompatImageButton studioBack,
            @NonNull VoltraLoadingView studioInitialProgress,
            @NonNull VoltraLoadingView studioMoreProgress,
            @NonNull MaterialButton studioMoreRetry,
            @NonNull TextView studioName,
            @NonNull RecyclerView studioResults,
            @NonNull MaterialButton studioRetry,
            @NonNull TextView studioStatus,
            @NonNull LinearLayout studioStatusContainer,
            @NonNull TabLayout studioTabs) {
        this.rootView = rootView;
        this.studioBack = studioBack;
        this.studioInitialProgress = studioInitialProgress;
        this.studioMoreProgress = studioMoreProgress;
        this.studioMoreRetry = studioMoreRetry;
        this.studioName = studioName;
        this.studioResults = studioResults;
        this.studioRetry = studioRetry;
        this.studioStatus = studioStatus;
        this.studioStatusContainer = studioStatusContainer;
        this.studioTabs = studioTabs;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with a null parent and attachToParent false, so the caller
     * must place the returned root itself.
     */
    @NonNull
    public static ActivityStudioDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityStudioDetailsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is always told not to attach, so it returns the layout's root rather than
        // the parent. A non-null parent still lets it build the root's layout params for that
        // parent.
        View root = inflater.inflate(R.layout.activity_studio_details, parent, false);
        // Attaching is done by hand after inflation. If attachToParent is true and parent is null,
        // this throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityStudioDetailsBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out to the throw below and skips the constructor, so an
        // instance never holds a null field.
        missingId: {
            // id is set before each lookup so that after a break it still names the view that
            // failed. For example, if studio_back and studio_initial_progress are found but
            // studio_more_progress is not, id is R.id.studio_more_progress when the throw runs.
            id = R.id.studio_back;
            AppCompatImageButton studioBack = ViewBindings.findChildViewById(rootView, id);
            if (studioBack == null) {
                break missingId;
            }

            id = R.id.studio_initial_progress;
            VoltraLoadingView studioInitialProgress = ViewBindings.findChildViewById(rootView, id);
            if (studioInitialProgress == null) {
                break missingId;
            }

            id = R.id.studio_more_progress;
            VoltraLoadingView studioMoreProgress = ViewBindings.findChildViewById(rootView, id);
            if (studioMoreProgress == null) {
                break missingId;
            }

            id = R.id.studio_more_retry;
            MaterialButton studioMoreRetry = ViewBindings.findChildViewById(rootView, id);
            if (studioMoreRetry == null) {
                break missingId;
            }

            id = R.id.studio_name;
            TextView studioName = ViewBindings.findChildViewById(rootView, id);
            if (studioName == null) {
                break missingId;
            }

            id = R.id.studio_results;
            RecyclerView studioResults = ViewBindings.findChildViewById(rootView, id);
            if (studioResults == null) {
                break missingId;
            }

            id = R.id.studio_retry;
            MaterialButton studioRetry = ViewBindings.findChildViewById(rootView, id);
            if (studioRetry == null) {
                break missingId;
            }

            id = R.id.studio_status;
            TextView studioStatus = ViewBindings.findChildViewById(rootView, id);
            if (studioStatus == null) {
                break missingId;
            }

            id = R.id.studio_status_container;
            LinearLayout studioStatusContainer = ViewBindings.findChildViewById(rootView, id);
            if (studioStatusContainer == null) {
                break missingId;
            }

            id = R.id.studio_tabs;
            TabLayout studioTabs = ViewBindings.findChildViewById(rootView, id);
            if (studioTabs == null) {
                break missingId;
            }

            // Reached only when all ten lookups returned non-null. The cast needs the root given
            // to bind to be a FrameLayout, or it throws ClassCastException.
            return new ActivityStudioDetailsBinding((FrameLayout) rootView, studioBack,
                    studioInitialProgress, studioMoreProgress, studioMoreRetry, studioName,
                    studioResults, studioRetry, studioStatus, studioStatusContainer, studioTabs);
        }
        // getResourceName turns the int id into its full resource name for the message, so the
        // error reads as a name rather than a bare number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
