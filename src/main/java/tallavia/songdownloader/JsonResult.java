/*
 * Task holding a content string and a RestTemplate, started on the serial executor through
 * publish(); its background step returns null at once without using either.
 */
package tallavia.songdownloader;

import android.os.AsyncTask;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class JsonResult extends AsyncTask<Void, Void, Void> {

    private final RestTemplate restTemplate = new RestTemplate();
    private final String content;

    public JsonResult(String content) {
        this.content = content;
        SimpleClientHttpRequestFactory rf = (SimpleClientHttpRequestFactory) restTemplate.getRequestFactory();
        // Connect timeout of 500 ms; the cast relies on RestTemplate's default request factory
        // being SimpleClientHttpRequestFactory.
        rf.setConnectTimeout(500);
    }

    @Override
    protected Void doInBackground(Void... params) {

        return null;
    }

    public void publish() {
        // The serial executor runs tasks one at a time, so this waits behind any tasks already
        // queued there.
        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Inner class holding an immutable response string.
     */
    class Request {

        private final String jsonResponse;

        public Request(String jsonResponse) {
            this.jsonResponse = jsonResponse;
        }

        public String getJsonResponse() {
            return jsonResponse;
        }
    }
}
