// Stand-in for j$.util.Objects, the name D8's core-library desugaring gives java.util.Objects
// inside a dexed app; no library provides it at compile time. Hands on to java.util.Objects.
package j$.util;

public final class Objects {

  private Objects() {
  }

  public static boolean equals(Object a, Object b) {
    return java.util.Objects.equals(a, b);
  }

  public static <T> T requireNonNull(T obj) {
    return java.util.Objects.requireNonNull(obj);
  }
}
