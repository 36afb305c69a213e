package com.roscopeco.ormdroid;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ORMDroid's Entity, which no package registry serves: the entities saved in this
 * process are kept in memory, one table per class, and queried from there.
 */
public abstract class Entity
{
    private static final Map<Class<?>, List<Entity>> TABLES = new HashMap<>();

    public void save()
    {
        List<Entity> table = TABLES.computeIfAbsent(getClass(), k -> new ArrayList<>());
        if (!table.contains(this))
            table.add(this);
    }

    public static <T extends Entity> Query<T> query(Class<T> type)
    {
        return new Query<>(type);
    }

    public static class Query<T extends Entity>
    {
        private final Class<T> type;

        Query(Class<T> type)
        {
            this.type = type;
        }

        /** The rows whose column "parent" equals parentId, ordered by their column "sort". */
        public List<T> executeOrderBySort(int parentId)
        {
            List<T> rows = new ArrayList<>();
            for (Entity e : TABLES.getOrDefault(type, new ArrayList<>()))
                if (column(e, "parent") == parentId)
                    rows.add(type.cast(e));
            rows.sort(Comparator.comparingInt(e -> column(e, "sort")));
            return rows;
        }

        private static int column(Entity e, String name)
        {
            try {
                Field f = e.getClass().getField(name);
                return f.getInt(e);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
