/*
 * Wraps a class and an optional receiver so methods can be called in a chain by name. forName
 * starts from a class for static calls, and each call returns a new invoker around the result,
 * typed by the result's runtime class. A method is matched by name, parameter count and whether
 * each argument fits its parameter type, with primitives boxed. Failures throw
 * IllegalStateException, except a missing class in forName, which returns null.
 */
package reflect;

import java.lang.reflect.Method;

/**
 * A class and a value of it (null for the class itself), to call methods on by name through
 * reflection. Each call gives a ReflectInvoker holding its result.
 */
public final class ReflectInvoker {
    /**
     * The type used to look up methods for the next call.
     */
    public final Class<?> clazz;
    /**
     * The receiver of the next call; null means a static call.
     */
    public final Object value;

    private ReflectInvoker(Class<?> clazz, Object value) {
        this.clazz = clazz;
        this.value = value;
    }

    /**
     * Null when the class is absent.
     */
    public static ReflectInvoker forName(String className) {
        try {
            return new ReflectInvoker(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Calls the public method of that name whose parameters take args: static when value is null.
     * Throws IllegalStateException when there is no such method or the call fails.
     */
    public ReflectInvoker call(String name, Object... args) {
        // getMethods lists public methods, inherited ones included, in no fixed order. When two
        // overloads both accept the arguments, either may be chosen.
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                try {
                    Object result = method.invoke(value, args);
                    // Example: a method returning a String gives an invoker for String.class. A
                    // null result falls back to the declared return type. A void method gives
                    // void.class, where no further call finds a method.
                    return new ReflectInvoker(result != null ? result.getClass() : method.getReturnType(), result);
                } catch (ReflectiveOperationException e) {
                    // InvocationTargetException wraps an exception thrown by the called method
                    // itself. It is a ReflectiveOperationException, so it is caught here too.
                    throw new IllegalStateException(clazz.getName() + "." + name, e);
                }
            }
        }
        throw new IllegalStateException("No method " + clazz.getName() + "." + name);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        // Counts must match exactly, so a varargs method needs its array passed as a single
        // argument.
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A non-null argument must be an instance of the boxed parameter type, so an Integer
            // fits an int parameter. A null argument fits any reference type but no primitive.
            if (args[i] != null ? !box(types[i]).isInstance(args[i]) : types[i].isPrimitive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps each primitive to its wrapper. The only primitive left by the last line is void.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == char.class) return Character.class;
        if (type == byte.class) return Byte.class;
        return type == short.class ? Short.class : Void.class;
    }
}
