/*
 * Keeps each object in a static map under its class name plus identity hash code, so deserialize
 * hands back the same instance rather than a copy. This works only inside the same process, and an
 * unknown key gives null.
 */
package com.taltelin.sdownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns an object into a key that an Intent extra holds, and the key back into that very object.
 * The listeners handed to the detail screen are anonymous classes of a fragment or activity, which
 * Java serialization cannot write, and the screen must call the listener of the list that opened it.
 */
public class Serializer {

    private static final Map<String, Object> objects = new HashMap<>();

    public static String serialize(Object object) {
        String key = object.getClass().getName() + "@" + System.identityHashCode(object);
        objects.put(key, object);
        return key;
    }

    @SuppressWarnings("unchecked")
    public static <T> T deserialize(String key) {
        return (T) objects.get(key);
    }
}
