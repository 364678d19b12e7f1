package com.badlogic.gdx.backends.headless;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the GL20 renderer that a device's GL surface gives libGDX; libGDX's headless
 * backend has none. It draws nothing: shaders compile, programs link, every glGen and glCreate
 * call hands out a new id and queries answer with a usable value; all else does nothing.
 */
public class StandInGL20 {
    public static GL20 create() {
        final AtomicInteger ids = new AtomicInteger();
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        Class<?> type = method.getReturnType();
                        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                            int pname = (Integer) args[1];
                            boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                            ((IntBuffer) args[2]).put(0, ok ? 1 : 0);
                        } else if (name.equals("glGetIntegerv")) {
                            ((IntBuffer) args[1]).put(0, 16);
                        } else if (name.startsWith("glGen") && args != null && args.length == 2) {
                            IntBuffer buffer = (IntBuffer) args[1];
                            for (int i = 0; i < (Integer) args[0]; i++) {
                                buffer.put(buffer.position() + i, ids.incrementAndGet());
                            }
                        } else if ((name.startsWith("glGen") || name.startsWith("glCreate")) && type == int.class) {
                            return ids.incrementAndGet();
                        }
                        if (type == String.class) return "";
                        if (type == boolean.class) return false;
                        if (type == int.class) return 0;
                        if (type == float.class) return 0f;
                        return null;
                    }
                });
    }
}
