/*
 * Binds the dialog_stream_loading_tv layout: its LinearLayout root, a message TextView and a
 * ProgressBar, kept in final fields. inflate builds the tree and passes it to bind. bind checks
 * both ids in order and throws, naming the first one missing, rather than build a binding with a
 * null field.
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

import com.telnevia.apptvghbanty.tv.R;

public final class DialogStreamLoadingTvBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView streamLoadingMessage;

    @NonNull
    public final ProgressBar streamLoadingProgress;

    private DialogStreamLoadingTvBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView streamLoadingMessage,
            @NonNull ProgressBar streamLoadingProgress) {
        this.rootView = rootView;
        this.streamLoadingMessage = streamLoadingMessage;
        this.streamLoadingProgress = streamLoadingProgress;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * No parent and no attaching; the caller places the returned root.
     */
    @NonNull
    public static DialogStreamLoadingTvBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogStreamLoadingTvBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches here, so the returned View is this layout's root. A non-null
        // parent is still used for the root's layout params.
        View root = inflater.inflate(R.layout.dialog_stream_loading_tv, parent, false);
        // attachToParent true with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogStreamLoadingTvBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is set before the lookup, so a failure in either check leaves it naming that
            // view. For example, if only stream_loading_progress is absent, the message names it.
            id = R.id.stream_loading_message;
            TextView streamLoadingMessage = ViewBindings.findChildViewById(rootView, id);
            if (streamLoadingMessage == null) {
                break missingId;
            }

            id = R.id.stream_loading_progress;
            ProgressBar streamLoadingProgress = ViewBindings.findChildViewById(rootView, id);
            if (streamLoadingProgress == null) {
                break missingId;
            }

            // The root given to bind must be a LinearLayout, or this cast throws
            // ClassCastException.
            return new DialogStreamLoadingTvBinding((LinearLayout) rootView, streamLoadingMessage,
                    streamLoadingProgress);
        }
        // getResourceName turns the failing int id into a readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
