// Stand-in for a listener type of unknown origin (shrunk name o.f), used only by WeakListenerHolder.
package o;

public interface f_2 {
}
