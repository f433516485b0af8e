/*
 * Binds the dialog_external_player_required layout, whose root is a LinearLayout, exposing seven
 * child views (two buttons, four text views and an image) as typed final fields. inflate produces
 * the view tree and passes it to bind. bind checks each id in turn and constructs the object only
 * if all seven views are present. A missing view stops the lookup at once and raises an exception
 * that names its resource.
 */
package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telnevia.apptvghbanty.tv.R;

public final class DialogExternalPlayerRequiredBinding implements ViewBinding {

    /**
     * Private and returned only through getRoot, typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton externalPlayerCancelButton;

    @NonNull
    public final TextView externalPlayerEyebrow;

    @NonNull
    public final ImageView externalPlayerIcon;

    @NonNull
    public final MaterialButton externalPlayerInstallButton;

    @NonNull
    public final TextView externalPlayerMessage;

    @NonNull
    public final TextView externalPlayerName;

    @NonNull
    public final TextView externalPlayerTitle;

    /**
     * Only bind calls this, and only with views it found non-null.
     */
    private DialogExternalPlayerRequiredBinding(
            @NonNull LinearLayout rootView,
            @NonNull MaterialButton externalPlayerCancelButton,
            @NonNull TextView externalPlayerEyebrow,
            @NonNull ImageView externalPlayerIcon,
            @NonNull MaterialButton externalPlayerInstallButton,
            @NonNull TextView externalPlayerMessage,
            @NonNull TextView externalPlayerName,
            @NonNull TextView externalPlayerTitle) {
        this.rootView = rootView;
        this.externalPlayerCancelButton = externalPlayerCancelButton;
        this.externalPlayerEyebrow = externalPlayerEyebrow;
        this.externalPlayerIcon = externalPlayerIcon;
        this.externalPlayerInstallButton = externalPlayerInstallButton;
        this.externalPlayerMessage = externalPlayerMessage;
        this.externalPlayerName = externalPlayerName;
        this.externalPlayerTitle = externalPlayerTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching; the caller decides where the returned root goes.
     */
    @NonNull
    public static DialogExternalPlayerRequiredBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogExternalPlayerRequiredBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The false argument means the inflater returns this layout's root, not the parent. A
        // given parent is still used to build the root's layout params.
        View root = inflater.inflate(R.layout.dialog_external_player_required, parent, false);
        // Attaching happens only after inflation; attachToParent true with a null parent throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogExternalPlayerRequiredBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks to the throw after this block, so the constructor only runs
        // when every view was found.
        missingId: {
            // id is updated before every lookup so the throw can report exactly which one failed.
            // For example, a tree lacking external_player_icon stops here with id set to
            // R.id.external_player_icon.
            id = R.id.external_player_cancel_button;
            MaterialButton externalPlayerCancelButton = ViewBindings.findChildViewById(rootView, id);
            if (externalPlayerCancelButton == null) {
                break missingId;
            }

            id = R.id.external_player_eyebrow;
            TextView externalPlayerEyebrow = ViewBindings.findChildViewById(rootView, id);
            if (externalPlayerEyebrow == null) {
                break missingId;
            }

            id = R.id.external_player_icon;
            ImageView externalPlayerIcon = ViewBindings.findChildViewById(rootView, id);
            if (externalPlayerIcon == null) {
                break missingId;
            }

            id = R.id.external_player_install_button;
            MaterialButton externalPlayerInstallButton = ViewBindings.findChildViewById(rootView, id);
            if (externalPlayerInstallButton == null) {
                break missingId;
            }

            id = R.id.external_player_message;
            TextView externalPlayerMessage = ViewBindings.findChildViewById(rootView, id);
            if (externalPlayerMessage == null) {
                break missingId;
            }

            id = R.id.external_player_name;
            TextView externalPlayerName = ViewBindings.findChildViewById(rootView, id);
            if (externalPlayerName == null) {
                break missingId;
            }

            id = R.id.external_player_title;
            TextView externalPlayerTitle = ViewBindings.findChildViewById(rootView, id);
            if (externalPlayerTitle == null) {
                break missingId;
            }

            // The cast requires the root passed to bind to be a LinearLayout; any other root type
            // throws ClassCastException.
            return new DialogExternalPlayerRequiredBinding((LinearLayout) rootView,
                    externalPlayerCancelButton, externalPlayerEyebrow, externalPlayerIcon,
                    externalPlayerInstallButton, externalPlayerMessage, externalPlayerName,
                    externalPlayerTitle);
        }
        // getResourceName gives the readable resource name of the missing id for the exception
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
