/*
 * Supplies the dynamic-proxy handler that forwards interface calls to an IYodo1AntiInterface
 * implementation. A missing target or a failing call becomes a default return value instead of an
 * exception.
 */
package com.drateno.anti.bridge.adapter;

import com.drateno.anti.bridge.open.IYodo1AntiInterface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class UtilsInvocationHandler {

    /**
     * Hands each call on to the target. With no target, or when the call throws, it logs and
     * returns the default of the method's return type (null, 0 or false).
     */
    public static class AntiInvocationHandler implements InvocationHandler {
        private final IYodo1AntiInterface target;

        public AntiInvocationHandler(IYodo1AntiInterface target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (target == null) {
                Yodo1AntiAdapter.log("AntiInvocationHandler -> no target for " + method.getName());
                return defaultValue(method.getReturnType());
            }
            try {
                // Exceptions thrown by the target arrive wrapped in InvocationTargetException and
                // are caught below like any other. A null args array is accepted for methods with
                // no parameters.
                return method.invoke(target, args);
            } catch (Exception e) {
                Yodo1AntiAdapter.log(e);
                return defaultValue(method.getReturnType());
            }
        }

        private static Object defaultValue(Class<?> type) {
            if (!type.isPrimitive() || type == void.class) {
                return null;
            }
            // A one-element array of a primitive type starts zeroed, so reading it back gives the
            // boxed default: 0 for int, false for boolean, '\0' for char.
            return Array.get(Array.newInstance(type, 1), 0);
        }
    }
}
