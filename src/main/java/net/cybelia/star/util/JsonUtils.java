/*
 * Holds one lazily created Gson instance and wraps its conversions so that any serialisation or
 * parse failure is printed and returned as null rather than thrown. toList builds a parameterised
 * List type from the element class, so generic lists deserialise with the right element type.
 */
package net.cybelia.star.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils{
    private Gson mGson;
    private static JsonUtils mInstance;

    public static JsonUtils getInstance(){
        if(mInstance == null){
            mInstance = new JsonUtils();
        }

        return mInstance;
    }

    private JsonUtils(){
        mGson = new Gson();
    }

    public String toJson(Object object){
        String json = null;
        try{
            json = mGson.toJson(object);
        } catch(Exception e){
            e.printStackTrace();
        }
        return json;
    }

    public Object toObject(String json, Class<?> classOfT){
        Object object = null;
        try{
            object = mGson.fromJson(json, classOfT);
        } catch(Exception e){
            e.printStackTrace();
        }
        return object;
    }

    public <T> List<T> toList(String json, Class<T> classOfT){
        List<T> list = null;
        try{
            // For example, classOfT Foo gives List<Foo>, so each element is built as a Foo rather
            // than a generic map.
            list = mGson.fromJson(json, TypeToken.getParameterized(List.class, classOfT).getType());
        } catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }
}
