/*
 * Stand-in for the Facebook SDK's CallbackManager (the SDK cannot be resolved here): it keeps,
 * per request code, the handler that turns the sign-in or share activity's result into a
 * FacebookCallback call.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    /** The result handlers, by request code. */
    class Registry implements CallbackManager {

        public interface ResultHandler {
            void onResult(int resultCode, Intent data);
        }

        private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

        public void register(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onResult(resultCode, data);
            return true;
        }
    }
}
