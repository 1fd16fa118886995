package pridatix.india.independenceday2018.status.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP call of the download engine, made with the app's OkHttp client; it can be cancelled
 * from another thread.
 */
public class NetworkConnectionOkHttpCustomPump {
    private final Call call;
    private Response response;

    public NetworkConnectionOkHttpCustomPump(OkHttpClient client, Request request) {
        call = client.newCall(request);
    }

    public Response execute() throws IOException {
        response = call.execute();
        return response;
    }

    public void cancel() {
        call.cancel();
    }

    public void close() {
        if (response != null) {
            response.close();
        }
    }

    /**
     * Makes the engine's connections with one client.
     */
    public static class Factory {
        private final OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        public NetworkConnectionOkHttpCustomPump createConnection(Request request) {
            return new NetworkConnectionOkHttpCustomPump(client, request);
        }
    }
}
