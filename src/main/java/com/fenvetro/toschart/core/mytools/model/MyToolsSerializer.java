/*
 * Shared Gson setup that turns a whole MyToolsModel into JSON and back, with MyToolsItemSerializer
 * handling the abstract element type of the item list.
 */
package com.fenvetro.toschart.core.mytools.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public enum MyToolsSerializer {

    INSTANCE;

    private final Gson gson;

    MyToolsSerializer() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(MyToolsItem.class, new MyToolsItemSerializer());
        gson = gsonBuilder.create();
    }

    public String serialize(MyToolsModel model) {
        return gson.toJson(model, MyToolsModel.class);
    }

    public MyToolsModel deserialize(String str) {
        MyToolsModel result = gson.fromJson(str, MyToolsModel.class);
        // Gson can yield null, for example for blank input; a default model is returned in that
        // case.
        return result == null ? new MyToolsModel() : result;
    }
}
