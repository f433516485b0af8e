/*
 * Routes playback either to the in-app player intent or to a separately installed player app, and
 * prompts for an install when that app is missing. Both public entry points build a fresh
 * StartupDataManager, resolve the target package through playerPackage and check it with
 * isInstalled. intercept only reports whether the install prompt took over. launch also copies the
 * playback extras and attaches a broadcast PendingIntent so the player can report progress. The
 * prompt's install button tries a store app link, then a web store page, then shows a toast.
 */
package com.telnevia.apptvghbanty.tv;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.telnevia.apptvghbanty.backend.StartupDataManager;
import com.telnevia.apptvghbanty.player.ExternalPlaybackContract;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;

import java.util.regex.Pattern;

/** Guards Play In Player and launches the external player with a progress callback. */
public final class ExternalPlayerGate {

    /**
     * Boolean extra that launch always sets to true on the intent it sends to the player app.
     */
    public static final String EXTRA_EXTERNAL_PLAYBACK =
            "com.amzn.vlcode.extra.EXTERNAL_PLAYBACK";

    /**
     * Package used when the configured one is null or blank.
     */
    private static final String DEFAULT_PLAYER_PACKAGE = "com.mediadock.flixmax";

    /**
     * Two or more dot-separated segments, each starting with a letter or underscore: "a.b" and
     * "_x.y2" match, while "ab", "a..b" and "1a.b" do not.
     */
    private static final Pattern PACKAGE_NAME = Pattern.compile(
            "[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)+");

    private ExternalPlayerGate() {
    }

    /**
     * Returns true only when external-player mode is on and the resolved package is missing; in
     * that case it has already shown the install dialog. In every other case it returns false and
     * changes nothing.
     */
    public static boolean intercept(Activity activity) {
        StartupDataManager startupData = new StartupDataManager(activity);
        if (!startupData.playInPlayer()) return false;

        String packageName = playerPackage(startupData);
        if (isInstalled(activity, packageName)) return false;

        showRequiredDialog(activity, startupData, packageName);
        return true;
    }

    /**
     * With the mode off, playerIntent is started unchanged; with the package missing, the install
     * dialog is shown and nothing is started.
     */
    public static void launch(Activity activity, Intent playerIntent) {
        StartupDataManager startupData = new StartupDataManager(activity);
        if (!startupData.playInPlayer()) {
            activity.startActivity(playerIntent);
            return;
        }

        String packageName = playerPackage(startupData);
        if (!isInstalled(activity, packageName)) {
            showRequiredDialog(activity, startupData, packageName);
            return;
        }

        // Only the extras of playerIntent are carried over; its component, action and data are
        // not, because the target is chosen by package and ACTION_VIEW.
        Intent external = new Intent(Intent.ACTION_VIEW)
                .setPackage(packageName)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_EXTERNAL_PLAYBACK, true);
        Bundle extras = playerIntent.getExtras();
        if (extras != null) external.putExtras(extras);

        Intent callbackIntent = new Intent(activity, ExternalPlaybackProgressReceiver.class)
                .setAction("com.amzn.vlcode.action.SAVE_EXTERNAL_PROGRESS");
        // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent. From API 31 a
        // mutability flag is required, and MUTABLE lets the sender fill in extras when it fires
        // the broadcast.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        // The request code is nanoTime with the sign bit masked off, so it is never negative and
        // normally differs per launch, so each launch gets its own PendingIntent.
        PendingIntent callback = PendingIntent.getBroadcast(
                activity,
                (int) (System.nanoTime() & Integer.MAX_VALUE),
                callbackIntent,
                flags);
        ExternalPlaybackContract.putProgressCallback(external, callback);

