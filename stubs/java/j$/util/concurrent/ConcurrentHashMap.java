// Stand-in for j$.util.concurrent.ConcurrentHashMap, the name D8's core-library desugaring gives
// java.util.concurrent.ConcurrentHashMap inside a dexed app; no library provides it at compile
// time. It is the java.util.concurrent map.
package j$.util.concurrent;

public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {

  private static final long serialVersionUID = 1L;
}
