/*
 * Binds the dialog_player_exit layout to its LinearLayout root and two buttons held in final
 * fields. inflate inflates the layout and then calls bind. bind checks both ids and builds the
 * object only when both buttons are found; otherwise it throws with the missing id's name.
 */
package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telnevia.apptvghbanty.tv.R;

public final class DialogPlayerExitBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton playerExitConfirm;

    @NonNull
    public final MaterialButton playerExitStay;

    private DialogPlayerExitBinding(
            @NonNull LinearLayout rootView,
            @NonNull MaterialButton playerExitConfirm,
            @NonNull MaterialButton playerExitStay) {
        this.rootView = rootView;
        this.playerExitConfirm = playerExitConfirm;
        this.playerExitStay = playerExitStay;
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
    public static DialogPlayerExitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPlayerExitBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is always left off here, so the returned View is the layout's root even when a
        // parent is given.
        View root = inflater.inflate(R.layout.dialog_player_exit, parent, false);
        // A null parent with attachToParent true throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPlayerExitBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is assigned before the lookup so that after a break it names the button that was
            // not found. If player_exit_confirm is present but player_exit_stay is not, the
            // message names player_exit_stay.
            id = R.id.player_exit_confirm;
            MaterialButton playerExitConfirm = ViewBindings.findChildViewById(rootView, id);
            if (playerExitConfirm == null) {
                break missingId;
            }

            id = R.id.player_exit_stay;
            MaterialButton playerExitStay = ViewBindings.findChildViewById(rootView, id);
            if (playerExitStay == null) {
                break missingId;
            }

            // Requires a LinearLayout root; any other root type throws ClassCastException.
            return new DialogPlayerExitBinding((LinearLayout) rootView, playerExitConfirm,
                    playerExitStay);
        }
        // getResourceName converts the int id into a readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
