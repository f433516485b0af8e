/*
 * Builds the settings screen from the profile layout binding: one entry opens MyListActivity, one
 * opens the language screen through its settings intent, and a disclaimer is filled in with the
 * app name. Focus starts on the first entry. Key listeners move focus between the two entries with
 * the D-pad. Focus listeners scroll the enclosing scroll view so the focused entry stays in view
 * with a margin. The binding exists only between onCreateView and onDestroyView, and posted work
 * checks it for null before touching views.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telnevia.apptvghbanty.shared.AppNameText;
import com.telnevia.apptvghbanty.tv.databinding.FragmentProfileBinding;

/**
 * Settings fragment.
 * Uses its own FragmentProfileBinding + R.id.profile_* IDs.
 */
public final class SettingsFragment extends Fragment {

    /**
     * Non-null only while the view exists. It is cleared in onDestroyView so focus listeners and
     * posted reveals can tell the view is gone.
     */
    private FragmentProfileBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentProfileBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        binding.profileMyList.setOnClickListener(v ->
                startActivity(new Intent(requireContext(), MyListActivity.class)));

        binding.profileLanguage.setOnClickListener(v ->
                startActivity(LanguageActivity.createSettingsIntent(requireContext())));

        binding.profileContentDisclaimer.setText(
                AppNameText.format(requireContext(), R.string.profile_content_disclaimer));
        keepVisibleWhenFocused(binding.profileMyList, binding.profileLanguage);
        configureDpadNavigation();
        binding.profileMyList.requestFocus();
    }

    private void keepVisibleWhenFocused(View... items) {
        // This is 36 dp in pixels, e.g. 72 px at density 2.0. This much space is kept visible
        // above and below the focused entry.
        int margin = Math.round(36f * getResources().getDisplayMetrics().density);
        for (View item : items) {
            item.setOnFocusChangeListener((focusedView, hasFocus) -> {
                if (hasFocus && binding != null) revealSetting(focusedView, margin);
            });
        }
    }

    private void configureDpadNavigation() {
        bindDpad(binding.profileMyList, null, binding.profileLanguage);
        bindDpad(binding.profileLanguage, binding.profileMyList, null);
    }

    /**
     * Only key-down of D-pad up or down is handled; other keys return false so default handling
     * runs. A null neighbour marks an edge of the list: the key is consumed and the scroll view
     * moves to its top or bottom instead, so focus stays in the list. If the neighbour refuses
     * focus, returning false lets the framework search for focus itself.
     */
    private void bindDpad(View source, View up, View down) {
        source.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN
                    || (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN)) {
                return false;
            }
            View target = keyCode == KeyEvent.KEYCODE_DPAD_UP ? up : down;
            if (target == null) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    binding.profileScroll.smoothScrollTo(0, 0);
                } else {
                    binding.profileScroll.fullScroll(View.FOCUS_DOWN);
                }
                return true;
            }
            if (target.requestFocus()) {
                int margin = Math.round(36f * getResources().getDisplayMetrics().density);
                revealSetting(target, margin);
                return true;
            }
            return false;
        });
    }

    /**
     * The work is posted so it runs after the focus change has been processed. The rectangle is in
     * the view's own coordinates and reaches marginPx past its top and bottom, so the scroll
     * parent brings the entry and its margin onscreen without animating.
     */
    private void revealSetting(View focusedView, int marginPx) {
        focusedView.post(() -> {
            if (binding == null) return;
            Rect visibleArea = new Rect(
                    0,
                    -marginPx,
                    focusedView.getWidth(),
                    focusedView.getHeight() + marginPx);
            focusedView.requestRectangleOnScreen(visibleArea, true);
        });
    }

    @Override
    public void onDestroyView() {
        // Nulling the binding before the superclass call makes any reveal still queued on the view
        // return early.
        binding = null;
        super.onDestroyView();
    }
}
