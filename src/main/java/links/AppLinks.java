package links;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.storevn.applock.R;

/**
 * Store and share links of this app: rate it, report a problem, share it, see more apps. Every
 * intent gets NEW_TASK so any context can start it.
 */
public class AppLinks {

    private static String storePage(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /** Opens this app in the Play Store app, or its store web page when the app is missing. */
    public static void rateApp(Context context) {
        if (!start(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())))) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(storePage(context))));
        }
    }

    /** Opens a mail app with the subject filled in; the user picks the recipient. */
    public static void reportProblem(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - "
                + context.getString(R.string.lbl_report_problem));
        start(context, Intent.createChooser(intent, context.getString(R.string.lbl_report_problem)));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, storePage(context));
        start(context, Intent.createChooser(intent, context.getString(R.string.lbl_share_app)));
    }

    /** The store page of this app, which lists the developer's other apps. */
    public static void openMoreApps(Context context) {
        rateApp(context);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
