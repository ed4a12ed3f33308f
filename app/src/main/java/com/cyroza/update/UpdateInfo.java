/*
 * Read-only title, content and download URL. @Expose marks each field for Gson when Gson is set to
 * use only exposed fields.
 */
package com.cyroza.update;

import com.google.gson.annotations.Expose;

public class UpdateInfo
{
    @Expose
    private String title;

    @Expose
    private String content;

    @Expose
    private String downloadUrl;

    public String getTitle()
    {
        return title;
    }

    public String getContent()
    {
        return content;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }
}
