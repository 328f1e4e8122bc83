/*
 * Stand-in for b.a.f, a shrunk Kotlin collections helper that no registry serves. It hands on to
 * kotlin-stdlib.
 */
package b.a;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class f {
  private f() {}

  /** The array as a List, in its order. */
  public static <T> List<T> a(T[] elements) {
    return CollectionsKt.listOf(elements);
  }
}
