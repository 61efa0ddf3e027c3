/*
 * Pairs each output format with its bitmap compression format, file extension and MIME type. Picks
 * a format from a file name by matching the lowercased ending against each extension in
 * declaration order.
 */
package com.android.jcam.util;

import android.graphics.Bitmap;

public enum OutputFormat {
    JPG(Bitmap.CompressFormat.JPEG, "jpg", "image/jpeg"),
    PNG(Bitmap.CompressFormat.PNG, "png", "image/png");

    final Bitmap.CompressFormat format;
    final String ext;
    final String mimeType;

    private OutputFormat(Bitmap.CompressFormat fmt, String ext, String mime) {
        format = fmt;
        this.ext = ext;
        this.mimeType = mime;
    }

    public boolean isEqual(OutputFormat fmt) {
        return fmt.format == this.format;
    }

    public String getExtension() {
        return ext;
    }
    
    public String getMimeType()	{
    	return mimeType;
    }

    /**
     * Null or unmatched names give JPG; "shot.PNG" gives PNG, and "a.jpeg" also ends up as JPG
     * through the fallback.
     */
    public static OutputFormat getOutputFormatFromFileName(String fileName) {
        if (fileName == null) {
            return JPG;
        }

        fileName = fileName.toLowerCase();
        for (OutputFormat fmt : OutputFormat.values()) {
            if (fileName.endsWith(fmt.getExtension())) {
                return fmt;
            }
        }

        return JPG; // if not found, default to .jpg
    }
}
