// Stand-in for Retrofit's Callback under the obfuscated name the app was built against.
package b;

public interface d<T> {
    void a(b_2<T> call, l<T> response);

    void a(b_2<T> call, Throwable t);
}
