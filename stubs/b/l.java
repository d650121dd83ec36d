// Stand-in for Retrofit's Response under the obfuscated name the app was built against: hands on
// to Retrofit 2's Response.
package b;

import retrofit2.Response;

public class l<T> {
    private final Response<T> response;

    l(Response<T> response) {
        this.response = response;
    }

    public boolean a() {
        return response.isSuccessful();
    }

    public T b() {
        return response.body();
    }
}
