/*
 * Builds a local file name for a download from, in order of preference, the Content-Disposition
 * header, the last path segment of the URL, and the fallback "downloadfile". The extension is then
 * settled: a missing one comes from Android's MimeTypeMap or the local table in
 * getExtensionForMimeType, and an overlong one is swapped for the table's choice.
 * parseContentDisposition tries three patterns in turn, and decodeEncodedWord unwraps Base64
 * encoded-word values.
 */
package com.braranor.browser.downloadprovider.files;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameParser {

    /**
     * Patterns for the filename parameter of a Content-Disposition header ("attachment" or "inline").
     */
    private static final Pattern attachmentPattern = Pattern.compile(
            "attachment;\\s*filename\\s*=\\s*(\"?)([^\";]*)\\1\\s*$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 captures an optional opening quote and \1 demands the same closing one; the lazy
     * group 2 plus an optional ";..." tail accepts headers with more parameters after the name,
     * which the first pattern rejects because its value must end the header.
     */
    private static final Pattern attachmentTailPattern = Pattern.compile(
            "attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*?)\\1\\s*(;.*)?$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Same shape as the tail pattern but for inline dispositions; it is tried last.
     */
    private static final Pattern inlinePattern = Pattern.compile(
            "inline;\\s*filename\\s*=\\s*(\"?)([^\"]*?)\\1\\s*(;.*)?$",
            Pattern.CASE_INSENSITIVE);


    // Encoded definitions of parameter values
    private static final Pattern encodedWordPattern = Pattern.compile(
            "=\\?([^\\?]+)\\?([^\\?]+)\\?([^\\?]+)\\?=$",
            Pattern.CASE_INSENSITIVE);

    public static final String getFileName(String url, String contentDisposition, String mimeType) {
        String filename = null;
        if (filename == null && contentDisposition != null) {
            filename = parseContentDisposition(contentDisposition);
            if (filename != null) {
                // Keeps only what follows the last '/', so a header value "x/y/report.pdf" becomes
                // "report.pdf".
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }
        if (filename == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null) {
                int queryIndex = decodedUrl.indexOf('?');
                if (queryIndex > 0) {
                    decodedUrl = decodedUrl.substring(0, queryIndex);
                }
                if (!decodedUrl.endsWith("/")) {
                    int index = decodedUrl.lastIndexOf('/') + 1;
                    if (index > 0) {
                        filename = decodedUrl.substring(index);
                    }
                }
            }
        }
        if (filename == null) {
            filename = "downloadfile" ;
        }
        // The last dot in the whole name decides, so "archive.tar.gz" keeps ".gz" as its
        // extension.
        int index = filename.lastIndexOf('.');
        String extension;
        if (index < 0) {
            // With no dot, Android's MimeTypeMap is asked first; its bare answer such as "pdf"
            // gets a leading dot.
            if (mimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension != null) {
                    extension = "." + extension;
                }
            } else {
                extension = null;
            }

            // If MimeTypeMap has nothing, the local table is used, whose "" for unknown types
            // leaves the name without an extension; with no MIME type ".bin" is appended, so
            // "data" becomes "data.bin".
            if (extension == null) {
                if (mimeType != null) {
                    extension = getExtensionForMimeType(mimeType);
                } else {
                    extension = ".bin";
                }
            }
        } else {
            extension = filename.substring(index);

            // An extension longer than five characters with its dot, such as ".torrent" or
            // ".part1x", is replaced by one chosen from the MIME type when one is given.
            if (extension != null && extension.length() > 5 && mimeType != null) {
                // The table may return "", and then the check below leaves the name whole:
                // "movie.torrent" with MIME "application/x-bittorrent" stays "movie.torrent".
                extension = getExtensionForMimeType(mimeType);
            }

            // Only a non-empty extension is cut from the base, because the final step appends it
            // back; an empty one would otherwise lose the original suffix.
            if (!TextUtils.isEmpty(extension)) {
                filename = filename.substring(0, index);
            }

        }

        // Extensions are lower-cased, so "Photo.JPG" becomes "Photo.jpg". The name is decoded once
        // more and cut after its last '/', so the result never contains '/', even when an escaped
        // slash decoded into one.
        String result = Uri.decode(filename + extension.toLowerCase(Locale.ROOT));
        int separatorIndex = result.lastIndexOf('/') + 1;
        if (separatorIndex > 0) {
            result = result.substring(separatorIndex);
        }
        return result;
    }


    /**
     * Matches the major type, then the exact type, ignoring case. Within text, image, audio and
     * video an unknown subtype gets a default (.txt, .jpg, .mp3, .mp4); an unknown subtype under
     * application, flv-application or message, or any other major type, gives "", which
     * getFileName treats as no extension.
     */
    private static String getExtensionForMimeType(String mimeType) {
        String extension = "";
        String mimeTypeLowerCase = mimeType.toLowerCase(Locale.ROOT);
        if (mimeTypeLowerCase.startsWith("text/")) {
            if (mimeType.equalsIgnoreCase("text/html")) {
                extension = ".html";
            } else {
                extension = ".txt";
            }
        } else if (mimeTypeLowerCase.startsWith("image/")) {

            if (mimeType.equalsIgnoreCase("image/bmp")) {
                extension = ".bmp";
            } else if (mimeType.equalsIgnoreCase("image/jpeg")) {
                extension = ".jpg";
            } else if (mimeType.equalsIgnoreCase("image/png")) {
                extension = ".png";
            } else if (mimeType.equalsIgnoreCase("image/tiff")) {
                extension = ".tif";
            } else if (mimeType.equalsIgnoreCase("image/gif")) {
                extension = ".gif";
            } else {
                extension = ".jpg";
            }

        } else if (mimeTypeLowerCase.startsWith("audio/")) {

            if (mimeType.equalsIgnoreCase("audio/mpeg")) {
                extension = ".mp3";
            } else if (mimeType.equalsIgnoreCase("audio/ogg")) {
                extension = ".ogg";
            } else {
                extension = ".mp3";
            }

        } else if (mimeTypeLowerCase.startsWith("video/")) {
            if (mimeType.equalsIgnoreCase("video/3gpp")) {
                extension = ".3gp";
            } else if (mimeType.equalsIgnoreCase("video/mp4")) {
                extension = ".mp4";
            } else if (mimeType.equalsIgnoreCase("video/mpeg")) {
                extension = ".mpg";
            } else if (mimeType.equalsIgnoreCase("video/vnd.rn-realvideo")) {
                extension = ".rv";
            } else if (mimeType.equalsIgnoreCase("video/x-msvideo")) {
                extension = ".avi";
            } else {
                extension = ".mp4";
            }

        } else if (mimeTypeLowerCase.startsWith("application/")) {

            if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                extension = ".docx";
            } else if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                extension = ".pptx";
            } else if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                extension = ".xlsx";
            } else if (mimeType.equalsIgnoreCase("application/vnd.ms-excel")) {
                extension = ".xls";
            } else if (mimeType.equalsIgnoreCase("application/msword")) {
                extension = ".doc";
            } else if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint")) {
                extension = ".ppt";
            } else if (mimeType.equalsIgnoreCase("application/x-gzip")) {
                extension = ".gz";
            } else if (mimeType.equalsIgnoreCase("application/rtf")) {
                extension = ".rtf";
            } else if (mimeType.equalsIgnoreCase("application/x-tar")) {
                extension = ".tar";
            } else if (mimeType.equalsIgnoreCase("application/x-compressed")) {
                extension = ".tgz";
            } else if (mimeType.equalsIgnoreCase("application/vnd.ms-works")) {
                extension = ".wps";
            } else if (mimeType.equalsIgnoreCase("application/zip")) {
                extension = ".zip";
            } else if (mimeType.equalsIgnoreCase("application/json")) {
                extension = ".json";
            } else if (mimeType.equalsIgnoreCase("application/xml")) {
                extension = ".xml";
            } else if (mimeType.equalsIgnoreCase("application/java-archive")) {
                extension = ".jar";
            } else if (mimeType.equalsIgnoreCase("application/pdf")) {
                extension = ".pdf";
            }

        } else if (mimeTypeLowerCase.startsWith("flv-application/")) {
            if (mimeType.equalsIgnoreCase("flv-application/octet-stream")) {
                extension = ".flv";
            }

        } else if (mimeTypeLowerCase.startsWith("message/")) {
            if (mimeType.equalsIgnoreCase("message/rfc822")) {
                extension = ".mht";
            }

        }
        return extension;
    }


    /**
     * Returns the first file name found by the strict attachment pattern, the attachment pattern
     * that allows trailing parameters, then the inline one; null when none match or matching
     * throws.
     */
    static String parseContentDisposition(String contentDisposition) {
        try {
            Matcher m = attachmentPattern.matcher(contentDisposition);
            if (m.find()) {
                return decodeEncodedWord(m.group(2));
            }
            // Example: 'attachment; filename="a.zip"; size=10' fails the first pattern because of
            // the trailing parameter and matches here, giving "a.zip".
            m = attachmentTailPattern.matcher(contentDisposition);
            if (m.find()) {
                return decodeEncodedWord(m.group(2));
            }
            m = inlinePattern.matcher(contentDisposition);
            if (m.find()) {
                return decodeEncodedWord(m.group(2));
            }

        } catch (Exception ex) {
            // This function is defined as returning null when it can't parse the header
        }
        return null;
    }


    /**
     * Recognises a value that ends with the form =?charset?encoding?data?= and, for the B
     * encoding, decodes the data from Base64; any other value, including Q-encoded words, is
     * returned unchanged.
     */
    private static String decodeEncodedWord(String encodedFilename) {
        Matcher m = encodedWordPattern.matcher(encodedFilename);
        if (m.find()) {
            String charset = m.group(1);
            String encoding = m.group(2);
            String encodeData = m.group(3);
            if (encoding != null && encoding.equalsIgnoreCase("B")) {
                // Bytes become a String in the platform default charset. Malformed Base64 throws
                // IllegalArgumentException, which parseContentDisposition catches, so the header
                // yields null and getFileName falls back to the URL.
                return new String(Base64.decode(encodeData, Base64.DEFAULT));
            }
        }
        return encodedFilename;
    }

}
