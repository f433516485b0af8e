/*
 * Binds the dialog_resume_playback layout: its LinearLayout root plus six child views, which are
 * two buttons, three text views and a ProgressBar. inflate builds the tree and hands it to bind,
 * so every path runs the same checks. bind looks up the six ids in a fixed order, stops at the
 * first that is absent and throws with that id's resource name. An instance is built only when all
 * six views exist.
 */
package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telnevia.apptvghbanty.tv.R;

public final class DialogResumePlaybackBinding implements ViewBinding {

    /**
     * Only exposed through getRoot, which returns it as a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton resumeDialogContinue;

    @NonNull
    public final TextView resumeDialogMessage;

    @NonNull
    public final TextView resumeDialogPercent;

    @NonNull
    public final ProgressBar resumeDialogProgress;

    @NonNull
    public final MaterialButton resumeDialogStartOver;

    @NonNull
    public final TextView resumeDialogTitle;

    /**
     * Private; bind calls it after confirming all six views are present.
     */
    private DialogResumePlaybackBinding(
            @NonNull LinearLayout rootView,
            @NonNull MaterialButton resumeDialogContinue,
            @NonNull TextView resumeDialogMessage,
            @NonNull TextView resumeDialogPercent,
            @NonNull ProgressBar resumeDialogProgress,
            @NonNull MaterialButton resumeDialogStartOver,
            @NonNull TextView resumeDialogTitle) {
        this.rootView = rootView;
        this.resumeDialogContinue = resumeDialogContinue;
        this.resumeDialogMessage = resumeDialogMessage;
        this.resumeDialogPercent = resumeDialogPercent;
        this.resumeDialogProgress = resumeDialogProgress;
        this.resumeDialogStartOver = resumeDialogStartOver;
        this.resumeDialogTitle = resumeDialogTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching; placing the root is up to the caller.
     */
    @NonNull
    public static DialogResumePlaybackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogResumePlaybackBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is told not to attach, so the layout's root is returned. A non-null parent
        // still shapes that root's layout params.
        View root = inflater.inflate(R.layout.dialog_resume_playback, parent, false);
        // Manual attach; attachToParent true with a null parent throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogResumePlaybackBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this block by break skips the constructor and goes straight to the throw.
        missingId: {
            // id tracks the lookup in progress, so only the first missing view is reported. For
            // example, with both resume_dialog_percent and resume_dialog_title missing, the
            // message names resume_dialog_percent.
            id = R.id.resume_dialog_continue;
            MaterialButton resumeDialogContinue = ViewBindings.findChildViewById(rootView, id);
            if (resumeDialogContinue == null) {
                break missingId;
            }

            id = R.id.resume_dialog_message;
            TextView resumeDialogMessage = ViewBindings.findChildViewById(rootView, id);
            if (resumeDialogMessage == null) {
                break missingId;
            }

            id = R.id.resume_dialog_percent;
            TextView resumeDialogPercent = ViewBindings.findChildViewById(rootView, id);
            if (resumeDialogPercent == null) {
                break missingId;
            }

            id = R.id.resume_dialog_progress;
            ProgressBar resumeDialogProgress = ViewBindings.findChildViewById(rootView, id);
            if (resumeDialogProgress == null) {
                break missingId;
            }

            id = R.id.resume_dialog_start_over;
            MaterialButton resumeDialogStartOver = ViewBindings.findChildViewById(rootView, id);
            if (resumeDialogStartOver == null) {
                break missingId;
            }

            id = R.id.resume_dialog_title;
            TextView resumeDialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (resumeDialogTitle == null) {
                break missingId;
            }

            // Runs only after all six lookups succeed. The cast fails with ClassCastException
            // unless the root is a LinearLayout.
            return new DialogResumePlaybackBinding((LinearLayout) rootView, resumeDialogContinue,
                    resumeDialogMessage, resumeDialogPercent, resumeDialogProgress,
                    resumeDialogStartOver, resumeDialogTitle);
        }
        // The message carries the readable resource name of the id that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
