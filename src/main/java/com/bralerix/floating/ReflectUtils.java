/*
 * Thin reflection helpers for static members: they look up a class by name, read a static field or
 * call a static method. Each member is made accessible first, so private members work too. Every
 * reflection exception propagates to the caller, and only members declared on the given class
 * itself are found, not inherited ones.
 */
package com.bralerix.floating;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    public static Class<?> forName(String className) throws ClassNotFoundException  {
        return Class.forName(className);
    }

    /**
     * 获取某个Class对象的field
     */
    public static Object getStaticField(Class<?> clazz, String fieldName)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException,
            IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        // A null receiver is valid only because the field is static; for an instance field,
        // Field.get(null) throws.
        Object obj = field.get(null);
        return obj;
    }

    /**
     * 执行某Class对象的方法
     */
    public static Object invokeStaticMethod(Class<?> clazz, String methodName,
                                             Class<?>[] argsClass, Object... args)
            throws NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Method method = clazz.getDeclaredMethod(methodName, argsClass);
        method.setAccessible(true);
        // argsClass must match the declared parameter types exactly for the lookup, and args is
        // passed on as the argument array.
        return method.invoke(null, args);
    }
}
