package pl.sysazo.Common;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {

    /**
     * Pass a TypeToken type for generic collections. The result takes the type of the variable it is assigned to.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        Gson gson = new Gson();
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        Gson gson = new Gson();
        return gson.toJson(src);
    }
}
