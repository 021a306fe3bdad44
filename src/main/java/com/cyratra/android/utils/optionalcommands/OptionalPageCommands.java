/*
 * Turns the parameters held by UrlParameters into a command string for a page. It is either a
 * JavaScript push call carrying an object literal of the parameters, or the Base64 of the parent's
 * string form. The isBase64Encoded flag, set at construction or later, picks the form.
 * getCommandsString returns empty when there are no parameters, but toString does not check for
 * that.
 */
package com.cyratra.android.utils.optionalcommands;

import android.util.Base64;

import com.cyratra.android.global_components.network.params.Param;
import com.cyratra.android.global_components.network.params.UrlParameters;
import com.cyratra.android.utils.Logger;

import java.io.UnsupportedEncodingException;

public class OptionalPageCommands extends UrlParameters {

    private boolean isBase64Encoded;
    private static final String TAG = "OptionalPageCommands";

    public OptionalPageCommands(boolean isBase64Encoded) {
        super();
        this.isBase64Encoded = isBase64Encoded;
    }

    public void setBase64Encoded(boolean base64Encoded) {
        isBase64Encoded = base64Encoded;
    }

    public String getCommandsString() {
        if (params.isEmpty()) {
            return "";
        }
        return isBase64Encoded ? toBase64String() : buildPushCommand();
    }

    private String buildPushCommand() {
        final StringBuilder
            commands = new StringBuilder();
        String
            obj = "_taboola.push(" + buildCommandsObject() + ");";

        // The append happens inside the log argument, so the builder holds obj only because this
        // line runs. Without the log call an empty string would be returned.
        Logger.d(TAG, "getCommandsString  " + commands.append(obj).toString());
        return commands.toString();
    }

    private String buildCommandsObject() {
        StringBuilder
            commandBuilder = new StringBuilder();

        // lastKey is true only before the first parameter, so commas go between entries and none
        // comes first.
        boolean lastKey = true;
        for (Param param : params) {
            if (lastKey) {
                lastKey = false;
            } else {
                commandBuilder.append(",");
            }
            // Each value is wrapped in single quotes; parameters a=1 and b=x give the object
            // {a:'1',b:'x'}.
            commandBuilder.append(param.name).append(":").append("'").append(param.value).append("'");
        }
        Logger.d(TAG, " commandToLocalString   {" + commandBuilder.toString() + "}");

        String
            res = "{" + commandBuilder.toString() + "}";
        return res;

    }

    private String toBase64String() {
        String str;

        // go in a try/catch for Base64 encoding, in case we hit a
        // `UnsupportedEncodingException`
        try {
            String optionalPageCommandsString = super.toString();
            Logger.d(TAG, TAG + " | " + "OptionalPageCommands() | optionalPageCommandsString (pre Base64) = " + optionalPageCommandsString);

            // encode via UTF-8
            byte[] pageAttributesBytes;
            // UTF-8 is supported on every Java platform, so the checked exception is not expected
            // in practice.
            pageAttributesBytes = optionalPageCommandsString.getBytes("UTF-8");

            // encode the bytes to a Base64 string
            str = Base64.encodeToString(pageAttributesBytes, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.d(TAG, "TaboolaWidget | " + "getCommandsString() | There was an issue, returning empty String.");
            str = "";
        }

        return str;
    }

    @Override
    public String toString() {
        // With no emptiness check, empty parameters give a push call with {}.
        if (!isBase64Encoded) {
            return buildPushCommand();
        } else {
            // In Base64 mode this returns the parent's plain string, not encoded, unlike
            // getCommandsString.
            return super.toString();
        }
    }
}
