/*
 * Abstract base, generic in its result type, whose instances are ordered by the dependency classes
 * listed in an optional class annotation. Subclasses supply a(), b() and e(). The package-private
 * a(Context, c, f, IdManager) stores the collaborators and must run before p(), which reads e.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.io.File;
import java.util.Collection;

public abstract class h<Result> implements Comparable {
    Context g;
    c e;
    f<Result> h;
    IdManager i;
    g<Result> f;
    /**
     * Read from the runtime class, so a subclass's annotation counts; null when that class has
     * none.
     */
    final io.fabric.sdk.android.services.concurrency.b j_3 = this.getClass()
            .getAnnotation(io.fabric.sdk.android.services.concurrency.b.class);

    public h() {
        this.f = new g<Result>(this);
    }

    public abstract String a();

    public abstract String b();

    @Override
    public int compareTo(Object another) {
        return a((h) another);
    }

    void a(Context context, c kit, f<Result> callback, IdManager idManager) {
        this.e = kit;
        // The stored context is a new d built from the given context, b() and the t() path.
        this.g = new d(context, this.b(), this.t());
        this.h = callback;
        this.i = idManager;
    }

    final void p() {
        this.f.a(this.e.e(), new Void[]{null});
    }

    protected boolean b_() {
        return true;
    }

    protected abstract Result e();

    protected void a(Result result) {
    }

    protected void b(Result result) {
    }

    protected IdManager q() {
        return this.i;
    }

    public Context r() {
        return this.g;
    }

    public c s() {
        return this.e;
    }

    /**
     * With b() returning "x" and a '/' separator this gives ".Fabric/x".
     */
    public String t() {
        return ".Fabric" + File.separator + this.b();
    }

    /**
     * If A's annotation lists B and B has none, A.a(B) is 1 and B.a(A) is -1, so an ascending sort
     * puts B first. With no dependency either way, annotated instances sort after unannotated
     * ones.
     */
    public int a(h another) {
        byte result = 0;
        if(this.b(another)) {
            result = 1;
        } else if(another.b(this)) {
            result = -1;
        } else if(this.u() && !another.u()) {
            result = 1;
        } else if(!this.u() && another.u()) {
            result = -1;
        }

        return result;
    }

    boolean b(h other) {
        boolean result = false;
        if(this.u()) {
            Class[] dependencyClasses = this.j_3.a();
            Class[] classes = dependencyClasses;
            int count = dependencyClasses.length;

            for(int index = 0; index < count; ++index) {
                Class dependencyClass = classes[index];
                // isAssignableFrom also matches subclasses or implementations of a listed class.
                if(dependencyClass.isAssignableFrom(other.getClass())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    boolean u() {
        return this.j_3 != null;
    }

    protected Collection<io.fabric.sdk.android.services.concurrency.i> v() {
        return this.f.c();
    }
}
