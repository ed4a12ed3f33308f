/*
 * addJavascriptInterface only records objects by name. injectJavascriptInterfaces must then run to
 * define a window stub per name, whose methods call prompt with a JSON call description.
 * handleJsInterface takes that prompt text and its JsPromptResult, invokes the matching public
 * method by reflection and answers the prompt with the return value.
 */
package com.cyroza.microshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A web view for SDKs below 17, where addJavascriptInterface is unsafe: the interfaces are kept here, and the page
 * reaches their methods through prompt("MyApp:" + {"obj", "func", "args"}), answered by handleJsInterface.
 */
public class CustomWebView extends WebView {

    private static final String MSG_PROMPT_HEADER = "MyApp:";

    /**
     * Maps each name to its object. Adding under an existing name replaces the earlier object.
     */
    private final Map<String, Object> mJsInterfaceMap = new HashMap<String, Object>();

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // super is not called, so the platform bridge never receives the object.
        mJsInterfaceMap.put(name, object);
    }

    public void injectJavascriptInterfaces() {
        if (mJsInterfaceMap.isEmpty()) {
            return;
        }
        StringBuilder script = new StringBuilder("javascript:(function(){");
        for (Map.Entry<String, Object> entry : mJsInterfaceMap.entrySet()) {
            String name = entry.getKey();
            // The typeof guard keeps a window property that already exists from being redefined on
            // repeated injection.
            script.append("if(typeof(window.").append(name).append(")=='undefined'){window.").append(name).append("={");
            // getMethods lists public methods, inherited ones included. Only Object's methods are
            // skipped. Overloads produce repeated keys, and the later key wins in the object
            // literal.
            for (Method method : entry.getValue().getClass().getMethods()) {
                if (method.getDeclaringClass() != Object.class) {
                    script.append(method.getName()).append(":function(){return prompt('").append(MSG_PROMPT_HEADER)
                            .append("'+JSON.stringify({obj:'").append(name).append("',func:'").append(method.getName())
                            .append("',args:Array.prototype.slice.call(arguments)}));},");
                }
            }
            script.append("};}");
        }
        script.append("})()");
        // Example: an object named app with method go defines window.app.go. Calling it runs
        // prompt with MyApp: followed by {"obj":"app","func":"go","args":[...]}.
        loadUrl(script.toString());
    }

    public boolean handleJsInterface(String message, JsPromptResult result) {
        // false means the message is not a bridge call, and result is left untouched.
        if (message == null || !message.startsWith(MSG_PROMPT_HEADER)) {
            return false;
        }
        try {
            JSONObject call = new JSONObject(message.substring(MSG_PROMPT_HEADER.length()));
            Object obj = mJsInterfaceMap.get(call.getString("obj"));
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            for (Method method : obj.getClass().getMethods()) {
                // Matches by name and argument count only, and the first match in getMethods order
                // runs. Every argument is passed as a String or null, so the parameters must
                // accept String.
                if (method.getName().equals(call.getString("func")) && method.getParameterTypes().length == count) {
                    Object[] values = new Object[count];
                    for (int i = 0; i < count; i++) {
                        values[i] = args.isNull(i) ? null : args.getString(i);
                    }
                    method.setAccessible(true);
                    Object ret = method.invoke(obj, values);
                    // The page receives the return value as prompt's result string; null becomes
                    // an empty string.
                    result.confirm(ret == null ? "" : ret.toString());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no method matches or any exception occurs, such as an unknown obj name or
        // malformed JSON. The prompt is cancelled, and true is still returned because the message
        // was a bridge call.
        result.cancel();
        return true;
    }
}
