/*
 * Sends one JSON request per request call over HttpURLConnection and parses the reply body as a
 * JSONObject. request merges DeviceInfo fields and task_time into the parameters, sets
 * authentication and extra headers, posts the body unless getOnly is set, and reads the whole
 * response. The closed flag is shared with disconnect: request clears it at the start and checks
 * it after connecting and after the status arrives, aborting with an IOException once a disconnect
 * has set it. connection and responseCode keep the last request's state.
 */
package d.i.b.a.session;

import android.text.TextUtils;
import android.util.Base64;

import app.transfer.AuthState;
import app.device.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {
	public HttpURLConnection connection;
	public AtomicBoolean closed = new AtomicBoolean(true);
	public AuthState credentials;
	public String appKey;
	public int responseCode;
	public Map<String, String> headers = new HashMap<>();
	public int readTimeout;
	public long taskTime;
	public boolean getOnly = false;
	
	public final JSONObject request(URL url, JSONObject params, DeviceInfo... info) throws IOException, JSONException {
		// params is created on demand, so a null params with no DeviceInfo still gets an object
		// below; null entries are skipped.
		for(DeviceInfo di : info){
			if(params == null) params = new JSONObject();
			if(di != null)di.addToJson(params);
		}
		if(params == null) params = new JSONObject();
		if(taskTime != 0)params.put("task_time", taskTime);
		String paramsJSON = params.toString();
		String.format("request %s [%s] => %s", url.toString(), credentials == null ? "" : credentials.accessToken != null ? credentials.accessToken : credentials.deviceId, paramsJSON);
		responseCode = 0;

		closed.set(false);
		connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		if(readTimeout > 0){
			// readTimeout is in seconds; 0 or less keeps the connection's default.
			connection.setReadTimeout(readTimeout * 1000);
		}
		connection.setDoInput(true);
		
		{
			connection.setRequestProperty("User-Agent", "paprika/1.0");
			connection.setRequestProperty("Paprika-Key", appKey);
			connection.setRequestProperty("Content-Type", "application/json");
			
			// A bearer token wins; Basic auth is used only when device id and password are both
			// non-empty, otherwise no Authorization header is sent.
			if(credentials != null){
				if(!TextUtils.isEmpty(credentials.accessToken)){
					connection.setRequestProperty("Authorization", "Bearer "+credentials.accessToken);
				}else if(!TextUtils.isEmpty(credentials.deviceId) && !TextUtils.isEmpty(credentials.devicePassword)){
					String encoded = Base64.encodeToString((credentials.deviceId+":"+credentials.devicePassword).getBytes(), Base64.NO_WRAP);
					connection.setRequestProperty("Authorization", "Basic "+encoded);
				}
			}
			
			// Applied last, so these replace any header set above with the same name.
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}
			
			// With getOnly the method stays at the default GET and doOutput stays false, so no
			// body is written.
			if(!getOnly){
				connection.setRequestMethod("POST");
				if(paramsJSON != null)connection.setDoOutput(true);
			}
		}
		
		connection.connect();
		// Catches a disconnect that happened while connecting.
		if(closed.get()){
			disconnect();
			throw new IOException("received close event.");
		}

		if(connection.getDoOutput()){
			OutputStream os = connection.getOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.write(paramsJSON);
			osw.close();
		}

		// responseCode was reset to 0 earlier, so a failure before this point leaves 0.
		responseCode = connection.getResponseCode();
		if(closed.get()){
			disconnect();
			throw new IOException("received close event.");
		}
		
		Writer writer = new StringWriter();
		// getInputStream throws for status 400 and above, so error replies are never parsed; the
		// finally always disconnects, which also sets closed.
		try(Reader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))){
			char[] buffer = new char[8192];
			int n;
			try{
				while((n = reader.read(buffer)) != -1){
					writer.write(buffer, 0, n);
				}
			}catch (NullPointerException | IllegalStateException e) {
				throw new IOException(e.getMessage());
			}
		}finally{
			disconnect();
		}
		
		String response = writer.toString().trim();
		String.format("response %s => %s", url.toString(), response);
		
		// An empty or whitespace-only body yields an empty JSONObject instead of a parse error.
		if(response.length() > 0){
			return new JSONObject(response);
		}else{
			return new JSONObject();
		}
	}
	
	/**
	 * A no-op before the first request; otherwise it sets closed so a running request aborts at
	 * its next check.
	 */
	public void disconnect() {
		if(connection == null){
			return;
		}
		
		closed.set(true);
		connection.disconnect();
	}
}
