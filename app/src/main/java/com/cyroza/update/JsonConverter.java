/*
 * Turns a JSON string into a typed object. SimpleConverter does the parsing with one shared Gson,
 * so a subclass only returns the TypeToken for T, usually as an anonymous class where it is used.
 */
package com.cyroza.update;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public interface JsonConverter<T>
{
    /**
     * 将Json转换为对象
     */
    T convert(String json);

    /**
     * Json转换的简单实现，实现JsonConverter接口方法convert的通用转换功能，
     * 子类只需要实现getTypeToken方法完成对TypeToken的构造
     */
    static abstract class SimpleConverter<T> implements JsonConverter<T>
    {
        private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        @Override
        public T convert(String json)
        {
            return gson.fromJson(json, getTypeToken().getType());
        }

        //具体类型T的TypeToken
        protected abstract TypeToken<T> getTypeToken();
    }
}
