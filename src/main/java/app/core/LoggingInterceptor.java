/*
 * An OkHttp interceptor that refuses to send when the device has no connected network. When the
 * app's debug config is on, it also logs the request URL and body, then the response time,
 * headers, body and status code. With no connection it throws NoConnectionException before the
 * chain runs. With logging off, it passes a rebuilt copy of the request down the chain unchanged.
 * Reading the response body consumes it, so the logged text is wrapped in a new body before the
 * response is returned.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calldorado.CalldoradoApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.jetbrains.annotations.NotNull;

public class LoggingInterceptor implements Interceptor {
    private static final String TAG = LoggingInterceptor.class.getSimpleName();

    /**
     * Used for the connectivity check and to reach the app's configuration on every request.
     */
    private Context context;

    public LoggingInterceptor(Context context) {
        this.context = context;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
        if (isNetworkAvailable()) {

            // Request and response are only logged when network logging is switched on
            if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isDebugConfig()) {
                Request request = chain.request();
                Response okHttpResponse = null;

                try {
                    // The start time is taken before the request body is logged, so the reported
                    // duration includes that logging work.
                    long startTime = System.nanoTime();

                    AppLog.logDebug(TAG, String.format("--> Sending request %s", request.url()));

                    final Buffer buffer = new Buffer();
                    request.body().writeTo(buffer);
                    AppLog.logDebug(TAG, "Req body " + buffer.readUtf8());

                    okHttpResponse = chain.proceed(request);

                    long endTime = System.nanoTime();
                    // Nanoseconds divided by 1e6 give milliseconds; for example, 12,345,678 ns
                    // prints as 12.3ms.
                    AppLog.logDebug(TAG, String.format("<-- Received response for %s in %.1fms%n%s",
                            okHttpResponse.request().url(), (endTime - startTime) / 1e6d, okHttpResponse.headers()));

                    // The content type is saved before string() reads the original body, so the
                    // rebuilt body keeps it.
                    final MediaType type = okHttpResponse.body().contentType();
                    final String content = okHttpResponse.body().string();

                    AppLog.logDebug(TAG, "Res body: " + content + ", code: " + okHttpResponse.code());
                    okHttpResponse.isSuccessful();

                    // The body was consumed above, so the response gets a fresh copy of it
                    final ResponseBody body = ResponseBody.create(type, content);
                    return okHttpResponse.newBuilder().body(body).build();
                } catch (Exception e) {
                    e.printStackTrace();
                    // This runs for any exception in the logging path. If it was thrown after the
                    // first proceed, that response is closed and the failure is passed on.
                    if (okHttpResponse != null) {
                        if (okHttpResponse.body() != null) {
                            okHttpResponse.body().close();
                        }
                        throw e instanceof IOException ? (IOException) e : new IOException(e);
                    }
                    // Reached when the failure came before any response, for example when reading
                    // the request body fails. The request is then sent once without logging.
                    return chain.proceed(chain.request().newBuilder().build());
                }
            } else {
                return chain.proceed(chain.request().newBuilder().build());
            }
        } else {
            throw new NoConnectionException();
        }
    }

    /**
     * Checks only the active network and returns false when there is none or it is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
