/*
 * Asks an update server whether a newer app version exists. checkupdate fills a request template
 * from the asset "updateReq" with the current version name and posts it asynchronously through
 * xUtils. On a response, handleRspInfo parses the reply and reports either the first UpdateInfo or
 * a failure message through the ICheckCallback. Network errors and malformed JSON also end in
 * onFailed.
 */
package com.cyroza.update;

import android.app.Activity;

import com.cyroza.applibrary.R;
import com.cyroza.utils.CommonUtils;
import com.cyroza.utils.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateHelper
{
    static final String UPDATE_URL = "http://update-server.example:8080/nqsky-meap-front/service.jws?"
            + "app.key=APP_KEY_PLACEHOLDER&appToken=APP_TOKEN_PLACEHOLDER&format=json";

    public static void checkupdate(final Activity activity, final ICheckCallback callback)
    {
        // If reading the asset fails, the body stays empty, and the request is still sent. If only
        // the version lookup fails, the body keeps the unreplaced template.
        String body = "";
        try
        {
            body = StringUtil.readContent(activity.getAssets().open("updateReq"));
            String version = CommonUtils.getVersionName(activity);
            // Every occurrence of the literal text "versionCode" in the template is replaced by
            // the version name, e.g. "1.2.0".
            body = body.replace("versionCode", version);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams(UPDATE_URL);
        params.setBodyContent(body);
        // onSuccess hands the raw response text to handleRspInfo, and onError passes the exception
        // message to the callback. Cancellation and completion do nothing.
        x.http().post(params, new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                handleRspInfo(activity, result, callback);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                if (null != callback)
                    callback.onFailed(ex.getMessage());
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex)
            {
            }

            @Override
            public void onFinished()
            {

            }
        });
    }


    private static void handleRspInfo(Activity context, String data, ICheckCallback callback)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(data);
            // The status code is expected at res[0].h[0]["code.i"]. A missing array or index
            // throws JSONException, which is caught below; a missing key gives "".
            String code = jsonObj.getJSONArray("res").getJSONObject(0).getJSONArray("h").getJSONObject(0)
                    .optString("code.i");
            if ("0".equals(code))
            {
                // optString returns the value of "b" as text, or "" if it is absent. A throwaway
                // SimpleConverter then parses it as a list of UpdateInfo.
                String jsonArray = jsonObj.getJSONArray("res").getJSONObject(1).optString("b");
                List<UpdateInfo> updateInfos = new JsonConverter.SimpleConverter<List<UpdateInfo>>()
                {
                    @Override
                    protected TypeToken<List<UpdateInfo>> getTypeToken()
                    {
                        return new TypeToken<List<UpdateInfo>>()
                        {
                        };
                    }
                }.convert(jsonArray);
                // Only the first entry is reported. A null or empty list gives the same "no newer
                // version" message as a status code other than "0".
                if (updateInfos != null && !updateInfos.isEmpty())
                {
                    callback.onSuccess(updateInfos.get(0));
                }
                else
                    callback.onFailed(context.getResources().getString(R.string.no_more_new_version));
            }
            else
            {
                callback.onFailed(context.getResources().getString(R.string.no_more_new_version));
            }

        }
        catch (JSONException e)
        {
            if (null != callback)
                callback.onFailed(e.getMessage());
        }

    }
}
