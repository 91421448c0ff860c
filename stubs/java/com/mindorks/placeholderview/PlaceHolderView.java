// Stand-in for the PlaceHolderView library (not served): a RecyclerView whose rows are plain item
// objects described by the annotations in com.mindorks.placeholderview.annotations.
package com.mindorks.placeholderview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.NonReusable;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView over "view resolvers": plain objects whose class carries {@link Layout}. Each
 * row inflates that layout, assigns the {@link View} fields of its object and then calls its
 * {@link Resolve} methods. A vertical LinearLayoutManager is set by default.
 */
public class PlaceHolderView extends RecyclerView {

    private final List<Object> resolvers = new ArrayList<>();
    private final ResolverAdapter adapter = new ResolverAdapter();

    public PlaceHolderView(Context context) {
        super(context);
        setup(context);
    }

    public PlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public PlaceHolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setAdapter(adapter);
    }

    /**
     * Appends an item at the end of the list.
     */
    public PlaceHolderView addView(Object resolver) {
        if (resolver.getClass().getAnnotation(Layout.class) == null) {
            throw new IllegalArgumentException(resolver.getClass().getName() + " has no @Layout");
        }
        resolvers.add(resolver);
        adapter.notifyItemInserted(resolvers.size() - 1);
        return this;
    }

    /**
     * Removes the item (matched by identity). An item that is not in the list is ignored.
     */
    public void removeView(Object resolver) {
        for (int i = 0; i < resolvers.size(); i++) {
            if (resolvers.get(i) == resolver) {
                resolvers.remove(i);
                adapter.notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * A copy of the items, so callers may remove items while walking it.
     */
    public List<Object> getAllViewResolvers() {
        return new ArrayList<>(resolvers);
    }

    /** Reflection data of one item class, read once. */
    private static final class Binding {
        final int layoutId;
        final boolean reusable;
        final List<Field> fields = new ArrayList<>();
        final List<Method> resolves = new ArrayList<>();

        Binding(Class<?> type) {
            layoutId = type.getAnnotation(Layout.class).value();
            reusable = type.getAnnotation(NonReusable.class) == null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getAnnotation(View.class) != null) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getAnnotation(Resolve.class) != null && m.getParameterTypes().length == 0) {
                        m.setAccessible(true);
                        resolves.add(m);
                    }
                }
            }
        }

        void bind(Object resolver, android.view.View row) {
            try {
                for (Field f : fields) {
                    f.set(resolver, row.findViewById(f.getAnnotation(View.class).value()));
                }
                for (Method m : resolves) {
                    m.invoke(resolver);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (java.lang.reflect.InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(cause);
            }
        }
    }

    private static final Map<Class<?>, Binding> BINDINGS = new HashMap<>();

    private static Binding bindingOf(Class<?> type) {
        synchronized (BINDINGS) {
            Binding binding = BINDINGS.get(type);
            if (binding == null) {
                binding = new Binding(type);
                BINDINGS.put(type, binding);
            }
            return binding;
        }
    }

    private static final class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(android.view.View itemView) {
            super(itemView);
        }
    }

    /**
     * View type = layout id for reusable items; each non-reusable item gets a view type of its own,
     * so its row is never shared with another item.
     */
    private final class ResolverAdapter extends RecyclerView.Adapter<RowHolder> {
        private final Map<Integer, Integer> layoutOfType = new HashMap<>();
        private final Map<Object, Integer> ownTypes = new java.util.IdentityHashMap<>();
        private int nextOwnType = -1;

        @Override
        public int getItemViewType(int position) {
            Object resolver = resolvers.get(position);
            Binding binding = bindingOf(resolver.getClass());
            int type = binding.layoutId;
            if (!binding.reusable) {
                Integer own = ownTypes.get(resolver);
                if (own == null) {
                    own = nextOwnType--;
                    ownTypes.put(resolver, own);
                }
                type = own;
            }
            layoutOfType.put(type, binding.layoutId);
            return type;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId = layoutOfType.get(viewType);
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            Object resolver = resolvers.get(position);
            Binding binding = bindingOf(resolver.getClass());
            // A non-reusable item's row is kept apart by its own view type; marking the holder not
            // recyclable as well would keep a removed row on screen after its removal animation.
            binding.bind(resolver, holder.itemView);
        }

        @Override
        public int getItemCount() {
            return resolvers.size();
        }
    }
}