        // If no activity resolves for the package, or the launch is refused, the user gets a toast
        // and the app does not crash.
        try {
            activity.startActivity(external);
        } catch (ActivityNotFoundException | SecurityException error) {
            Toast.makeText(
                    activity,
                    R.string.external_player_launch_failed,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A malformed name counts as not installed without querying PackageManager. From API 33 the
     * ApplicationInfoFlags overload is used. A SecurityException also counts as not installed.
     */
    private static boolean isInstalled(Activity activity, String packageName) {
        if (!isValidPackage(packageName)) return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.ApplicationInfoFlags.of(0));
            } else {
                activity.getPackageManager().getApplicationInfo(packageName, 0);
            }
            return true;
        } catch (PackageManager.NameNotFoundException | SecurityException error) {
            return false;
        }
    }

    private static void showRequiredDialog(Activity activity,
                                           StartupDataManager startupData,
                                           String packageName) {
        // A dialog cannot be attached to a finishing or destroyed activity, so the method returns
        // without showing anything.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        String playerName = startupData.playerName();
        if (playerName.isEmpty()) {
            playerName = activity.getString(R.string.external_player_default_name);
        }
        // Inflated without a parent because the dialog provides the container once setView runs.
        View content = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_external_player_required, null, false);
        ImageView icon = content.findViewById(R.id.external_player_icon);
        TextView name = content.findViewById(R.id.external_player_name);
        TextView title = content.findViewById(R.id.external_player_title);
        TextView message = content.findViewById(R.id.external_player_message);
        MaterialButton cancel = content.findViewById(R.id.external_player_cancel_button);
        MaterialButton install = content.findViewById(R.id.external_player_install_button);

        name.setText(playerName);
        title.setText(activity.getString(R.string.external_player_required_title_named, playerName));
        message.setText(activity.getString(R.string.external_player_required_message,
                activity.getString(R.string.app_name), playerName));
        icon.setContentDescription(activity.getString(
                R.string.external_player_icon_description, playerName));
        install.setText(activity.getString(R.string.external_player_install_named, playerName));

        String iconUrl = startupData.playerIconUrl();
        if (iconUrl.isEmpty()) {
            icon.setImageResource(R.drawable.ic_player_play);
        } else {
            // The inset is used only around a remote icon. At density 2.0, dp(icon, 7) gives 14 px
            // on each side.
            int innerPadding = dp(icon, 7);
            icon.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
            RemoteImageLoader.getInstance().loadThumbnail(iconUrl, icon, R.drawable.ic_player_play);
        }

        AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                .setView(content)
                .create();
        // Touches outside do not dismiss the dialog; only the buttons or back close it.
        dialog.setCanceledOnTouchOutside(false);
        cancel.setOnClickListener(view -> dialog.dismiss());
        install.setOnClickListener(view -> {
            dialog.dismiss();
            openAmazonAppstore(activity, packageName);
        });
        applyFocusAnimation(cancel);
        applyFocusAnimation(install);
        // Window styling runs once the dialog is shown, when its window exists. Width is the
        // smaller of 720dp and 86% of the screen: a 1920 px screen at density 2.0 gives min(1440,
        // 1651) = 1440 px.
        dialog.setOnShowListener(ignored -> {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.dimAmount = 0.74f;
                window.setAttributes(attributes);
                window.getDecorView().setPadding(0, 0, 0, 0);
                int screen = activity.getResources().getDisplayMetrics().widthPixels;
                window.setLayout(
                        Math.min(dp(content, 720), Math.round(screen * 0.86f)),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Focus starts on the install button so a D-pad center press installs.
            install.requestFocus();
        });
        // Stops a pending icon load once the dialog closes; this is only needed when a remote icon
        // was requested.
        dialog.setOnDismissListener(ignored -> {
            if (!iconUrl.isEmpty()) RemoteImageLoader.getInstance().cancel(icon);
        });
        dialog.show();
    }

    /**
     * Cancels any running animation and resets scale, so focus changes only the elevation: 4dp
     * when focused and 0 otherwise.
     */
    private static void applyFocusAnimation(View view) {
        view.setOnFocusChangeListener((current, hasFocus) -> {
            current.animate().cancel();
            current.setScaleX(1f);
            current.setScaleY(1f);
            current.setElevation(hasFocus ? dp(current, 4) : 0f);
        });
    }

    /**
     * Converts dp to pixels and rounds, e.g. 4dp at density 1.5 gives 6 px.
     */
    private static int dp(View view, int value) {
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }

    /**
     * Checks the package first so a malformed name never goes into a store URI. Then it tries the
     * store app scheme, then the web store page, and shows a toast if neither opens.
     */
    private static void openAmazonAppstore(Activity activity, String packageName) {
        if (!isValidPackage(packageName)) {
            Toast.makeText(activity, R.string.external_player_package_missing,
                    Toast.LENGTH_LONG).show();
            return;
        }

        Uri amazon = new Uri.Builder()
                .scheme("amzn").authority("apps").appendPath("android")
                .appendQueryParameter("p", packageName)
                .build();
        if (tryOpen(activity, amazon)) return;

        Uri web = new Uri.Builder()
                .scheme("https").authority("www.amazon.com").path("/gp/mas/dl/android")
                .appendQueryParameter("p", packageName)
                .build();
        if (tryOpen(activity, web)) return;

        Toast.makeText(activity, R.string.external_player_store_unavailable,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false instead of throwing when no browsable activity handles the URI or the start is
     * refused, which lets the caller try the next option.
     */
    private static boolean tryOpen(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri)
                    .addCategory(Intent.CATEGORY_BROWSABLE));
            return true;
        } catch (ActivityNotFoundException | SecurityException error) {
            return false;
        }
    }

    /**
     * The name is trimmed before matching, so " a.b " passes.
     */
    private static boolean isValidPackage(String packageName) {
        return packageName != null
                && PACKAGE_NAME.matcher(packageName.trim()).matches();
    }

    /**
     * The configured package is trimmed; a null or blank value falls back to
     * DEFAULT_PLAYER_PACKAGE.
     */
    private static String playerPackage(StartupDataManager startupData) {
        String packageName = startupData.playerPackageAmazon();
        return packageName == null || packageName.trim().isEmpty()
                ? DEFAULT_PLAYER_PACKAGE
                : packageName.trim();
    }
}
