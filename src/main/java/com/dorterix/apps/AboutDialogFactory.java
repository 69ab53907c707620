package com.dorterix.apps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {

    /**
     * Returns a new dialog on each call without showing it, so the caller decides when to display
     * it.
     */
    static AlertDialog create(Context context)
    {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

        View content = null;

        // The same themed wrapper is used for inflation and for the builder below, so the layout's
        // views and the dialog frame share the AboutDialog style.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        content = View.inflate(themedContext, R.layout.about_dialog, null);

        // Set application version.
        TextView view = (TextView)content.findViewById(R.id.app_version);
        if (view != null) {
            CharSequence versionName = getVersionName(context);
            // The formatted string goes through Html.fromHtml, so markup in the version resource
            // is rendered as styling rather than shown as raw tags. If the package lookup failed,
            // the inserted version name is the empty string.
            CharSequence versionFormat = Html.fromHtml(context.getString(R.string.about_dialog_app_version, versionName));
            view.setText(versionFormat);
        }

        // Set developer name.
        view = (TextView)content.findViewById(R.id.app_developer);
        if (view != null) {
            // The inserted name carries bold tags, which Html.fromHtml turns into styled text.
            CharSequence dev = Html.fromHtml(context.getString(R.string.about_dialog_developed_by,
                                                               "<b>Example Developer</b>"));
            view.setText(dev);
            // Set visible explicitly, so the row appears even where the layout starts it hidden or
            // gone.
            view.setVisibility(View.VISIBLE);
        }

        // Set build version.
        view = (TextView)content.findViewById(R.id.build_version);
        if (view != null) {
            CharSequence build = context.getString(R.string.about_dialog_build_version, "4.6.0/332");
            view.setText(build);
        }

        // Set copyright year.
        view = (TextView)content.findViewById(R.id.copyright);
        if (view != null) {
            CharSequence copyright = context.getString(R.string.about_dialog_copyright, "2016");
            view.setText(copyright);
        }

        // Show separator.
        View view2 = content.findViewById(R.id.about_separator);
        if (view2 != null) {
            // Shown explicitly for the same reason as the developer row: the layout may start it
            // hidden.
            view2.setVisibility(View.VISIBLE);
        }

        // Hide Andromo stuff.
        view2 = content.findViewById(R.id.about_andromo);
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }

        view2 = content.findViewById(R.id.andromo_logo);
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }

        view2 = content.findViewById(R.id.andromo_banner);
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }

        // Hide custom text.
        view = (TextView)content.findViewById(R.id.custom_text);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        // Hide analytics notice.
        Analytics.isEnabled();
        view2 = content.findViewById(R.id.analytics_notice);
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }

        // Build dialog and return it.
        AlertDialog aboutDialog = new AlertDialog.Builder(themedContext)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();

        return aboutDialog;
    }

    /**
     * Returns the versionName from the package info for this app's own package. If getPackageInfo
     * throws NameNotFoundException, the empty string set beforehand is returned instead.
     */
    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return versionName;
    }
}
