package app.network;

/**
 * APIの応答を受け取るコールバック。
 * status はHTTPステータス(未接続は -1)、data は解析結果(解析できないとき、未接続のときは null)。
 */
public interface ResponseCallback {
    /**
     * Called on the UI thread from RequestExecutor.onPostExecute, once per request.
     */
    void onResponse(int status, Object data);
}
