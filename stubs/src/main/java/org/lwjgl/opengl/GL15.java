// Stand-in for LWJGL's OpenGL bindings (no GL device here): GL 1.5's query members that FracturePoint uses, answering as a headless device would.
package org.lwjgl.opengl;

import java.util.HashMap;
import java.util.Map;

/**
 * GL 1.5 queries. A headless device does its work as the calls come, so a query's result is there
 * once it has ended: the time between its begin and its end.
 */
public final class GL15 {
    public static final int GL_QUERY_RESULT = 0x8866;
    public static final int GL_QUERY_RESULT_AVAILABLE = 0x8867;

    /** Per query name: its begin time, then (once ended) its result; per target, the query running. */
    private static final Map<Integer, long[]> QUERIES = new HashMap<>();
    private static final Map<Integer, Integer> ACTIVE = new HashMap<>();

    private GL15() {
    }

    public static int glGenQueries() {
        int query = GL11.name();
        GL11.call("glGenQueries", query);
        return query;
    }

    public static void glBeginQuery(int target, int id) {
        GL11.call("glBeginQuery", target, id);
        if (ACTIVE.containsKey(target)) throw new IllegalStateException("GL_INVALID_OPERATION: a query of this target is running");
        QUERIES.put(id, new long[] {System.nanoTime(), 0});
        ACTIVE.put(target, id);
    }

    public static void glEndQuery(int target) {
        GL11.call("glEndQuery", target);
        Integer id = ACTIVE.remove(target);
        if (id == null) throw new IllegalStateException("GL_INVALID_OPERATION: no query of this target is running");
        long[] query = QUERIES.get(id);
        query[1] = System.nanoTime() - query[0];
    }

    public static int glGetQueryObjecti(int id, int pname) {
        return (int) result(id, pname);
    }

    static long result(int id, int pname) {
        long[] query = QUERIES.get(id);
        if (query == null || ACTIVE.containsValue(id)) throw new IllegalStateException("GL_INVALID_OPERATION: query " + id + " never ran or is running");
        return pname == GL_QUERY_RESULT_AVAILABLE ? 1 : query[1];
    }
}
