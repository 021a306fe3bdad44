/*
 * Resolves WebView SSL errors for an activity by applying a remembered per-host choice or by
 * asking the user in a warning dialog. handleSslError parses the host from the failing URL and
 * looks up a stored status keyed by that host and the primary error code. A remembered choice
 * drives the handler at once. Otherwise a dialog does so, and its remember box writes the choice
 * back under the same key. The same dialog can open showCertificate, which builds a details view
 * of names, validity dates and hex fingerprints computed by getFingerprint and toHexString.
 */
package com.braranor.sumebrowser.core.impl.e;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.db.DatabaseManager;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SslErrorHelper {

  /**
   * Reports how an SSL error was settled: true after the handler was told to proceed, false after
   * it was cancelled; it is called at most once per handled error.
   */
  public  interface SslDecision {
        void onDecision(boolean action);
    }

    /**
     * Returns false when a stored choice already proceeded or cancelled the handler, and true when
     * a dialog was shown and the outcome is still pending; decision may be null.
     */
    public static boolean handleSslError(final Activity activity, final SslErrorHandler handler, final SslError error, final SslDecision decision) {
        final Context context = activity.getApplicationContext();
        String url;
        boolean showDialog = true;
        // Placeholder used for display when the URL cannot be parsed; a remembered choice from the
        // dialog is then stored under this text.
        String host = context.getResources().getString(R.string.unknown_autority);
        boolean hasAuthority = true;
        try {
            url = error.getUrl();
            URL myuri = new URL(url);
            // getAuthority keeps any port, so a remembered exception for "example.com:8443" does
            // not apply to "example.com".
            host = myuri.getAuthority();
        } catch (MalformedURLException e) {
            // Without a parsed authority the stored-choice lookup is skipped, so the dialog is
            // always shown.
            hasAuthority = false;
        }

        if (hasAuthority) {
            // 1: the user allowed this host and error before, 2: the user refused them before
            int status = DatabaseManager.getInstance().getSslExceptionStatus(host, getPrimaryError(error));
            // Any status other than 1 or 2 matches no case and leaves showDialog true, so the user
            // is asked.
            switch (status) {
                case 1:
                    handler.proceed();
                    showDialog = false;
                    if (decision != null) {
                        decision.onDecision(true);
                    }
                    Snackbar.make(activity.getWindow().getDecorView(), String.format(activity.getResources().getString(R.string.SslExceptionAccessAllowedByUserToast), host), Snackbar.LENGTH_SHORT).show();
                    break;
                case 2:
                    handler.cancel();
                    showDialog = false;
                    if (decision != null) {
                        decision.onDecision(false);
                    }
                    Snackbar.make(activity.getWindow().getDecorView(), String.format(activity.getResources().getString(R.string.SslExceptionAccessDisallowedByUserToast), host), Snackbar.LENGTH_SHORT).show();
                    break;
            }
        }

        if (showDialog) {
            // The same primary error code keys both the lookup above and the save below, so a
            // remembered choice matches the next error of that kind on that host.
            final int errorType = SslErrorHelper.getPrimaryError(error);
            String message = Html.fromHtml(getErrorMessage(context, errorType)).toString();
            View sslWarningLayout = LayoutInflater.from(context).inflate(R.layout.dlg_ssl_warning, null);
            TextView sslWarningInfo = (TextView) sslWarningLayout.findViewById(R.id.content);
            sslWarningInfo.setText(message);
            sslWarningLayout.findViewById(R.id.btn_certificate_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null certificate makes showCertificate return without showing anything.
                    showCertificate(activity, error.getCertificate(), R.string.dialog_ssl_title, R.drawable.icon_security_warning, "");
                }
            });
            final String hostname = host;
            final CheckBox rememberBox = (CheckBox) sslWarningLayout.findViewById(R.id.cb_remember);
            // With autoDismiss and cancelable both false, the dialog closes only through the
            // explicit dismiss calls below, so the handler always receives proceed or cancel and
            // is never left waiting.
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity)
                    .iconRes(R.drawable.icon_security_warning)
                    .title(R.string.dialog_ssl_title)
                    .customView(sslWarningLayout, false)
                    .positiveText(R.string.Continue)
                    .negativeText(R.string.cancel)
                    .autoDismiss(false)
                    .cancelable(false)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if(which == DialogAction.POSITIVE){
                                handler.proceed();
                                if(decision != null){
                                    decision.onDecision(true);
                                }
                                dialog.dismiss();
                                // The choice is stored only when the box is ticked; a later lookup
                                // then returns 1 for an allowed choice and 2 for a refused one.
                                if(rememberBox.isChecked()){
                                    DatabaseManager.getInstance().saveSslException(hostname, errorType, true);
                                }
                            }else if(which == DialogAction.NEGATIVE){
                                handler.cancel();
                                if(decision != null){
                                    decision.onDecision(false);
                                }
                                dialog.dismiss();
                                if(rememberBox.isChecked()){
                                    DatabaseManager.getInstance().saveSslException(hostname, errorType, false);
                                }
                            }
                        }
                    });
            dialog.show();
            return true;
        }

        return false;
    }

    /**
     * Does nothing for a null certificate; an empty message hides the info text, and -1 for
     * titleResId or iconId leaves out the title or icon.
     */
    public static void showCertificate(Activity activity, SslCertificate infos, int titleResId, int iconId, String message) {
        if (infos == null)
            return;

        View certificate = LayoutInflater.from(activity).inflate(R.layout.dlg_ssl_certificate, null);

        TextView tv = (TextView) certificate.findViewById(R.id.certificate_info);
        if (TextUtils.isEmpty(message)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(message);
        }

        // issue to
        TextView issuedBy = (TextView) certificate.findViewById(R.id.issued_to);
        // The local names are swapped against the view ids: issuedBy holds the issued_to view and
        // issuedByLayout the layout_issued_to layout, so subject rows end up under issued_to and
        // issuer rows under issued_by.
        LinearLayout issuedByLayout = (LinearLayout) certificate.findViewById(R.id.layout_issued_to);
        TextView issuedTo = (TextView) certificate.findViewById(R.id.issued_by);
        LinearLayout issuedToLayout = (LinearLayout) certificate.findViewById(R.id.layout_issued_by);
        TextView validDateTv = (TextView) certificate.findViewById(R.id.valid_to);
        LinearLayout validDateLayout = (LinearLayout) certificate.findViewById(R.id.layout_valid);
        TextView fingerprintTv = (TextView) certificate.findViewById(R.id.fingerprint);
        LinearLayout fingerprintLayout = (LinearLayout) certificate.findViewById(R.id.layout_fingerprint);

        // Fake bold is applied through the paint, which styles these header views without a bold
        // typeface resource.
        issuedBy.getPaint().setFakeBoldText(true);
        issuedTo.getPaint().setFakeBoldText(true);
        validDateTv.getPaint().setFakeBoldText(true);
        fingerprintTv.getPaint().setFakeBoldText(true);

        SslCertificate.DName issueToName = infos.getIssuedTo();
        SslCertificate.DName issueByName = infos.getIssuedBy();
        String valueTo = "";
        String valueToOrg = "";
        String valueToUnit = "";
        String valueBy = "";
        String valueByOrg = "";
        String valueByUnit = "";
        // A missing name block leaves the values empty, and the empty checks below then add no
        // rows for it.
        if (issueToName != null) {
            valueTo = issueToName.getCName();
            valueToOrg = issueToName.getOName();
            valueToUnit = issueToName.getUName();
        }

        if (issueByName != null) {
            valueBy = issueByName.getCName();
            valueByOrg = issueByName.getOName();
            valueByUnit = issueByName.getUName();
        }

        if (!TextUtils.isEmpty(valueTo)) {
            issuedByLayout.addView(createInfoRow(activity, R.string.ssl_common_name, valueTo));
        }
        if (!TextUtils.isEmpty(valueToOrg)) {
            issuedByLayout.addView(createInfoRow(activity, R.string.ssl_organization, valueToOrg));
        }
        if (!TextUtils.isEmpty(valueToUnit)) {
            issuedByLayout.addView(createInfoRow(activity, R.string.ssl_organization_unit, valueToUnit));
        }

        if (!TextUtils.isEmpty(valueBy)) {
            issuedToLayout.addView(createInfoRow(activity, R.string.ssl_common_name, valueBy));
        }
        if (!TextUtils.isEmpty(valueByOrg)) {
            issuedToLayout.addView(createInfoRow(activity, R.string.ssl_organization, valueByOrg));
        }
        if (!TextUtils.isEmpty(valueByUnit)) {
            issuedToLayout.addView(createInfoRow(activity, R.string.ssl_organization_unit, valueByUnit));
        }

        // Both validity rows are always added; the dates are printed as day precision, such as
        // 2030-01-31, in the device time zone.
        Date expiredDate = infos.getValidNotAfterDate();
        Date validDate = infos.getValidNotBeforeDate();
        SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd");
        validDateLayout.addView(createInfoRow(activity, R.string.certificate_time, timeFmt.format(validDate)));
        validDateLayout.addView(createInfoRow(activity, R.string.valid_until, timeFmt.format(expiredDate)));

        String sha1 = getFingerprint(infos, "SHA-1");
        String sha256 = getFingerprint(infos, "SHA-256");
        // The SHA-256 row is shown only when SHA-1 produced a value, and an empty SHA-1 leaves the
        // fingerprint header in its layout default visibility.
        if (!TextUtils.isEmpty(sha1)) {
            fingerprintTv.setVisibility(View.VISIBLE);
            fingerprintLayout.addView(createInfoRow(activity, R.string.sha1_fingerprint, sha1));
            if (!TextUtils.isEmpty(sha256)) {
                fingerprintLayout.addView(createInfoRow(activity, R.string.sha256_fingerprint, sha256));
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);

        if (iconId != -1) {
            builder.iconRes(iconId);
        }

        if (titleResId != -1) {
            builder.title(titleResId);
        }

        // Passing true wraps the custom view in a scroll view, so long certificate details stay
        // reachable on small screens.
        builder.customView(certificate, true);
        builder.positiveText(R.string.confirm).autoDismiss(true).show();
    }

    /**
     * Builds one vertical block of a label over its value, with 15 pixels of top padding to
     * separate consecutive rows.
     */
    private static LinearLayout createInfoRow(Activity activity, int labelResId, String text) {
        String label = activity.getString(labelResId);
        LinearLayout layout = new LinearLayout(activity);
        layout.removeAllViews();
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, 15, 0, 0);
        TextView labelTv = new TextView(activity);
        labelTv.setText(label);
        TextView textTv = new TextView(activity);
        textTv.setText(text);
        layout.addView(labelTv);
        layout.addView(textTv);
        return layout;
    }

    /**
     * Maps the primary error code to a message resource; codes without their own text, including
     * unknown ones, fall back to the generic invalid-certificate text.
     */
    private static String getErrorMessage(Context context, int errorId) {
        switch (errorId) {
            case SslError.SSL_DATE_INVALID:
                return context.getString(R.string.ssl_date_invalid);
            case SslError.SSL_EXPIRED:
                return context.getString(R.string.ssl_expired);
            case SslError.SSL_IDMISMATCH:
                return context.getString(R.string.ssl_idmismatch);
            case SslError.SSL_NOTYETVALID:
                return context.getString(R.string.ssl_invalid);
            case SslError.SSL_UNTRUSTED:
                return context.getString(R.string.ssl_untrusted);
            case SslError.SSL_INVALID:
                return context.getString(R.string.ssl_invalid);
            default:
                return context.getString(R.string.ssl_invalid);
        }
    }

    /**
     * Single place where the error code used for stored exceptions is read, so lookup and save
     * agree on it.
     */
    public static int getPrimaryError(SslError error) {
        return error.getPrimaryError();
    }

    /**
     * Returns the colon-separated hex digest of the DER-encoded certificate, or an empty string
     * when the saved state or its bytes are missing or when parsing or hashing throws.
     */
    private static String getFingerprint(SslCertificate certificate, String algorithm) {
        // saveState yields the platform's serialized form of the certificate, from which the raw
        // X.509 bytes are read back below.
        Bundle bundle = SslCertificate.saveState(certificate);
        if (bundle != null) {
            byte[] bytes = bundle.getByteArray("x509-certificate");
            if (bytes != null) {
                try {
                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    // The bytes are parsed into a java.security certificate so that getEncoded
                    // gives the DER encoding to hash.
                    Certificate cert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                    MessageDigest md = MessageDigest.getInstance(algorithm);
                    // SHA-1 yields 20 bytes and SHA-256 yields 32, shown as 59 and 95 characters
                    // with colons.
                    return toHexString(md.digest(cert.getEncoded()));
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * Emits two hex digits per byte joined by colons, so the bytes 0x0A and 0xFF become "0A:FF";
     * an empty array gives an empty string.
     */
    private static String toHexString(byte[] data) {
        int len = data.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Masking with 0xf drops the sign bits that a negative byte carries after the shift:
            // for 0xAB (-85), the shift gives -6 and the mask gives 10, written as "a".
            sb.append(Integer.toHexString((data[i] >> 4) & 0xf));
            sb.append(Integer.toHexString(data[i] & 0xf));
            sb.append(':');
        }
        // Removes the trailing colon left by the last byte; with no bytes there is nothing to
        // remove.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // Upper-casing turns "ab:0f" into "AB:0F", since Integer.toHexString writes lower-case
        // digits.
        return sb.toString().toUpperCase();
    }
}
