// Stand-in for Retrofit's Call under the obfuscated name the app was built against: hands on to
// Retrofit 2's Call. FACTORY lets a Retrofit service method return it; a(d) enqueues the call and
// delivers the result through the Retrofit's callback executor.
package b;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class b_2<T> {
    public static final CallAdapter.Factory FACTORY = new CallAdapter.Factory() {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, final Retrofit retrofit) {
            if (getRawType(returnType) != b_2.class) {
                return null;
            }
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, b_2<Object>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public b_2<Object> adapt(Call<Object> call) {
                    return new b_2<Object>(call, retrofit.callbackExecutor());
                }
            };
        }
    };

    private final Call<T> call;
    private final Executor executor;

    b_2(Call<T> call, Executor executor) {
        this.call = call;
        this.executor = executor;
    }

    public void a(final d<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, final Response<T> response) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(b_2.this, new l<T>(response));
                    }
                });
            }

            @Override
            public void onFailure(Call<T> c, final Throwable t) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(b_2.this, t);
                    }
                });
            }
        });
    }
}
